/*
 * Declares lookups of shared collections' extended properties beyond GenericDAO: a paged list in
 * ascending or descending order, and one row fetched by its string collection id.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.SharedExtendedCollectionProperties;

import java.util.List;

/**
 * Data access for SharedExtendedCollectionProperties rows; HibernateSharedExtendedCollectionPropertiesDAO implements it.
 */
public interface SharedExtendedCollectionPropertiesDAO extends GenericDAO<SharedExtendedCollectionProperties, Long> {
    List<SharedExtendedCollectionProperties> getSharedExtendedCollectionPropertiesList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    /**
     * The argument is the string id that keys the entity, not a generated number.
     */
    SharedExtendedCollectionProperties getSharedExtendedCollectionProperties(String collectionId);
}
