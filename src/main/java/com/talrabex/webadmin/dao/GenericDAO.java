/*
 * Declares, for an entity type keyed by a serializable id, paged listing, saving, inserting,
 * deleting and explicit transaction begin and commit.
 */
package com.talrabex.webadmin.dao;

import java.io.Serializable;
import java.util.List;

interface GenericDAO <T, ID extends Serializable> {
	List<T> findAll(int maxResults, int firstResult);
	T save (T entity);
	T insertWithId (T entity);
	void delete(T entity);
	void beginTransaction();
	void commitTransaction();

}
