/*
 * Backs the CredentialService operations with CredentialDAO calls: add and delete map to the DAO's
 * save and delete, and the two lookups and the list map to its reading methods. Every method
 * fetches its DAO from DAOFactory anew, then keeps begin, work and commit inside the block
 * synchronized on DBUtil.getLock(), so those steps never interleave with another service's steps
 * that take the same lock. The catch sits outside that block, so the rollback runs after the lock
 * has been released.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.CredentialDAO;
import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call runs in one DAO transaction under DBUtil's shared lock. A failure is rolled back and
 * printed, never rethrown.
 */
public class CredentialServiceImpl implements CredentialService {

	public void addCredential(Credential credential) {
		try {
			synchronized (DBUtil.getLock()) {
				CredentialDAO credentialDao = DAOFactory.getFactory().getCredentialDAO();
				credentialDao.beginTransaction();
				credentialDao.save(credential);
				credentialDao.commitTransaction();
			}
		} catch (Exception e) {
			// DBUtil.rollback acts on the current thread's session transaction and swallows its
			// own failures, so the caller gets no sign that the add failed.
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	public void deleteCredential(Credential credential) {
		try {
			synchronized (DBUtil.getLock()) {
				CredentialDAO credentialDao = DAOFactory.getFactory().getCredentialDAO();
				credentialDao.beginTransaction();
				credentialDao.delete(credential);
				credentialDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	/**
	 * The DAO throws when no credential has the id; that failure gives null here.
	 */
	public Credential getCredential(int id) {
		Credential credential = null;
		try {
			synchronized (DBUtil.getLock()) {
				CredentialDAO credentialDao = DAOFactory.getFactory().getCredentialDAO();
				credentialDao.beginTransaction();
				credential = credentialDao.getCredential(id);
				credentialDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		// Stays null when the read throws; when only the commit throws, the credential already
		// read is still returned.
		return credential;
	}

	public Credential getCredentialByName(String name) {
		Credential credential = null;
		try {
			synchronized (DBUtil.getLock()) {
				CredentialDAO credentialDao = DAOFactory.getFactory().getCredentialDAO();
				credentialDao.beginTransaction();
				credential = credentialDao.getCredentialByName(name);
				credentialDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return credential;
	}

	/**
	 * If the query fails, the empty list created here is returned.
	 */
	public List<Credential> listCredentials() {
		List<Credential> credentials = new ArrayList<Credential>();
		try {
			synchronized (DBUtil.getLock()) {
				CredentialDAO credentialDao = DAOFactory.getFactory().getCredentialDAO();
				credentialDao.beginTransaction();
				credentials = credentialDao.getCredentialList(null, null, null, true);
				credentialDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		// As with getCredential, a failure in the commit alone still returns the list that was
		// already read.
		return credentials;
	}
}
