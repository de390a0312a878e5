package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.MediaGroup;

import java.util.List;

/**
 * Data access for MediaGroup rows; HibernateMediaGroupDAO implements it.
 */
public interface MediaGroupDAO extends GenericDAO<MediaGroup, Long> {
    List<MediaGroup> getMediaGroupList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    MediaGroup getMediaGroup(Integer id);
}
