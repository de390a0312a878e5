/*
 * Declares credential-to-collection mapping queries: one mapping found by Integer credential id
 * and String collection id, and a paged, ordered list for one credential id.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.CredentialCollectionMap;

import java.util.List;

/**
 * Data access for CredentialCollectionMap rows; HibernateCredentialCollectionMapDAO implements it.
 */
public interface CredentialCollectionMapDAO extends GenericDAO<CredentialCollectionMap, Long> {
    CredentialCollectionMap getCredentialCollectionMap(Integer credentialId, String collectionId);
    List<CredentialCollectionMap> getCredentialCollectionMapList(Integer firstResult, Integer maxResult, Integer credentialId, boolean isAscendingOrder);
}
