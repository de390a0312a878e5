package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.IpRange;

import java.util.List;

/**
 * Data access for IpRange rows; HibernateIpRangeDAO implements it.
 */
public interface IpRangeDAO extends GenericDAO<IpRange, Long> {
    List<IpRange> getIpRangeList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    IpRange getIpRange(Integer id);
}
