package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.dao.ApplicationConfigurationDAO;
import com.talrabex.webadmin.domain.ApplicationConfiguration;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call runs in one DAO transaction under DBUtil's shared lock. A failure is rolled back and
 * printed, never rethrown.
 */
public class ApplicationConfigurationServiceImpl implements ApplicationConfigurationService {

	/**
	 * If the query fails, the empty list created here is returned.
	 */
	public List<ApplicationConfiguration> listApplicationConfigurations() {
		List<ApplicationConfiguration> appConfigs = new ArrayList<ApplicationConfiguration>();
		try {
			synchronized (DBUtil.getLock()) {
				ApplicationConfigurationDAO dao = DAOFactory.getFactory().getApplicationConfigurationDAO();
				dao.beginTransaction();
				appConfigs = dao.getApplicationConfigurationList(null, null, true);
				dao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return appConfigs;
	}
}
