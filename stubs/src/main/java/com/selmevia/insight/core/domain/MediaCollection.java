/*
 * Stand-in for the maker's core library (com.selmevia.insight.core), which no registry serves.
 */
package com.selmevia.insight.core.domain;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A collection as another program of the library posts it: id is the collection's lcid.
 */
@XmlRootElement(name = "mediaCollection")
public class MediaCollection {

    private String id;
    private String collectionId;
    private String collectionName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectionId() {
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
