/*
 * Declares application configuration access on top of the Long-keyed generic DAO operations: a
 * paged, ordered list and a single lookup by attribute string.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.ApplicationConfiguration;

import java.util.List;

/**
 * Data access for ApplicationConfiguration rows; HibernateApplicationConfigurationDAO implements it.
 */
public interface ApplicationConfigurationDAO extends GenericDAO<ApplicationConfiguration, Long> {
    /**
     * The paging bounds are boxed Integers, so callers can pass null.
     */
    List<ApplicationConfiguration> getApplicationConfigurationList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    ApplicationConfiguration getApplicationConfiguration(String attribute);
}
