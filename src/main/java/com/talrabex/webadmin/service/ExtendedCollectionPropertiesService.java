package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.ExtendedCollectionProperties;

import java.util.List;

/**
 * Interface for services used to read and save the extended properties of collections.
 */
public interface ExtendedCollectionPropertiesService {

	public List<ExtendedCollectionProperties> listExtendedCollectionProperties();

	/**
	 * Creates the properties of a collection, or replaces those it has.
	 */
	public void addExtendedCollectionProperties(ExtendedCollectionProperties ecp);
}
