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
	 * @param lrcm
	 */
	public void addCredentialCollectionMap(CredentialCollectionMap lrcm);
	
	/**
	 * Retrieves a credential collection map
	 * @param LcredentialsId the ID of the credential
	 * @param lcollectionNodeId the ID of the collection
	 * @return the credential collection map, or null if none was found
	 */
	public CredentialCollectionMap getCredentialCollectionMap(Integer LcredentialsId, String lcollectionNodeId);
	
	/**
	 * Deletes a credential collection map
	 * @param lrcm
	 */
	public void deleteCredentialCollectionMap(CredentialCollectionMap lrcm);
	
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
