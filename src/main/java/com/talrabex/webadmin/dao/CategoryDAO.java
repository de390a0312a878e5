/*
 * Declares category lookups by Integer id or by name, a paged listing, maximum id and sort-order
 * queries, and child lookups by parent id, beside the Long-keyed generic operations.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.Category;

import java.util.List;

/**
 * Data access for Category rows; HibernateCategoryDAO implements it.
 */
public interface CategoryDAO extends GenericDAO<Category, Long> {
    List<Category> getCategoryList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    Category getCategory(Integer id);
    Category getCategory(String name);
    Integer getMaxId();
    Integer getMaxSortOrder(int parentId);
    List<Category> getSubCategories(int parentId);
}
