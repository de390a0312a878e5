/*
 * Reads IP range rows through the current Hibernate session with JPA criteria queries.
 * getIpRangeList returns the whole table sorted by id, with optional paging through the inherited
 * page helper. getIpRange fetches a single row by id.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.IpRange;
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

public class HibernateIpRangeDAO extends HibernateDAO<IpRange, Long> implements IpRangeDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Constructor
	 */
	public HibernateIpRangeDAO() {
		super(IpRange.class);
	}

	/**
	 * There is no filter, so firstResult and maxResult alone decide which slice of the id-sorted
	 * table comes back; when both are null, every row is returned.
	 */
	@Override
	public List<IpRange> getIpRangeList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getIpRangeList(...)");
		
		List<IpRange> ipRangeList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		// Create criteria builder and query
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<IpRange> cq = builder.createQuery(IpRange.class);
		Root<IpRange> root = cq.from(IpRange.class);
		
		// Mark root as selected in the query
		cq.select(root);
		
		if (isAscendingOrder) {
			/* Sort with ascending order */
			ipRangeList = 
				page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult).list();
		} else {
			/* Sort with descending order */
			ipRangeList = 
				page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult).list();
		}
			
		return ipRangeList;
	}
	
	/**
	 * id is unboxed for the test, so it must not be null. A value of 0 or less adds no predicate
	 * and returns the first row of the unordered table. An empty result makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	public IpRange getIpRange(Integer id) {
		logger.debug("getIpRange(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<IpRange> cq = builder.createQuery(IpRange.class);
		Root<IpRange> root = cq.from(IpRange.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (id > 0) {
			preds.add(builder.equal(root.get("id"), id));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		List<IpRange> ipRangeList = session.createQuery(cq).list();
		return ipRangeList.get(0);
	}
}
