/*
 * Declares access to extended collection properties: a paged, ordered list and a lookup of one
 * record by its String collection id, beside the Long-keyed generic operations.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.ExtendedCollectionProperties;

import java.util.List;

/**
 * Data access for ExtendedCollectionProperties rows; HibernateExtendedCollectionPropertiesDAO implements it.
 */
public interface ExtendedCollectionPropertiesDAO extends GenericDAO<ExtendedCollectionProperties, Long> {
    List<ExtendedCollectionProperties> getExtendedCollectionPropertiesList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    ExtendedCollectionProperties getExtendedCollectionProperties(String collectionId);
}
