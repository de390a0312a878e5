/*
 * Declares collection lookups beyond GenericDAO: paged lists, in ascending or descending order, of
 * collections and of shared collections, and one collection fetched by its string id.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.MediaCollection;

import java.util.List;

/**
 * Data access for MediaCollection rows; HibernateMediaCollectionDAO implements it.
 */
public interface MediaCollectionDAO extends GenericDAO<MediaCollection, Long> {
    List<MediaCollection> getMediaCollectionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    List<MediaCollection> getSharedMediaCollectionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    MediaCollection getMediaCollection(String id);
}
