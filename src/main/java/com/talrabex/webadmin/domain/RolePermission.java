package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One permission held by a role. A role's collection permissions end in ":collectionId"; a
 * credential's own permissions are held by a role with the credential's name.
 */
@Entity
@Table(name = "ROLE_PERMISSIONS")
public class RolePermission {

    @Id
    @GeneratedValue
    private Integer id;
    private String roleName;
    private String permission;
    private Boolean defaultRole;

    public Integer getId() {
        return id;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public Boolean isDefaultRole() {
        return defaultRole;
    }

    public void setDefaultRole(Boolean defaultRole) {
        this.defaultRole = defaultRole;
    }
}
