/*
 * Reads credential role rows through the current Hibernate session with JPA criteria queries.
 * getCredentialRoles returns every role of one credential, unsorted. The four-argument
 * getCredentialRoleList delegates to the six-argument version with the credential and role-name
 * filters cleared. It then derives each role's collection id from the part of the role name before
 * the colon. Only the six-argument version sorts by id and pages through the inherited page
 * helper.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class HibernateCredentialRoleDAO extends HibernateDAO<CredentialRole, Long> implements CredentialRoleDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Constructor
	 */
	public HibernateCredentialRoleDAO() {
		super(CredentialRole.class);
	}
	
	/**
	 * The credential is matched against the credentialsId field. A credentialId of 0 or less adds
	 * no predicate, so every role in the table is returned. The list is neither sorted nor paged.
	 */
	@Override
	public List<CredentialRole> getCredentialRoles(int credentialId) {
		logger.debug("getCredentialRoles(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CredentialRole> cq = builder.createQuery(CredentialRole.class);
		Root<CredentialRole> root = cq.from(CredentialRole.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (credentialId > 0) {
			preds.add(builder.equal(root.get("credentialsId"), credentialId));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		List<CredentialRole> credentialRoleList = session.createQuery(cq).list();
		return credentialRoleList;
	}
	
	
	
	
	/**
	 * After fetching roles by id alone, this overwrites collectionId with the text before the
	 * first colon of the role name: "col7:admin" gives "col7", and "a:b:c" gives "a". A name
	 * without a colon leaves the entity's collectionId as loaded. Every returned role must have a
	 * non-null roleName, or contains() throws.
	 */
	@Override
	public List<CredentialRole> getCredentialRoleList(Integer firstResult, Integer maxResult, Long credRoleId,
			boolean isAscendingOrder) {
		List<CredentialRole> credentialRoles = getCredentialRoleList(firstResult, maxResult, credRoleId, null, null, isAscendingOrder);
		
		for (CredentialRole cr : credentialRoles) {
			String roleName = cr.getRoleName();
			
			if (roleName.contains(":")) {
				cr.setCollectionId(roleName.substring(0, roleName.indexOf(':')));
			}
		}
		
		return credentialRoles;
	}
	
	/**
	 * Each non-null argument adds one equality predicate, and JPA combines several where
	 * predicates with AND. For example, credRoleId null, credentialsId 4 and roleName "x" match
	 * roles of credential 4 named "x". Results are sorted by id and bounded through page().
	 */
	@Override
	public List<CredentialRole> getCredentialRoleList(Integer firstResult, Integer maxResult, Long credRoleId,
			Integer credentialsId, String roleName, boolean isAscendingOrder) {
		logger.debug("getCredentialRoleList(...)");
		
		List<CredentialRole> credentialRoleList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CredentialRole> cq = builder.createQuery(CredentialRole.class);
		Root<CredentialRole> root = cq.from(CredentialRole.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (credRoleId != null) {
			preds.add(builder.equal(root.get("id"), credRoleId));
		}
		if (credentialsId != null) {
			preds.add(builder.equal(root.get("credentialsId"), credentialsId));
		}
		if (roleName != null) {
			preds.add(builder.equal(root.get("roleName"), roleName));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		
		if (isAscendingOrder) {
			/* Sort with ascending order */
			credentialRoleList = 
				page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult).list();
		} else {
			/* Sort with descending order */
			credentialRoleList = 
				page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult).list();
		}
			
		return credentialRoleList;
	}
}
