/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.mgt;

import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;

/**
 * A web session manager that keeps the session id in its cookie only, never in URLs.
 */
public class CookieOnlyWebSessionManager extends DefaultWebSessionManager {

    public CookieOnlyWebSessionManager() {
        setSessionIdUrlRewritingEnabled(false);
    }
}
