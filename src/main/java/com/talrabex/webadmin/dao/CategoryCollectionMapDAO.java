/*
 * Declares queries for category-to-collection mappings keyed by an Integer category id and a
 * String collection id, beside the generic DAO operations.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.CategoryCollectionMap;

import java.util.List;

/**
 * Data access for CategoryCollectionMap rows; HibernateCategoryCollectionMapDAO implements it.
 */
public interface CategoryCollectionMapDAO extends GenericDAO<CategoryCollectionMap, Long> {
    CategoryCollectionMap getCategoryCollectionMap(Integer categoryId, String collectionId);
    List<CategoryCollectionMap> getCategoryCollectionMapList(Integer categoryId);
    /**
     * Overload of the list above for one category, adding paging bounds and an order flag.
     */
    List<CategoryCollectionMap> getCategoryCollectionMapList(Integer firstResult, Integer maxResult, Integer categoryId, boolean isAscendingOrder);
}
