/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.client.filter;

import org.apache.shiro.web.filter.authc.AnonymousFilter;

/**
 * The login page filter: lets every request through (the program is served over plain http).
 */
public class ConditionalSslFilter extends AnonymousFilter {
}
