package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.Presentation;

import java.util.List;

/**
 * Data access for Presentation rows; HibernatePresentationDAO implements it.
 */
public interface PresentationDAO extends GenericDAO<Presentation, Long> {
    List<Presentation> getPresentationList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    Presentation getPresentation(Integer id);
}
