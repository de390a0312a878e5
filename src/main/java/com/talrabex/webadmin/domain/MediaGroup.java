package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A group of media that a collection may open in by default.
 */
@Entity
@Table(name = "MEDIA_GROUPS")
public class MediaGroup {

    @Id
    @GeneratedValue
    private Integer id;
    private String displayName;

    public Integer getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
