package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.RolePermission;

import java.util.List;

/**
 * Interface for services used to make updates to the RolePermissions table.
 *
 */
public interface RolePermissionService {

	/**
	 * Adds a role permission to the database.
	 * 
	 * @param rolePermission - a RolePermission object.
	 */
	public void addRolePermission ( RolePermission rolePermission );

	/**
	 * Adds a list of role permissions to the database.
	 * 
	 * @param rolePermissionList - a list of RolePermission objects.
	 */
	public void addAllRolePermissions ( List<RolePermission> rolePermissionList );

	/**
	 * Deletes a role permission from the database.
	 * 
	 * @param rolePermission - a RolePermission object.
	 */
	public void deleteRolePermission ( RolePermission rolePermission );
	
	/**
	 * Deletes a role permission from the database based on the role name.
	 * 
	 * @param roleName - the role name.
	 */
	public void deleteRolePermissionByRoleName( String roleName );
	
	/**
	 * Clears the default role flag of the role permissions for the given collection ID.
	 * 
	 * @param collectionId - the collection ID.
	 */
	public void  updateDefaultRoleByCollectionId ( String collectionId );

	/**
	 * Lists the role permissions in the database.
	 * 
	 * @return list - a list of RolePermission objects.
	 */
	public List<RolePermission> listRolePermissions ();

	/**
	 * Lists the role permissions in the database.
	 * 
	 * @param offset - the starting index of the list of results to return.
	 * @param resultSize - the number of results to return.
	 * @return list - a list of RolePermission objects.
	 */
	public List<RolePermission> listRolePermissions ( Integer offset, Integer resultSize );
	
	/**
	 * Gets a list of role permissions in the database given the credential name.
     * @return list - a list of RolePermission objects.
	 */
	public List<RolePermission> getRolePermissionsByCredentialName ( String credentialName );
	
	/**
     * Gets a list of role permissions in the database given the credential name.
     * 
     * @return list - a list of RolePermission objects.
     */
    public List<RolePermission> getRolePermissionsByCredentialName ( String credentialName, Integer offset, Integer resultSize );

	
	/**
	 * Gets a list of role permissions in the database given a role name.
     *
	 * @return list - a list of RolePermission objects.
	 */
    public List<RolePermission> getRolePermissionsByRoleName (String roleName);
    
    /**
	 * Deletes the role permissions in the database for the given collection ID
	 * 
	 * @param lcid - the collection ID
	 */
    public void deleteRolePermissionByCollectionId(String lcid);

    /**
     * Gets a list of role permissions in the database given a collection ID.
     * 
     * @param lcid - the collection ID.
     * @return list - a list of RolePermission objects.
     */
    public List<RolePermission> getRolePermissionsByCollectionId(String lcid);
  
	
}
