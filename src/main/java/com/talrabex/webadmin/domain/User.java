/*
 * Maps a USERS row and also serves as the user element of the web services' XML. Every stored
 * field has a getter and a setter, and the id is generated on insert. ids and
 * credentialDisplayName are both @Transient and @XmlTransient, so they live only in memory.
 * username carries @NotBlank, so validation rejects a user whose name is null, empty or only
 * whitespace.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.validator.constraints.NotBlank;

/**
 * A user of the library. The password is stored as its digest. ids and credentialDisplayName are
 * form and screen values only, never stored nor sent. Hibernate and JAXB both read the fields, so
 * the two superAdmin getters do not meet.
 */
@Entity
@Table(name = "USERS")
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class User {

    @Id
    @GeneratedValue
    private Integer id;

    /**
     * Checked wherever Hibernate Validator runs on this object; null, empty or all-blank names
     * fail.
     */
    @NotBlank
    private String username;
    private String password;
    /**
     * Id of the user's credential; boxed, so null when none is stored.
     */
    private Integer credentialsId;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Boxed Boolean: null, true and false are three states, and getEnabled returns null unchanged.
     */
    private Boolean enabled;
    /**
     * getSuperAdmin returns the stored value, null included; callers needing a plain boolean
     * should use isSuperAdmin.
     */
    private Boolean superAdmin;
    private String authenticatorType;
    /**
     * Per-user defaults; each is boxed, so null means no value stored. defaultGroupId and
     * defaultPresentationId are Integers, the id type of MediaGroup and Presentation.
     */
    private Integer defaultPageSize;
    private Integer defaultThumbnailSize;
    private Integer defaultGroupId;
    private Integer defaultPresentationId;
    private Boolean minimalClientSide;
    private Boolean domainAuthenticationRequired;
    /**
     * A String, unlike the Boolean flags above, so it holds whatever text the column stores.
     */
    private String displayHelpfulTips;

    /**
     * Carries user ids with the form, of the Integer[] type that UserDAO's list and batch methods
     * take; never stored and never written to XML.
     */
    @Transient
    @XmlTransient
    private Integer[] ids;
    /**
     * Null on every loaded user until a caller sets it.
     */
    @Transient
    @XmlTransient
    private String credentialDisplayName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getCredentialsId() {
        return credentialsId;
    }

    public void setCredentialsId(Integer credentialsId) {
        this.credentialsId = credentialsId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getSuperAdmin() {
        return superAdmin;
    }

    /**
     * The flag with null read as false.
     */
    public boolean isSuperAdmin() {
        // superAdmin is unboxed only after the null check, so a null flag gives false instead of a
        // NullPointerException.
        return superAdmin != null && superAdmin;
    }

    public void setSuperAdmin(Boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public String getAuthenticatorType() {
        return authenticatorType;
    }

    public void setAuthenticatorType(String authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public Integer getDefaultPageSize() {
        return defaultPageSize;
    }

    public void setDefaultPageSize(Integer defaultPageSize) {
        this.defaultPageSize = defaultPageSize;
    }

    public Integer getDefaultThumbnailSize() {
        return defaultThumbnailSize;
    }

    public void setDefaultThumbnailSize(Integer defaultThumbnailSize) {
        this.defaultThumbnailSize = defaultThumbnailSize;
    }

    public Integer getDefaultGroupId() {
        return defaultGroupId;
    }

    public void setDefaultGroupId(Integer defaultGroupId) {
        this.defaultGroupId = defaultGroupId;
    }

    public Integer getDefaultPresentationId() {
        return defaultPresentationId;
    }

    public void setDefaultPresentationId(Integer defaultPresentationId) {
        this.defaultPresentationId = defaultPresentationId;
    }

    public Boolean getMinimalClientSide() {
        return minimalClientSide;
    }

    public void setMinimalClientSide(Boolean minimalClientSide) {
        this.minimalClientSide = minimalClientSide;
    }

    public Boolean getDomainAuthenticationRequired() {
        return domainAuthenticationRequired;
    }

    public void setDomainAuthenticationRequired(Boolean domainAuthenticationRequired) {
        this.domainAuthenticationRequired = domainAuthenticationRequired;
    }

    public String getDisplayHelpfulTips() {
        return displayHelpfulTips;
    }

    public void setDisplayHelpfulTips(String displayHelpfulTips) {
        this.displayHelpfulTips = displayHelpfulTips;
    }

    /**
     * Returns the array itself, not a copy, so a caller's changes reach this user.
     */
    public Integer[] getIds() {
        return ids;
    }

    public void setIds(Integer[] ids) {
        this.ids = ids;
    }

    public String getCredentialDisplayName() {
        return credentialDisplayName;
    }

    public void setCredentialDisplayName(String credentialDisplayName) {
        this.credentialDisplayName = credentialDisplayName;
    }
}
