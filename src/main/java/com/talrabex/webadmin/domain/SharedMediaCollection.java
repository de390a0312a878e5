package com.talrabex.webadmin.domain;

import javax.persistence.Entity;

/**
 * A collection shared from another library; stored beside the library's own collections.
 */
@Entity
public class SharedMediaCollection extends MediaCollection {
}
