/*
 * Maps a MEDIA_COLLECTIONS row keyed by an assigned string id, with a name, a type and a sort
 * order, all readable and writable. SharedMediaCollection extends it as a second entity.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A collection of the library, keyed by its lcid (such as "MEDIA~4~5").
 */
@Entity
@Table(name = "MEDIA_COLLECTIONS")
public class MediaCollection {

    /**
     * Not generated: setId must supply the lcid before a new collection is saved.
     */
    @Id
    private String id;
    private String collectionName;
    private String collectionType;
    /**
     * Boxed, so null when no order is stored.
     */
    private Integer sortOrder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public String getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(String collectionType) {
        this.collectionType = collectionType;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }
}
