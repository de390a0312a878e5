/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.client;

import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * The request factory of the security RestTemplates.
 */
public class LunaClientHttpRequestFactory extends SimpleClientHttpRequestFactory {
}
