/*
 * Lists, looks up and saves media collections, taking a fresh MediaCollectionDAO from DAOFactory
 * for each call. Each method holds DBUtil's lock from getting the DAO to the commit, so only one
 * thread at a time runs these transactions. Callers cannot tell a failure from a result: the list
 * falls back to empty, the lookup to null, and the save returns normally.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.dao.MediaCollectionDAO;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call runs in one DAO transaction under DBUtil's shared lock. A failure is rolled back and
 * printed, never rethrown.
 */
public class MediaCollectionServiceImpl implements MediaCollectionService {

	public List<MediaCollection> listMediaCollections() {
		// Starts empty, so a failure before the DAO answers returns an empty list rather than
		// null.
		List<MediaCollection> mediaCollections = new ArrayList<MediaCollection>();
		try {
			synchronized (DBUtil.getLock()) {
				MediaCollectionDAO mediaCollectionDao = DAOFactory.getFactory().getMediaCollectionDAO();
				mediaCollectionDao.beginTransaction();
				// The null, null, true arguments have the same shape as firstResult, maxResult and
				// isAscendingOrder in the other DAO list methods.
				mediaCollections = mediaCollectionDao.getMediaCollectionList(null, null, true);
				mediaCollectionDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return mediaCollections;
	}

	/**
	 * The DAO throws when no collection has the id; that failure gives null here.
	 */
	public MediaCollection getMediaCollection(String id) {
		// If the read succeeds but the commit throws, the collection already read is still
		// returned.
		MediaCollection mediaCollection = null;
		try {
			synchronized (DBUtil.getLock()) {
				MediaCollectionDAO mediaCollectionDao = DAOFactory.getFactory().getMediaCollectionDAO();
				mediaCollectionDao.beginTransaction();
				mediaCollection = mediaCollectionDao.getMediaCollection(id);
				mediaCollectionDao.commitTransaction();
			}
		} catch (Exception e) {
			// Runs outside the lock; DBUtil's current session is per thread, so this reaches only
			// this thread's transaction.
			DBUtil.rollback();
			e.printStackTrace();
		}
		return mediaCollection;
	}

	public void editMediaCollection(MediaCollection mediaCollection) {
		try {
			synchronized (DBUtil.getLock()) {
				MediaCollectionDAO mediaCollectionDao = DAOFactory.getFactory().getMediaCollectionDAO();
				mediaCollectionDao.beginTransaction();
				// The save is committed inside the lock; any failure is swallowed below, so
				// callers get no sign that it failed.
				mediaCollectionDao.save(mediaCollection);
				mediaCollectionDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}
}
