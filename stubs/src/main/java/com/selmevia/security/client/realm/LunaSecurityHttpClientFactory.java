/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.client.realm;

import java.util.List;

import org.springframework.http.converter.HttpMessageConverter;

/**
 * Holds the message converters a realm's web service client uses.
 */
public class LunaSecurityHttpClientFactory {

    private List<HttpMessageConverter<?>> messageConverters;

    public void setMessageConverters(List<HttpMessageConverter<?>> messageConverters) {
        this.messageConverters = messageConverters;
    }
}
