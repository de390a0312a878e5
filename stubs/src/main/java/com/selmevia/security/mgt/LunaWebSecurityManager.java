/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.mgt;

import com.selmevia.insight.core.domain.User;

import org.apache.shiro.web.mgt.DefaultWebSecurityManager;

/**
 * The web security manager, which also describes a signed-in user.
 */
public class LunaWebSecurityManager extends DefaultWebSecurityManager {

    public User getUser(String username) {
        User user = new User();
        user.setUsername(username);
        return user;
    }
}
