package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.CredentialRole;

import java.util.List;

/**
 * Interface for services used to make updates to the CredentialRoles tables.
 *
 */
public interface CredentialRoleService {

	/**
	 * Adds a credential role to the database.
	 * 
	 * @param credentialRole - a CredentialRole object.
	 */
	public void addCredentialRole ( CredentialRole credentialRole );

	/**
	 * Adds a list of credential roles to the database.
	 * 
	 * @param credentialRoleList - a list of CredentialRole objects.
	 */
	public void addAllCredentialRoles ( List<CredentialRole> credentialRoleList );
	
	/**
	 * Gets a list of credential roles from the database based on a credential id.
	 * @param id the credential id
	 * @return a list of CredentialRole objects, or null on failure
	 */
	public List<CredentialRole> getCredentialRoles(int id);

	/**
	 * Deletes a credential role from the database.
	 * 
	 * @param credentialRole - a CredentialRole object.
	 */
	public void deleteCredentialRole ( CredentialRole credentialRole );

	/**
	 * Deletes the credential roles from the database
	 * based on the credentials id.
	 * 
	 * @param id - the credential id.
	 */
	public void deleteCredentialRolesByCredentialId ( int id );

	/**
	 * Lists the credential roles in the database.
	 * 
	 * @return list - a list of CredentialRole objects.
	 */
	public List<CredentialRole> listCredentialRoles ();

	/**
	 * Lists the credential roles in the database.
	 * 
	 * @param offset - the starting index of the list of results to return.
	 * @param resultSize - the number of results to return.
	 * @return list - a list of CredentialRole objects.
	 */
	public List<CredentialRole> listCredentialRoles ( Integer offset, Integer resultSize );
	
	/**
	 * Deletes credential roles from the database by role
	 * based on the role name.
	 * 
	 * @param roleName - the role's name.
	 */
	public void deleteCredentialRolesByRoleName ( String roleName );
	
	/**
     * Retrieves a credential role from the database by
     * the credential ID and the role name.
     * 
     */
    public CredentialRole getCredentialRole ( Integer credentialsId, String roleName );
    
    /**
     * Retrieves a list of credential roles from the database based 
     * on role name.
     * @param roleName - the role name.
     */
    public List<CredentialRole> getCredentialRolesByRoleName(String roleName);
	
}
