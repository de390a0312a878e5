package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.Credential;

import java.util.List;

/**
 * Interface for services used to manage the credentials.
 */
public interface CredentialService {

	/**
	 * Adds a credential, or saves an existing one when its id is set.
	 */
	public void addCredential(Credential credential);

	public void deleteCredential(Credential credential);

	/**
	 * Gets a credential by its id.
	 * @return the credential, or null when there is none
	 */
	public Credential getCredential(int id);

	/**
	 * Gets a credential by its name.
	 * @return the credential, or null when there is none
	 */
	public Credential getCredentialByName(String name);

	/**
	 * Lists the credentials in the order of their ids.
	 */
	public List<Credential> listCredentials();
}
