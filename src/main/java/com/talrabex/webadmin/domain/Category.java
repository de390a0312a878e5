/*
 * Maps a CATEGORIES row: a generated id, a name, a parent category's id and a sort order, of which
 * only id and sort order have getters.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A category of collections; a top-level category has parentId 0.
 */
@Entity
@Table(name = "CATEGORIES")
public class Category {

    @Id
    @GeneratedValue
    private Integer id;
    private String category;
    private Integer parentId;
    private Integer sortOrder;

    public Integer getId() {
        return id;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }
}
