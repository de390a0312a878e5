package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.util.db.DBUtil;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityExistsException;

import org.hibernate.Session;
import org.hibernate.query.Query;

/**
 * Shared persistence operations for one entity class. All work runs in the session returned by
 * DBUtil.getCurrentSession().
 */
public abstract class HibernateDAO<T, ID extends Serializable> implements GenericDAO<T, ID>{
	
	protected Class<T> persistentClass;
	
	/**
	 *  Constructor which sets the persistent class to be operated on.
	 */
	public HibernateDAO(Class<T> c) {
		this.persistentClass = c;
	}
	
	@Override
	public List<T> findAll(int startIndex, int fetchSize) {
		// setFetchSize is a JDBC fetch hint and does not cap the number of rows returned. Only
		// startIndex limits the result.
		return DBUtil.getCurrentSession().createQuery("from " + this.persistentClass.getName(), this.persistentClass).
				setFirstResult(startIndex).setFetchSize(fetchSize).list();
	}
	
	@Override
	public T save(T entity) {
		Session session = DBUtil.getCurrentSession();
		// An entity already managed by this session is returned without further work.
		if (session.contains(entity)) {
			return entity;
		}
		
		Object id = session.getSessionFactory().getPersistenceUnitUtil().getIdentifier(entity);
		// A null identifier means a new entity, which is persisted. Otherwise the entity's state
		// is merged into the session.
		if (id == null) {
			session.persist(entity);
		} else {
			session.merge(entity);
		}
		return entity;
	}
	
	@Override
	public T insertWithId(T entity) {
		Session session = DBUtil.getCurrentSession();
		
		Object id = session.getSessionFactory().getPersistenceUnitUtil().getIdentifier(entity);
		// Refuses to persist when a row with the same identifier is already stored, by throwing
		// EntityExistsException.
		if (session.get(this.persistentClass, (Serializable) id) != null) {
			throw new EntityExistsException("Entity already exists: " + this.persistentClass.getName() + "#" + id);
		}
		session.persist(entity);
		return entity;
	}

	/**
	 * Deletes the given entity from the DB. Does nothing if the entity has no id.
	 */
	@Override
	public void delete(T entity) {
		Session session = DBUtil.getCurrentSession();
		
		Object id = session.getSessionFactory().getPersistenceUnitUtil().getIdentifier(entity);
		if (id == null) {
			return;
		}
		
		// If the session already contains the entity, we can use the provided one for deletion;
		// otherwise look it up by its id.
		Object managed = session.contains(entity) ? entity : session.get(this.persistentClass, (Serializable) id);
		
		if (managed != null) {
			session.remove(managed);
		}
	}
	
	protected <E> Query<E> page(
			Query<E> query, Integer firstResult, Integer maxResult) {
		// A null bound leaves the query's default. For example, firstResult 20 with maxResult 10
		// returns rows 21 to 30.
		if (firstResult != null)
			query.setFirstResult(firstResult);
		if (maxResult != null)
			query.setMaxResults(maxResult);
		return query;
	}

	/** 
	 * Marks the beginning of an entity transaction.
	 */
	@Override
	public void beginTransaction() {
		DBUtil.beginTransaction();
	}
	
	/** 
	 * Marks the end of an entity transaction.
	 */
	@Override
	public void commitTransaction() {
		DBUtil.commitTransaction();
	}
}
