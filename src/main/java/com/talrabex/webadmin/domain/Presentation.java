/*
 * Maps a PRESENTATIONS row by its generated Integer id alone; no other column or accessor is
 * declared.
 */
package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A presentation of the library.
 */
@Entity
@Table(name = "PRESENTATIONS")
public class Presentation {

    @Id
    @GeneratedValue
    private Integer id;
}
