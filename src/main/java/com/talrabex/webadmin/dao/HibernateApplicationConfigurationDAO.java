/*
 * Reads ApplicationConfiguration rows through the session DBUtil returns as current: a page of
 * rows sorted by attribute name, and one row by exact attribute. Neither method opens, closes or
 * commits the session, and paging is handed to the inherited page helper.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.ApplicationConfiguration;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class HibernateApplicationConfigurationDAO extends HibernateDAO<ApplicationConfiguration, Long> implements ApplicationConfigurationDAO {
	protected final Log logger = LogFactory.getLog(getClass());

	protected static final int MAX_NUM_PARAMETER = 2000;

	public HibernateApplicationConfigurationDAO() {
		super(ApplicationConfiguration.class);
	}
	
	/**
	 * The sort is fixed on the criteria before the query is built and passed to page with
	 * firstResult and maxResult. The rows are then copied into a new list, which is empty when
	 * nothing is found.
	 */
	@Override
	public List<ApplicationConfiguration> getApplicationConfigurationList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
		logger.debug("getApplicationConfigurationList(...)");
		List<ApplicationConfiguration> appConfigList = new ArrayList<ApplicationConfiguration>();
		Session session = null;	
		
		session = DBUtil.getCurrentSession();
		CriteriaBuilder builder = session.getCriteriaBuilder();
		CriteriaQuery<ApplicationConfiguration> cq = builder.createQuery(ApplicationConfiguration.class);
		Root<ApplicationConfiguration> root = cq.from(ApplicationConfiguration.class);
		cq.select(root);
		
		//Set sort order
		if (isAscendingOrder) {
			appConfigList.addAll(page(session.createQuery(cq.orderBy(builder.asc(root.get("attribute")))), firstResult, maxResult).list());
		} else {
			appConfigList.addAll(page(session.createQuery(cq.orderBy(builder.desc(root.get("attribute")))), firstResult, maxResult).list());
		}
		return appConfigList;
	}

	@Override
	public ApplicationConfiguration getApplicationConfiguration(String attribute) {
		logger.debug("getApplicationConfiguration(...)");
		List<ApplicationConfiguration> appConfigList = null;
		Session session = null;

		session = DBUtil.getCurrentSession();

		if (attribute != null) {
			// The attribute is bound as a parameter. Since every match has the same attribute, the
			// order by clause does not decide which duplicate comes first.
			appConfigList = session.createQuery("from ApplicationConfiguration where attribute = :attribute order by attribute asc", ApplicationConfiguration.class).setParameter("attribute", attribute).list();
		}

		return appConfigList.get(0);
	}
}
