/*
 * Looks up credentials through the current Hibernate session using JPA criteria queries: by
 * numeric id, by name, or as a sorted, paged list. Each method gets the session from DBUtil, adds
 * an equality predicate only for each argument that is set, and runs the query straight away.
 * getCredential and getCredentialByName handle an empty result differently, so callers must expect
 * either an exception or null. Transactions are left to the caller.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.Credential;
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
import org.hibernate.query.Query;

public class HibernateCredentialDAO extends HibernateDAO<Credential, Long> implements CredentialDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Constructor
	 */
	public HibernateCredentialDAO() {
		super(Credential.class);
	}

	/**
	 * An id of 0 or less adds no predicate, so the first row of the whole unordered table is
	 * returned. If the query finds nothing, get(0) throws IndexOutOfBoundsException instead of
	 * returning null.
	 */
	@Override
	public Credential getCredential(int id) {
		logger.debug("getCredential(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<Credential> cq = builder.createQuery(Credential.class);
		Root<Credential> root = cq.from(Credential.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (id > 0) {
			preds.add(builder.equal(root.get("id"), id));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		
		List<Credential> credentialList = session.createQuery(cq).list();
		return credentialList.get(0);
	}
	
	/**
	 * Unlike getCredential, this returns null when nothing matches. A null name drops the filter,
	 * so the first credential the database returns comes back instead.
	 */
	@Override
	public Credential getCredentialByName(String name) {
		logger.debug("getCredential(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		// Create criteria builder and query
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<Credential> cq = builder.createQuery(Credential.class);
		Root<Credential> root = cq.from(Credential.class);
		
		// Initialize root to select all
		cq.select(root);
		
		// Add criteria predicates to array list
		List<Predicate> preds = new ArrayList<Predicate>();
		
		if (name != null) {
			preds.add(builder.equal(root.get("name"), name));
		}
		
		// Add all criteria predicates to query
		cq.where(preds.toArray(new Predicate[]{}));
		
		List<Credential> credentialList = session.createQuery(cq).list();
		return credentialList == null || credentialList.isEmpty() ? null : credentialList.get(0);
	}

	/**
	 * When userId is given, it is compared with the credential's id field, which narrows the list
	 * to credentials with that id. The rows are sorted by id in the chosen direction. The bounds
	 * are applied inline in the same way as page(): a null firstResult or maxResult leaves that
	 * limit unset.
	 */
	@Override
	public List<Credential> getCredentialList(Integer firstResult, Integer maxResult, Long userId, boolean isAscendingOrder) {
		logger.debug("getCredentialList(...)");
		
		List<Credential> credentialList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		// Create criteria objects
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<Credential> query = builder.createQuery(Credential.class);
		Root<Credential> root = query.from(Credential.class);
		
		List<Predicate> predicates = new ArrayList<>();
		
		// Set up query predicates
		if (userId != null) {
			predicates.add(builder.equal(root.get("id"), userId));
		};
		
		query.where(predicates.toArray(new Predicate[]{}));
		
		// Determine sorting order
		if (isAscendingOrder) {
			/* Sort with ascending order */
			query.orderBy(builder.asc(root.get("id")));
		} else {
			/* Sort with descending order */
			query.orderBy(builder.desc(root.get("id")));
		}
		
		// The where clause and the sort are both set on the criteria query before it is compiled
		// into the executable Query here.
		Query<Credential> finalQuery = session.createQuery(query);
		
		// Set bounds on the length of the returned list
		if (firstResult != null) {
			finalQuery.setFirstResult(firstResult);
		}
		
		if (maxResult != null) {
			finalQuery.setMaxResults(maxResult);
		}
		
		credentialList = finalQuery.getResultList();
		return credentialList;
	}
}
