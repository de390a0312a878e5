/*
 * Reads and saves the extended properties of collections, taking a fresh DAO from DAOFactory for
 * each call. A failed list call returns an empty list and a failed save returns normally, so
 * callers see only a stack trace.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.dao.ExtendedCollectionPropertiesDAO;
import com.talrabex.webadmin.domain.ExtendedCollectionProperties;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call runs in one DAO transaction under DBUtil's shared lock. A failure is rolled back and
 * printed, never rethrown.
 */
public class ExtendedCollectionPropertiesServiceImpl implements ExtendedCollectionPropertiesService {

	public List<ExtendedCollectionProperties> listExtendedCollectionProperties() {
		// Starts empty so that a failure before the DAO answers still returns an empty list, never
		// null; if only the commit fails, the rows already read are returned.
		List<ExtendedCollectionProperties> ecps = new ArrayList<ExtendedCollectionProperties>();
		try {
			synchronized (DBUtil.getLock()) {
				ExtendedCollectionPropertiesDAO dao = DAOFactory.getFactory().getExtendedCollectionPropertiesDAO();
				dao.beginTransaction();
				ecps = dao.getExtendedCollectionPropertiesList(null, null, true);
				dao.commitTransaction();
			}
		} catch (Exception e) {
			// Runs after the lock is released; DBUtil keeps one current session per thread, so
			// only this thread's transaction is rolled back.
			DBUtil.rollback();
			e.printStackTrace();
		}
		return ecps;
	}

	public void addExtendedCollectionProperties(ExtendedCollectionProperties ecp) {
		try {
			synchronized (DBUtil.getLock()) {
				ExtendedCollectionPropertiesDAO dao = DAOFactory.getFactory().getExtendedCollectionPropertiesDAO();
				dao.beginTransaction();
				dao.save(ecp);
				dao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}
}
