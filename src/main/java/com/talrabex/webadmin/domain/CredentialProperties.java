/*
 * Holds one credential's id, name and eight permission flags as plain values, with no table
 * mapping. The id is fixed at construction, while the name and every flag have setters, so a form
 * can fill the object step by step.
 */
package com.talrabex.webadmin.domain;

/**
 * The permissions of a credential as the ticked boxes of its settings form.
 */
public class CredentialProperties {

    /**
     * The only field without a setter, so an instance stays bound to the credential it was built
     * for.
     */
    private int credentialId;
    private String credentialName;
    private boolean collectionCreate;
    private boolean collectionDelete;
    private boolean collectionEdit;
    private boolean templateCreate;
    private boolean templateDelete;
    private boolean templateEdit;
    private boolean publisherAccessAllowed;
    private boolean lunaAdministrator;

    /**
     * Sets only the id; the name stays null and every flag false until its setter is called.
     */
    public CredentialProperties(int credentialId) {
        this.credentialId = credentialId;
    }

    public int getCredentialId() {
        return credentialId;
    }

    public String getCredentialName() {
        return credentialName;
    }

    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    /**
     * Named get, not is; JavaBeans accept either for a boolean, so the property is still read as
     * collectionCreate, and likewise for the other seven flags.
     */
    public boolean getCollectionCreate() {
        return collectionCreate;
    }

    public void setCollectionCreate(boolean collectionCreate) {
        this.collectionCreate = collectionCreate;
    }

    public boolean getCollectionDelete() {
        return collectionDelete;
    }

    public void setCollectionDelete(boolean collectionDelete) {
        this.collectionDelete = collectionDelete;
    }

    public boolean getCollectionEdit() {
        return collectionEdit;
    }

    public void setCollectionEdit(boolean collectionEdit) {
        this.collectionEdit = collectionEdit;
    }

    public boolean getTemplateCreate() {
        return templateCreate;
    }

    public void setTemplateCreate(boolean templateCreate) {
        this.templateCreate = templateCreate;
    }

    public boolean getTemplateDelete() {
        return templateDelete;
    }

    public void setTemplateDelete(boolean templateDelete) {
        this.templateDelete = templateDelete;
    }

    public boolean getTemplateEdit() {
        return templateEdit;
    }

    public void setTemplateEdit(boolean templateEdit) {
        this.templateEdit = templateEdit;
    }

    public boolean getPublisherAccessAllowed() {
        return publisherAccessAllowed;
    }

    public void setPublisherAccessAllowed(boolean publisherAccessAllowed) {
        this.publisherAccessAllowed = publisherAccessAllowed;
    }

    public boolean getLunaAdministrator() {
        return lunaAdministrator;
    }

    public void setLunaAdministrator(boolean lunaAdministrator) {
        this.lunaAdministrator = lunaAdministrator;
    }
}
