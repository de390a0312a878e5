/*
 * Maps a CREDENTIAL_COLLECTION_MAPS row tying a credential id to a collection's string id, with
 * two int resolution limits and an annotation flag. The two ids are set only by the two-argument
 * constructor and have no setters, so afterwards only the limits and the flag change. The
 * no-argument constructor serves JPA, which needs one to build entities.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * What a credential may do in one collection: the largest viewable and exportable resolutions and
 * whether collection annotations are on.
 */
@Entity
@Table(name = "CREDENTIAL_COLLECTION_MAPS")
public class CredentialCollectionMap {

    @Id
    @GeneratedValue
    private Integer id;
    private Integer credentialId;
    private String collectionId;
    private int maxResolution;
    private int maxExportResolution;
    private boolean annotationEnabled;

    public CredentialCollectionMap() {
    }

    /**
     * Leaves both resolutions at 0 and annotationEnabled false until their setters are called.
     */
    public CredentialCollectionMap(Integer credentialId, String collectionId) {
        this.credentialId = credentialId;
        this.collectionId = collectionId;
    }

    public Integer getCredentialId() {
        return credentialId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public int getMaxResolution() {
        return maxResolution;
    }

    public void setMaxResolution(int maxResolution) {
        this.maxResolution = maxResolution;
    }

    public int getMaxExportResolution() {
        return maxExportResolution;
    }

    public void setMaxExportResolution(int maxExportResolution) {
        this.maxExportResolution = maxExportResolution;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.annotationEnabled = annotationEnabled;
    }
}
