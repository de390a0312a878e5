/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security;

/**
 * Bound by the JAXB marshallers only.
 */
public class LunaAuthenticationInfo {
}
