/*
 * Reads Category rows, which point to their parent through parentId, using DBUtil's current
 * session. Lookups by id or name return the first match or null, and getMaxId and getMaxSortOrder
 * fall back to 0 when there are no rows. Both list methods order by sortOrder: one is paged across
 * all categories and one returns the children of a given parent unpaged. Lookups by name only see
 * categories whose parentId is 0.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.Category;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * HibernateCategoryDAO Category DAO
 */
public class HibernateCategoryDAO extends HibernateDAO<Category, Long> implements CategoryDAO {

	protected final Log logger = LogFactory.getLog(getClass());

	public HibernateCategoryDAO() {
		super(Category.class);
	}

	/**
	 * Sorts across all categories regardless of parent, so sortOrder values from different parents
	 * interleave.
	 */
	@Override
	public List<Category> getCategoryList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getCategoryList(...)");
		List<Category> catList = null;
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<Category> cq = builder.createQuery(Category.class);
		Root<Category> root = cq.from(Category.class);
		cq.select(root);
		//Set sort order
		if (isAscendingOrder) {
			catList = page(session.createQuery(cq.orderBy(builder.asc(root.get("sortOrder")))), firstResult, maxResult).list();
		} else {
			catList = page(session.createQuery(cq.orderBy(builder.desc(root.get("sortOrder")))), firstResult, maxResult).list();
		}
		return catList;
	}

	@Override
	public Category getCategory(Integer id) {
		logger.debug("getCategory(...)");
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<Category> cq = builder.createQuery(Category.class);
		Root<Category> root = cq.from(Category.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<Predicate>();		
		// Only a positive id filters. Id 0 leaves the query unrestricted and returns whichever row
		// the database yields first.
		if (id > 0) {
			preds.add(builder.equal(root.get("id"), id));
		}
		cq.where(preds.toArray(new Predicate[0]));
		
		List<Category> categoryList = session.createQuery(cq).list();

		if (categoryList != null && !categoryList.isEmpty()) {
			return categoryList.get(0);
		} else {
			return null;
		}
	}

	@Override
	public Category getCategory(String name) {
		logger.debug("getCategory(...)");
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<Category> cq = builder.createQuery(Category.class);
		Root<Category> root = cq.from(Category.class);
		cq.select(root);
		
		List<Predicate> preds = new ArrayList<Predicate>();
		// The parentId 0 condition always applies, so a name match under another parent is not
		// found. A blank name drops the name filter and returns the first such category.
		preds.add(builder.equal(root.get("parentId"), 0));
		if (StringUtils.isNotBlank(name)) {
			preds.add(builder.equal(root.get("category"), name));
		}
		cq.where(preds.toArray(new Predicate[0]));
		
		List<Category> categoryList = session.createQuery(cq).list();

		if (categoryList != null && !categoryList.isEmpty()) {
			return categoryList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * setMaxResults(1) lets uniqueResult see at most one row; without it, a table with two or more
	 * categories would make uniqueResult throw NonUniqueResultException.
	 */
	@Override
	public Integer getMaxId() {
		logger.debug("getMaxId()");
		Session session = null;

		session = DBUtil.getCurrentSession();
		
		// Returns the highest id. An empty table makes maxCat null and gives 0.
		Category maxCat = session.createQuery("from Category order by id desc", Category.class).setMaxResults(1).uniqueResult();

		return maxCat == null ? 0 : maxCat.getId();
	}

	@Override
	public Integer getMaxSortOrder(int parentId) {
		logger.debug("getMaxSortOrder()");
		Session session = null;

		session = DBUtil.getCurrentSession();

		// Example: children of parent 5 with sortOrder 1, 3 and 2 give 3, and a parent with no
		// children gives 0.
		List<Category> categoryList = session.createQuery("from Category where parentId = :parentId order by sortOrder desc", Category.class).setParameter("parentId", parentId).setMaxResults(1).list();

		if (categoryList == null || categoryList.isEmpty()) {
			return 0;
		}

		return categoryList.get(0).getSortOrder();
	}
	
	/**
	 * Children come in ascending sortOrder. A parent with none yields an empty list rather than
	 * null, unlike getCategoryCollectionMapList.
	 */
	@Override
	public List<Category> getSubCategories(int parentId) {
		logger.debug("getSubCategories(...)");
		Session session = null;
		session = DBUtil.getCurrentSession();
		
		return session.createQuery("from Category where parentId = :parentId order by sortOrder asc", Category.class).setParameter("parentId", parentId).list();
	}
}
