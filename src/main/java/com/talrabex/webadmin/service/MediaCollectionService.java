package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.MediaCollection;

import java.util.List;

/**
 * Interface for services used to read and edit the collections.
 */
public interface MediaCollectionService {

	/**
	 * Lists the collections, shared ones included, in the order of their ids.
	 */
	public List<MediaCollection> listMediaCollections();

	/**
	 * Gets a collection by its id.
	 * @return the collection, or null when there is none
	 */
	public MediaCollection getMediaCollection(String id);

	public void editMediaCollection(MediaCollection mediaCollection);
}
