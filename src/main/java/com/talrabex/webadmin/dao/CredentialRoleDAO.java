/*
 * Declares credential-role queries: every role of one credential, and two paged, ordered lists,
 * the second also filtering by a credentials id and a role name.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.CredentialRole;

import java.util.List;

/**
 * Data access for CredentialRole rows; HibernateCredentialRoleDAO implements it.
 */
public interface CredentialRoleDAO extends GenericDAO<CredentialRole, Long> {
    List<CredentialRole> getCredentialRoles(int credentialId);
    List<CredentialRole> getCredentialRoleList(Integer firstResult, Integer maxResult, Long credRoleId, boolean isAscendingOrder);
    List<CredentialRole> getCredentialRoleList(Integer firstResult, Integer maxResult, Long credRoleId, Integer credentialsId, String roleName, boolean isAscendingOrder);
}
