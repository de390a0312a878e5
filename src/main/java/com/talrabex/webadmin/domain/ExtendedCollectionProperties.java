/*
 * Maps an EXTENDED_COLLECTION_PROPERTIES row keyed by a collection's string id, which is assigned,
 * not generated, so setCollectionId must be called before a new row is saved. It holds an
 * introduction text, two graphic URLs, a default flag and a default group id. collectionName is
 * @Transient: JPA neither reads nor writes it, so it is null on a loaded row until set.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * The extended properties of one collection, keyed by its collection id. collectionName is shown
 * on the screen only.
 */
@Entity
@Table(name = "EXTENDED_COLLECTION_PROPERTIES")
public class ExtendedCollectionProperties {

    @Id
    private String collectionId;
    private String introductionText;
    private String homeGraphicUrl;
    private String headerGraphicUrl;
    /**
     * Boxed, so a row may hold null as well as true or false; check for null before unboxing.
     */
    private Boolean useAsDefault;
    /**
     * Boxed like useAsDefault, so it is null when the column holds no group id.
     */
    private Integer defaultGroupId;

    @Transient
    private String collectionName;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getIntroductionText() {
        return introductionText;
    }

    public void setIntroductionText(String introductionText) {
        this.introductionText = introductionText;
    }

    public String getHomeGraphicUrl() {
        return homeGraphicUrl;
    }

    public void setHomeGraphicUrl(String homeGraphicUrl) {
        this.homeGraphicUrl = homeGraphicUrl;
    }

    public String getHeaderGraphicUrl() {
        return headerGraphicUrl;
    }

    public void setHeaderGraphicUrl(String headerGraphicUrl) {
        this.headerGraphicUrl = headerGraphicUrl;
    }

    public Boolean getUseAsDefault() {
        return useAsDefault;
    }

    public void setUseAsDefault(Boolean useAsDefault) {
        this.useAsDefault = useAsDefault;
    }

    public Integer getDefaultGroupId() {
        return defaultGroupId;
    }

    public void setDefaultGroupId(Integer defaultGroupId) {
        this.defaultGroupId = defaultGroupId;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
