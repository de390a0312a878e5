/*
 * Stand-in for the maker's core library (com.selmevia.insight.core), which no registry serves.
 */
package com.selmevia.insight.core.domain;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A collection shared from another library.
 */
@XmlRootElement(name = "sharedMediaCollection")
public class SharedMediaCollection extends MediaCollection {
}
