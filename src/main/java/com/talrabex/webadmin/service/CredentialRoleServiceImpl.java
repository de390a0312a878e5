/*
 * Reads and writes credential-to-role links through a CredentialRoleDAO from DAOFactory, wrapping
 * each operation in a beginTransaction/commitTransaction pair. Writes and the paged list hold the
 * DBUtil.getLock() monitor, while the lookups by credential ID or role name run without it.
 * Failures are rolled back with DBUtil.rollback() and printed, never rethrown. The bulk delete by
 * credential ID runs an HQL statement on DBUtil's current session. The delete by role name reuses
 * the lookup and then the single-row delete.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.CredentialRoleDAO;
import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;

/**
 * 
 * Service class used to manage credential role relationships.
 *
 */
public class CredentialRoleServiceImpl implements CredentialRoleService {

	// public methods

	public void addCredentialRole(CredentialRole credentialRole) {
		try {
			synchronized (DBUtil.getLock()) {
				CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
				credentialRoleDao.beginTransaction();
				credentialRoleDao.save(credentialRole);
				credentialRoleDao.commitTransaction();
			}
		} catch (Exception e) {
			// A save failure is only printed, so callers cannot tell whether the role was stored.
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	public void deleteCredentialRole(CredentialRole credentialRole) {
		try {
			synchronized (DBUtil.getLock()) {
				CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
				credentialRoleDao.beginTransaction();
				credentialRoleDao.delete(credentialRole);
				credentialRoleDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	public List<CredentialRole> listCredentialRoles() {
		return listCredentialRoles(null, null);
	}

	public List<CredentialRole> listCredentialRoles(Integer offset, Integer resultSize) {
		// Starts empty, so a DAO call that throws yields an empty list; if only the commit fails,
		// the rows already fetched are returned.
		List<CredentialRole> credentialRoles = new ArrayList<CredentialRole>();

		try {
			synchronized (DBUtil.getLock()) {
				CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
				credentialRoleDao.beginTransaction();
				credentialRoles = credentialRoleDao.getCredentialRoleList(offset, resultSize, null, true);
				credentialRoleDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}

		return credentialRoles;
	}
	

	public List<CredentialRole> getCredentialRoles(int credentialId) {
		try {
			CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
			credentialRoleDao.beginTransaction();
			List<CredentialRole> credRoles = credentialRoleDao.getCredentialRoles(credentialId);
			credentialRoleDao.commitTransaction();

			return credRoles;
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();

			// Null comes only from this catch; whatever the DAO returned on success is passed on
			// unchanged.
			return null;
		}
	}
	
	/**
     * Gets a list of credential roles from the database based on role name.
     * @param roleName - the role name.
     * @return a list of CredentialRole objects, or null if none were found
     */
    public List<CredentialRole> getCredentialRolesByRoleName(String roleName) {
        try {
            CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
            credentialRoleDao.beginTransaction();
            List<CredentialRole> credRoles = credentialRoleDao.getCredentialRoleList(null, null, null, null, roleName, true );
            credentialRoleDao.commitTransaction();
            
            // An empty result is turned into null, so callers must test for null rather than for
            // an empty list.
            if ( credRoles == null || credRoles.size() <= 0 ) 
                return null;
            else
                return credRoles;
        } catch (Exception e) {
            DBUtil.rollback();
            e.printStackTrace();

            return null;
        }
    }

    public void addAllCredentialRoles(List<CredentialRole> credentialRoleList) {
		try {
			synchronized (DBUtil.getLock()) {
				CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
				credentialRoleDao.beginTransaction();
				
				// All saves share one transaction, and any save that throws leads to a rollback
				// instead of a commit. A null list throws here inside the try and is handled the
				// same way.
				for ( CredentialRole credentialRole : credentialRoleList ) {
				    credentialRoleDao.save ( credentialRole );
				}

				credentialRoleDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	public void deleteCredentialRolesByCredentialId(int id) {
		// The positional parameter 0 is bound with setLong, widening the int id.
		String deleteByCredentialIdQuery = "DELETE FROM CredentialRoles as cr WHERE cr.credentialsid=?";
		try {
			synchronized (DBUtil.getLock()) {
				CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
				credentialRoleDao.beginTransaction();
				// The query is built on DBUtil's current session between the DAO's begin and
				// commit, and it removes every matching row in one statement.
				Query q = DBUtil.getCurrentSession().createQuery(deleteByCredentialIdQuery).setLong(0, id);
				q.executeUpdate();
				credentialRoleDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}
	
	public void deleteCredentialRolesByRoleName(String roleName) {
	    // Each match is deleted by deleteCredentialRole in its own locked transaction. That method
	    // swallows errors, so one failed delete does not stop the loop, and the rows deleted
	    // before it stay deleted.
	    List<CredentialRole> crs = this.getCredentialRolesByRoleName(roleName);
	    if (crs != null) {
    	    for (CredentialRole cr : crs) {
    	        deleteCredentialRole(cr);
    	    }
	    }
	}


    @Override
    public CredentialRole getCredentialRole(Integer credentialsId, String roleName) {
        try {
            CredentialRoleDAO credentialRoleDao = DAOFactory.getFactory().getCredentialRoleDAO();
            credentialRoleDao.beginTransaction();
            // If several rows match, only the first in the DAO's order is returned; no match and
            // an exception both give null.
            List<CredentialRole> credRoles = credentialRoleDao.getCredentialRoleList(null, null, null, credentialsId, roleName, true );
            credentialRoleDao.commitTransaction();
            
            if ( credRoles == null || credRoles.size() <= 0 ) 
                return null;
            else
                return credRoles.get(0);
        } catch (Exception e) {
            DBUtil.rollback();
            e.printStackTrace();

            return null;
        }
    }

}
