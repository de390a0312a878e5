/*
 * Serves as one access point for the data layer: a shared factory instance reached through
 * getFactory, whose getters each build a new Hibernate-backed DAO on every call, with nothing
 * cached between calls.
 */
package com.talrabex.webadmin.dao;

/**
 * Hands the services their Hibernate DAOs.
 */
public class DAOFactory {

	/**
	 * Created eagerly when the class loads, so getFactory needs no locking or null check.
	 */
	private static final DAOFactory factory = new DAOFactory();

	public static DAOFactory getFactory() {
		return factory;
	}

	public UserDAO getUserDAO() {
		// Every getter returns a fresh object rather than a cached one, so two calls never yield
		// the same DAO instance.
		return new HibernateUserDAO();
	}

	public CredentialDAO getCredentialDAO() {
		return new HibernateCredentialDAO();
	}

	public CredentialRoleDAO getCredentialRoleDAO() {
		return new HibernateCredentialRoleDAO();
	}

	public CredentialCollectionMapDAO getCredentialCollectionMapDAO() {
		return new HibernateCredentialCollectionMapDAO();
	}

	public RolePermissionDAO getRolePermissionDAO() {
		return new HibernateRolePermissionDAO();
	}

	public MediaCollectionDAO getMediaCollectionDAO() {
		return new HibernateMediaCollectionDAO();
	}

	public MediaGroupDAO getMediaGroupDAO() {
		return new HibernateMediaGroupDAO();
	}

	public ApplicationConfigurationDAO getApplicationConfigurationDAO() {
		return new HibernateApplicationConfigurationDAO();
	}

	public ExtendedCollectionPropertiesDAO getExtendedCollectionPropertiesDAO() {
		return new HibernateExtendedCollectionPropertiesDAO();
	}
}
