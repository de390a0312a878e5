package com.talrabex.webadmin.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One stored setting of the application, such as the media server's address.
 */
@Entity
@Table(name = "APPLICATION_CONFIGURATION")
public class ApplicationConfiguration {

    @Id
    private String attribute;
    private String attributeValue;

    public String getAttribute() {
        return attribute;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
