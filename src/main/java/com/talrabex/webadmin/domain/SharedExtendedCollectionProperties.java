package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The extended properties of a shared collection, keyed by its collection id.
 */
@Entity
@Table(name = "SHARED_EXTENDED_COLLECTION_PROPERTIES")
public class SharedExtendedCollectionProperties {

    @Id
    private String collectionId;
}
