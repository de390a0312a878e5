/*
 * Manages role permission rows through a RolePermissionDAO from DAOFactory. It saves one or many,
 * deletes by object, by exact role name or by collection prefix, clears the default flag for a
 * collection, and lists by page, credential name, role name or collection ID. Apart from the two
 * delegating overloads, each method runs inside a synchronized block on DBUtil.getLock() with a
 * DAO beginTransaction/commitTransaction pair. The collection-wide operations match role names of
 * the form collectionId:something with HQL LIKE on DBUtil's current session. Errors are rolled
 * back with DBUtil.rollback() and printed, so the void methods give no sign of failure and the
 * list methods return an empty list when the DAO call throws.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.dao.RolePermissionDAO;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;

/**
 * Has no fields; each method fetches its DAO from DAOFactory when called.
 */
public class RolePermissionServiceImpl implements RolePermissionService {

	// public methods

	public void addRolePermission ( RolePermission rolePermission ) {

		try {
			synchronized ( DBUtil.getLock() ) {
				RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
				rolePermissionDao.beginTransaction();
				rolePermissionDao.save ( rolePermission );
				rolePermissionDao.commitTransaction();
			}
		}
		catch ( Exception e ) {
			// After the rollback the exception is only printed, so a rejected permission is lost
			// without notice to the caller.
			DBUtil.rollback();
			e.printStackTrace ();
		}
	}


	public void addAllRolePermissions ( List<RolePermission> rolePermissionList ) {

		try {
			synchronized ( DBUtil.getLock() ) {
				RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
				rolePermissionDao.beginTransaction();

				// All permissions are saved in one transaction, so a failing save leads to a
				// rollback instead of a commit. An empty list commits nothing, and a null list
				// throws inside the try and gets the same rollback.
				for ( RolePermission rolePermission : rolePermissionList ) {
					rolePermissionDao.save ( rolePermission );
				}

				rolePermissionDao.commitTransaction();
			}
		}
		catch ( Exception e ) {
			DBUtil.rollback();
			e.printStackTrace ();
		}
	}


	public void deleteRolePermission ( RolePermission rolePermission ) {

		try {
			synchronized ( DBUtil.getLock() ) {
				RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
				rolePermissionDao.beginTransaction();
				rolePermissionDao.delete ( rolePermission );
				rolePermissionDao.commitTransaction();
			}
		}
		catch ( Exception e ) {
			DBUtil.rollback();
			e.printStackTrace ();
		}
	}
	
	
    /**
     * Updates the default role by collection ID.
     */
    public void updateDefaultRoleByCollectionId ( String collectionId ) {
	    // The entity class is named in full here, and DefaultRole is set to 0 on every
	    // RolePermission whose roleName starts with the collection ID and a colon.
	    String updateDefaultRoleByCollectionIdQuery = "UPDATE " +
    		"com.talrabex.webadmin.domain.RolePermission " +
    		"SET DefaultRole=0 WHERE roleName like ?";

        try {
            synchronized ( DBUtil.getLock() ) {
                RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
                rolePermissionDao.beginTransaction();

                // For collectionId "lib1" the pattern is "lib1:%", which matches "lib1:viewer". A
                // null collectionId becomes "null:%" through string concatenation, and any % or _
                // inside the ID also acts as a wildcard.
                Query q = DBUtil.getCurrentSession().createQuery(updateDefaultRoleByCollectionIdQuery).setString( 0, collectionId + ":%" );
                q.executeUpdate();

				rolePermissionDao.commitTransaction();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback();
            e.printStackTrace ();
        }
    }
	
	
	/**
	 * Deletes a role permission from the database based on the role name.
	 * 
	 * @param roleName - the role name.
	 */
	public void deleteRolePermissionByRoleName( String roleName ) {
	    // Uses = rather than LIKE, so only the exact role name matches, unlike the
	    // collection-based delete below.
	    String deleteByRoleNameQuery = "DELETE FROM RolePermission as rp WHERE rp.roleName=?";

        try {
            synchronized ( DBUtil.getLock() ) {
                RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
                rolePermissionDao.beginTransaction();

                Query q = DBUtil.getCurrentSession().createQuery(deleteByRoleNameQuery).setString( 0, roleName );
                q.executeUpdate();

                rolePermissionDao.commitTransaction();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback();
            e.printStackTrace ();
        }
	}
	
	/**
     * Deletes the rolePermissions for the given collection ID
     */
    public void deleteRolePermissionByCollectionId(String lcid) {
        // As in updateDefaultRoleByCollectionId, "abc" becomes "abc:%", which matches "abc:viewer"
        // but not "abcd:viewer".
        String deleteByCollectionIdQuery = "DELETE FROM RolePermission as rp where rp.roleName like :collectionId";

        try {
            synchronized ( DBUtil.getLock() ) {
                RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
                rolePermissionDao.beginTransaction();

                Query q = DBUtil.getCurrentSession().createQuery(deleteByCollectionIdQuery);
                // Binds a named parameter where the other statements bind by position; a null lcid
                // likewise becomes "null:%".
                q.setParameter("collectionId", lcid + ":%");
                q.executeUpdate();

                rolePermissionDao.commitTransaction();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback();
            e.printStackTrace ();
        }
    }
	

	public List<RolePermission> listRolePermissions () {
		return listRolePermissions ( null, null );
	}


	public List<RolePermission> listRolePermissions ( Integer offset, Integer resultSize ) {

		// Starts empty, so a DAO call that throws returns an empty list rather than null.
		List<RolePermission> rolePermissions = new ArrayList<RolePermission>();

		try {
			synchronized ( DBUtil.getLock() ) {
				RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
				rolePermissionDao.beginTransaction();
				rolePermissions = rolePermissionDao.getRolePermissionList(offset, resultSize, true );
				rolePermissionDao.commitTransaction();
			}
		}
		catch ( Exception e ) {
			DBUtil.rollback();
			e.printStackTrace();
		}

		return rolePermissions;
	}

	/**
	 * Gets the available role permissions from the database given a credential.
	 */
	public List<RolePermission> getRolePermissionsByCredentialName( String credentialName ) {
		// Null offset and size are passed on for the DAO to interpret.
		return getRolePermissionsByCredentialName ( credentialName, null, null );
	}
	
	/**
     * Gets the available role permissions from the database given a credential.
     */
    public List<RolePermission> getRolePermissionsByCredentialName( String credentialName, Integer offset, Integer resultSize ) {
        List<RolePermission> rolePermissions = new ArrayList<RolePermission>();

        try {
            synchronized ( DBUtil.getLock() ) {
                RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
                rolePermissionDao.beginTransaction();
                // The credential name is the filter here, and offset and size go to the DAO
                // unchanged.
                rolePermissions = rolePermissionDao.getCredentialPermissionList(offset, resultSize, credentialName, true);
                rolePermissionDao.commitTransaction();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback();
            e.printStackTrace();
        }

        return rolePermissions;		
	}

    
    public List<RolePermission> getRolePermissionsByRoleName (String roleName) {
        List<RolePermission> rolePermissions = new ArrayList<RolePermission>();

        try {
            synchronized ( DBUtil.getLock() ) {
                RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
                rolePermissionDao.beginTransaction();
                // The role name comes last here, after the boolean, whereas
                // getCredentialPermissionList takes its filter before it.
                rolePermissions = rolePermissionDao.getRolePermissionByRoleName(
                		null, null, true, roleName );
                rolePermissionDao.commitTransaction();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback();
            e.printStackTrace();
        }

        return rolePermissions;
    }


    @Override
    public List<RolePermission> getRolePermissionsByCollectionId(String lcid) {
        List<RolePermission> rolePermissions = new ArrayList<RolePermission>();

        try {
            synchronized ( DBUtil.getLock() ) {
                RolePermissionDAO rolePermissionDao = DAOFactory.getFactory().getRolePermissionDAO();
                rolePermissionDao.beginTransaction();
                // Unlike deleteRolePermissionByCollectionId, no ":%" pattern is built here; lcid
                // goes to the DAO as given.
                rolePermissions = rolePermissionDao.getRolePermissionByCollectionId(null, null, true, lcid);
                rolePermissionDao.commitTransaction();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback();
            e.printStackTrace();
        }

        return rolePermissions;
    }
	
}
