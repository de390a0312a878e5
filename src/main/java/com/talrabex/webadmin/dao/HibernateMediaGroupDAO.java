/*
 * Reads media groups through the current Hibernate session with JPA criteria queries.
 * getMediaGroupList returns all groups sorted by id, bounded through the inherited page helper.
 * getMediaGroup fetches one group by id.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.MediaGroup;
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

public class HibernateMediaGroupDAO extends HibernateDAO<MediaGroup, Long> implements MediaGroupDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Constructor
	 */
	public HibernateMediaGroupDAO() {
		super(MediaGroup.class);
	}

	/**
	 * There is no filter. A null firstResult or maxResult leaves that bound off, so (null, null,
	 * true) returns every group in ascending id order.
	 */
	@Override
	public List<MediaGroup> getMediaGroupList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getMediaGroupList(...)");
		
		List<MediaGroup> mediaGroupList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<MediaGroup> cq = builder.createQuery(MediaGroup.class);
		Root<MediaGroup> root = cq.from(MediaGroup.class);
		cq.select(root);
		
		if (isAscendingOrder) {
			/* Sort with ascending order */
			mediaGroupList = 
				page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult).list();
		} else {
			/* Sort with descending order */
			mediaGroupList = 
				page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult).list();
		}
			
		return mediaGroupList;
	}

	/**
	 * id must not be null, because it is unboxed for the greater-than-zero test. A value of 0 or
	 * less adds no predicate, so the first row of the unordered table is returned. An empty result
	 * makes get(0) throw IndexOutOfBoundsException.
	 */
	@Override
	public MediaGroup getMediaGroup(Integer id) {
		logger.debug("getMediaGroup(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<MediaGroup> cq = builder.createQuery(MediaGroup.class);
		Root<MediaGroup> root = cq.from(MediaGroup.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (id > 0) {
			preds.add(builder.equal(root.get("id"), id));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		List<MediaGroup> mediaGroupList = session.createQuery(cq).list();
		return mediaGroupList.get(0);
	}
}
