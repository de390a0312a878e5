/*
 * Reads the rows that link credentials to collections, using JPA criteria queries on the Hibernate
 * session that DBUtil supplies. Both lookups take the same path: fetch the current session, add
 * one equality predicate for each filter that is set, then run the query. The list lookup also
 * orders by credentialId and pages the result through the inherited page helper. Nothing here
 * opens or commits a transaction; that is left to the caller, for example through the inherited
 * beginTransaction and commitTransaction.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.CredentialCollectionMap;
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

public class HibernateCredentialCollectionMapDAO extends HibernateDAO<CredentialCollectionMap, Long> implements CredentialCollectionMapDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Constructor
	 */
	public HibernateCredentialCollectionMapDAO() {
		super(CredentialCollectionMap.class);
	}

	/**
	 * Returns the first row that matches both filters, or null when none match. credentialId must
	 * not be null, because it is unboxed for the greater-than-zero test; a value of 0 or less
	 * drops that filter. So a call with (0, null) builds an empty where clause and can return any
	 * row in the table.
	 */
	@Override
	public CredentialCollectionMap getCredentialCollectionMap(Integer credentialId, String collectionId) {
		logger.debug("getCredentialCollectionMap(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CredentialCollectionMap> cq = builder.createQuery(CredentialCollectionMap.class);
		Root<CredentialCollectionMap> root = cq.from(CredentialCollectionMap.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (credentialId > 0) {
			preds.add(builder.equal(root.get("credentialId"), credentialId));
		}
		
		if (collectionId != null) {
			preds.add(builder.equal(root.get("collectionId"), collectionId));
		}
		
		// An empty predicate array leaves the query unrestricted, so the result is filtered only
		// by the arguments that passed their checks above.
		cq.where(preds.toArray(new Predicate[]{}));
		List<CredentialCollectionMap> credentialCollectionMapList = session.createQuery(cq).list();
		if(credentialCollectionMapList == null || credentialCollectionMapList.size() == 0) {
			return null;
		}
		
		// No ordering is set, so when several rows match, the database decides which one comes
		// first.
		return credentialCollectionMapList.get(0);
	}
	
	/**
	 * A null credentialId drops the filter. The rows are sorted on credentialId in the requested
	 * direction, and page() sets only the bounds that are non-null. For example, (10, 5, null,
	 * true) returns the 11th to 15th rows by ascending credentialId.
	 */
	@Override
	public List<CredentialCollectionMap> getCredentialCollectionMapList(
			Integer firstResult, Integer maxResult, Integer credentialId, boolean isAscendingOrder) {
		logger.debug("getCredentialCollectionMapList(...)");
		
		List<CredentialCollectionMap> credentialCollectionMapList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CredentialCollectionMap> cq = builder.createQuery(CredentialCollectionMap.class);
		Root<CredentialCollectionMap> root = cq.from(CredentialCollectionMap.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (credentialId != null) {
			preds.add(builder.equal(root.get("credentialId"), credentialId));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		
		// orderBy returns the same criteria query, so the chosen sort is already part of the query
		// that createQuery compiles and page() then bounds.
		if (isAscendingOrder) {
			/* Sort with ascending order */
			credentialCollectionMapList = 
				page(session.createQuery(cq.orderBy(builder.asc(root.get("credentialId")))), firstResult, maxResult).list();
		} else {
			/* Sort with descending order */
			credentialCollectionMapList = 
				page(session.createQuery(cq.orderBy(builder.desc(root.get("credentialId")))), firstResult, maxResult).list();
		}
			
		return credentialCollectionMapList;
	}
}
