package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.CredentialCollectionMap;
import com.talrabex.webadmin.domain.RoleProperties;

import java.util.List;

/**
 * Interface used to manage Credentials Collection Maps.
 *
 */
public interface CredentialCollectionMapService {

	// public methods
	
	/**
	 * Adds a credential collection map.
	 * @param credentialCollectionMap
	 */
	public void addCredentialCollectionMap(CredentialCollectionMap credentialCollectionMap);
	
	/**
	 * Retrieves a credential collection map
	 * @param credentialsId the ID of the credential
	 * @param collectionId the ID of the collection
	 * @return the credential collection map, or null if none was found
	 */
	public CredentialCollectionMap getCredentialCollectionMap(Integer credentialsId, String collectionId);
	
	/**
	 * Deletes a credential collection map
	 * @param credentialCollectionMap
	 */
	public void deleteCredentialCollectionMap(CredentialCollectionMap credentialCollectionMap);
	
	/**
	 * Lists al the credential collection maps
	 * @return a List of credential collection maps
	 */
	public List<CredentialCollectionMap> listCredentialCollectionMaps();
	
	/**
	 * Lists al the credential collection maps
	 * @return a List of credential collection maps
	 */
	public List<CredentialCollectionMap> listCredentialCollectionMaps(Integer offset, Integer resultSize);
	
	/**
     * Updates credential collection maps
     */
    public void updateCredentialCollectionMap(Integer credentialsId, String collectionId, RoleProperties rp);
	
	
	
	
}
