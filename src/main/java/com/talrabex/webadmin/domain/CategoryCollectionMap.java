/*
 * Maps a CATEGORY_COLLECTION_MAPS row linking a category id to a collection's string id, with a
 * sequence number; no accessors are declared.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The place of a collection in a category.
 */
@Entity
@Table(name = "CATEGORY_COLLECTION_MAPS")
public class CategoryCollectionMap {

    @Id
    @GeneratedValue
    private Integer id;
    private Integer categoryId;
    private String collectionId;
    private Integer collectionSequence;
}
