/*
 * Declares the paged read operations over RolePermission records, on top of the generic
 * persistence inherited from GenericDAO with Long keys. Each query takes a first-result offset, a
 * maximum result count and an ascending-order flag.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.RolePermission;

import java.util.List;

public interface RolePermissionDAO extends GenericDAO<RolePermission, Long>
{
    public List<RolePermission> getRolePermissionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder);
    public List<RolePermission> getRolePermissionList(Integer firstResult, Integer maxResult, boolean isAscendingOrder, String roleName);
    public List<RolePermission> getRolePermissionByRoleName(Integer firstResult, Integer maxResult, boolean isAscendingOrder, String roleName);
    /**
     * Unlike its siblings, this method takes the name filter before the order flag, so callers
     * must not swap these arguments.
     */
    public List<RolePermission> getCredentialPermissionList(Integer firstResult, Integer maxResult, String credentialName, boolean isAscendingOrder);
    public List<RolePermission> getRolePermissionByCollectionId(Integer firstResult, Integer maxResult, boolean isAscendingOrder, String collectionId);
}
