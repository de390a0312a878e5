/*
 * Stand-in for the maker's core library (com.selmevia.insight.core), which no registry serves.
 */
package com.selmevia.insight.core.domain.iiif;

/**
 * Bound by the JAXB marshallers only.
 */
public class ChangePage {
}
