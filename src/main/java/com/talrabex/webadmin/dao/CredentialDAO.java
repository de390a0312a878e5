/*
 * Declares credential lookups by int id or by name, and a paged, ordered list filtered by a Long
 * user id, beside the generic operations.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.Credential;

import java.util.List;

/**
 * Data access for Credential rows; HibernateCredentialDAO implements it.
 */
public interface CredentialDAO extends GenericDAO<Credential, Long> {
    Credential getCredential(int id);
    Credential getCredentialByName(String name);
    List<Credential> getCredentialList(Integer firstResult, Integer maxResult, Long userId, boolean isAscendingOrder);
}
