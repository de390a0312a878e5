/*
 * Reads media collections through the current Hibernate session with JPA criteria queries: a paged
 * list of every collection, a paged list of only the shared ones, and a single lookup by string
 * id. The two list methods differ only in the entity used as the query root. Both sort by id in
 * the requested direction and apply bounds through the inherited page helper, which skips a null
 * bound.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.domain.SharedMediaCollection;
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

public class HibernateMediaCollectionDAO extends HibernateDAO<MediaCollection, Long> implements MediaCollectionDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Constructor
	 */
	public HibernateMediaCollectionDAO() {
		super(MediaCollection.class);
	}

	/**
	 * All media collections, sorted by id. For example, (0, 25, false) gives the 25 highest ids.
	 */
	@Override
	public List<MediaCollection> getMediaCollectionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getMediaCollectionList(...)");
		
		List<MediaCollection> mediaCollectionList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<MediaCollection> cq = builder.createQuery(MediaCollection.class);
		Root<MediaCollection> root = cq.from(MediaCollection.class);
		cq.select(root);
		
		if (isAscendingOrder) {
			/* Sort with ascending order */
			mediaCollectionList = 
				page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult).list();
		} else {
			/* Sort with descending order */
			mediaCollectionList = 
				page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult).list();
		}
			
		return mediaCollectionList;
	}
	
	/**
	 * The query root is the SharedMediaCollection entity, so only those rows are selected. The
	 * result can still be typed as MediaCollection because cq.select accepts that root, which
	 * requires SharedMediaCollection to be a MediaCollection subtype. Sorting and paging match
	 * getMediaCollectionList.
	 */
	@Override
	public List<MediaCollection> getSharedMediaCollectionList(
			Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getSharedMediaCollectionList(...)");
		
		List<MediaCollection> mediaCollectionList = null;
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<MediaCollection> cq = builder.createQuery(MediaCollection.class);
		Root<SharedMediaCollection> root = cq.from(SharedMediaCollection.class);
		cq.select(root);
		
		if (isAscendingOrder) {
			/* Sort with ascending order */
			mediaCollectionList = 
				page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult).list();
		} else {
			/* Sort with descending order */
			mediaCollectionList = 
				page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult).list();
		}
			
		return mediaCollectionList;
	}

	/**
	 * A null id drops the filter, so the first row of the unordered table comes back. When no row
	 * matches, get(0) throws IndexOutOfBoundsException instead of returning null.
	 */
	@Override
	public MediaCollection getMediaCollection(String id) {
		logger.debug("getMediaCollection(...)");
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<MediaCollection> cq = builder.createQuery(MediaCollection.class);
		Root<MediaCollection> root = cq.from(MediaCollection.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<>();
		
		if (id != null) {
			preds.add(builder.equal(root.get("id"), id));
		}
		
		cq.where(preds.toArray(new Predicate[]{}));
		List<MediaCollection> mediaCollectionList = session.createQuery(cq).list();
		return mediaCollectionList.get(0);
	}
}
