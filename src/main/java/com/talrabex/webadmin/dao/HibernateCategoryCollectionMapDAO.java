/*
 * Queries CategoryCollectionMap rows with JPA criteria on DBUtil's current session in three ways:
 * one row by category and collection id, all rows of a category, and a page of rows ordered by
 * collectionSequence. Each filter is optional, and with no predicates the where clause matches
 * every row. The two category-only methods treat an empty result differently: one returns null and
 * the paged one returns the list as it comes.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.CategoryCollectionMap;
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

/**
 * HibernateCategoryCollectionMapDAO Category-to-collection mapping DAO
 */
public class HibernateCategoryCollectionMapDAO extends HibernateDAO<CategoryCollectionMap, Long> implements CategoryCollectionMapDAO {
	protected final Log logger = LogFactory.getLog(getClass());

	public HibernateCategoryCollectionMapDAO() {
		super(CategoryCollectionMap.class);
	}

	/**
	 * Returns the first match, or null when there is none. With categoryId 0 and collectionId null
	 * it returns whichever row of the whole table comes first, since no order is set.
	 */
	@Override
	public CategoryCollectionMap getCategoryCollectionMap(Integer categoryId, String collectionId) {
		logger.debug("getCategoryCollectionMap(...)");
		Session session = null;		
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CategoryCollectionMap> cq = builder.createQuery(CategoryCollectionMap.class);
		Root<CategoryCollectionMap> root = cq.from(CategoryCollectionMap.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<Predicate>();
		
		// Only a positive id filters: (0, c1) matches c1 in any category, and the first such row
		// is returned.
		if (categoryId > 0) {
			preds.add(builder.equal(root.get("categoryId"), categoryId));
		}
		if (collectionId != null)
			preds.add(builder.equal(root.get("collectionId"), collectionId));
		
		// An empty predicate array leaves the query unrestricted.
		cq.where(preds.toArray(new Predicate[0]));
		
		List<CategoryCollectionMap> categoryCollectionMapList = session
				.createQuery(cq).list();

		if (categoryCollectionMapList == null || categoryCollectionMapList.size() == 0) {
			return null;
		}
		return categoryCollectionMapList.get(0);
	}

	/**
	 * Callers must check for null, because an empty result gives null rather than an empty list.
	 */
	@Override
	public List<CategoryCollectionMap> getCategoryCollectionMapList(Integer categoryId) {
		logger.debug("getCategoryCollectionMapList(...)");
		Session session = null;		
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CategoryCollectionMap> cq = builder.createQuery(CategoryCollectionMap.class);
		Root<CategoryCollectionMap> root = cq.from(CategoryCollectionMap.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<Predicate>();
		// As above, a categoryId of 0 or less means all categories.
		if (categoryId > 0) {
			preds.add(builder.equal(root.get("categoryId"), categoryId));
		}
		cq.where(preds.toArray(new Predicate[0]));
		
		List<CategoryCollectionMap> categoryCollectionMapList = session.createQuery(cq).list();

		if (categoryCollectionMapList == null || categoryCollectionMapList.size() == 0) {
			return null;
		}
		return categoryCollectionMapList;
	}

	/**
	 * Here only null drops the category filter, so categoryId 0 selects rows whose categoryId is
	 * 0, unlike the two methods above.
	 */
	@Override
	public List<CategoryCollectionMap> getCategoryCollectionMapList(Integer firstResult, Integer maxResult, Integer categoryId, boolean isAscendingOrder) {
		logger.debug("getCategoryCollectionMapList(...)");
		List<CategoryCollectionMap> categoryCollectionMapList = null;
		Session session = null;		
		session = DBUtil.getCurrentSession();		
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<CategoryCollectionMap> cq = builder.createQuery(CategoryCollectionMap.class);
		Root<CategoryCollectionMap> root = cq.from(CategoryCollectionMap.class);
		cq.select(root);		
		
		List<Predicate> preds = new ArrayList<Predicate>();
		if (categoryId != null)
			preds.add(builder.equal(root.get("categoryId"), categoryId));
		cq.where(preds.toArray(new Predicate[0]));
		
		//Set sort order
		if (isAscendingOrder) {
			// Sorting by collectionSequence is fixed on the criteria before page receives the
			// query with firstResult and maxResult.
			categoryCollectionMapList = page(session.createQuery(cq.orderBy(builder.asc(root.get("collectionSequence")))), firstResult, maxResult).list();
		} else {
			categoryCollectionMapList = page(session.createQuery(cq.orderBy(builder.desc(root.get("collectionSequence")))), firstResult, maxResult).list();
		}
		return categoryCollectionMapList;
	}
}
