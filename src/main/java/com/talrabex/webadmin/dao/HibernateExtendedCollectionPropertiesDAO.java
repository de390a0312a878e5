package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.ExtendedCollectionProperties;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * DAO for ExtendedCollectionProperties, keyed and sorted by collectionId.
 */
public class HibernateExtendedCollectionPropertiesDAO extends HibernateDAO<ExtendedCollectionProperties, Long> implements ExtendedCollectionPropertiesDAO {
	// logger
	protected final Log logger = LogFactory.getLog(getClass());
	
	final protected static int MAX_NUM_PARAMETER = 2000;
	
	/**
	 * Constructor
	 */
	public HibernateExtendedCollectionPropertiesDAO() {
		super(ExtendedCollectionProperties.class);
	}
	
	@Override
	public List<ExtendedCollectionProperties> getExtendedCollectionPropertiesList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getExtendedCollectionPropertiesList(...)");
		
		// Results are copied into a new ArrayList, so callers always receive a list, empty when
		// the table has no rows.
		List<ExtendedCollectionProperties> ecpList = new ArrayList<ExtendedCollectionProperties>();
		
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<ExtendedCollectionProperties> cq = builder.createQuery(ExtendedCollectionProperties.class);
		Root<ExtendedCollectionProperties> root = cq.from(ExtendedCollectionProperties.class);
		cq.select(root);
		
		// Sort direction applies to collectionId. Paging is applied after the ordering, so pages
		// follow that order.
		if (isAscendingOrder) {
			ecpList.addAll(page(session.createQuery(cq.orderBy(builder.asc(root.get("collectionId")))), 
					firstResult, maxResult).list());
		} else {
			ecpList.addAll(page(session.createQuery(cq.orderBy(builder.desc(root.get("collectionId")))), 
					firstResult, maxResult).list());
		}
		
		return ecpList;
	}

	/**
	 * This methods gets the extended collection properties for the given collectionId.
	 * 
	 * @param collectionId	id of the collection
	 * @return returns the ExtendedCollectionProperties table row having the given collectionId.
	 */	
	@Override
	public ExtendedCollectionProperties getExtendedCollectionProperties(String collectionId) {
		logger.debug("getExtendedCollectionProperties(...)");
		
		List<ExtendedCollectionProperties> ecpList = null;
		
		/*
		 * Uses a direct HQL query instead of criteria.
		 */
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		// collectionId is bound as a named parameter rather than concatenated into the HQL string.
		if(collectionId != null) {
			ecpList =  session.createQuery("from ExtendedCollectionProperties where collectionId = :collectionId order by collectionId asc", 
				ExtendedCollectionProperties.class).setParameter("collectionId", collectionId).list();
		}
		
		// Returns the first matching row, or null when no row matches or collectionId is null.
		return (ecpList != null && !ecpList.isEmpty()) ? ecpList.get(0) : null;
	}
}
