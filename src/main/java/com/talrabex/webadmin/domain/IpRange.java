package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An IP address range of the library.
 */
@Entity
@Table(name = "IP_RANGES")
public class IpRange {

    @Id
    @GeneratedValue
    private Integer id;
}
