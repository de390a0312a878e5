package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.dao.MediaGroupDAO;
import com.talrabex.webadmin.domain.MediaGroup;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call runs in one DAO transaction under DBUtil's shared lock. A failure is rolled back and
 * printed, never rethrown.
 */
public class MediaGroupServiceImpl implements MediaGroupService {

	/**
	 * If the query fails, the empty list created here is returned.
	 */
	public List<MediaGroup> listMediaGroups() {
		List<MediaGroup> mediaGroups = new ArrayList<MediaGroup>();
		try {
			synchronized (DBUtil.getLock()) {
				MediaGroupDAO dao = DAOFactory.getFactory().getMediaGroupDAO();
				dao.beginTransaction();
				mediaGroups = dao.getMediaGroupList(null, null, true);
				dao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return mediaGroups;
	}
}
