package com.talrabex.webadmin.service;

/**
 * Created by the application configuration; no screen of this program calls it yet.
 */
public class SharedExtendedCollectionPropertiesServiceImpl {
}
