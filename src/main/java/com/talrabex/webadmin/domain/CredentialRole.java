package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A role held by a credential. A role scoped to a collection is named "collectionId:role"; the
 * credential's own role carries the credential's name. role, collectionId and collectionName are
 * read from the name, never stored.
 */
@Entity
@Table(name = "CREDENTIAL_ROLES")
public class CredentialRole {

    @Id
    @GeneratedValue
    private Integer id;
    private Integer credentialsId;
    private String roleName;

    @Transient
    private String role;
    @Transient
    private String collectionId;
    @Transient
    private String collectionName;

    public CredentialRole() {
    }

    public CredentialRole(Integer credentialsId, String roleName) {
        this.credentialsId = credentialsId;
        this.roleName = roleName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCredentialsId() {
        return credentialsId;
    }

    public void setCredentialsId(Integer credentialsId) {
        this.credentialsId = credentialsId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * The collection id set for the screens, else the part of the role name before its ':'.
     */
    public String getCollectionId() {
        if (collectionId == null && roleName != null && roleName.contains(":")) {
            return roleName.substring(0, roleName.indexOf(':'));
        }
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
