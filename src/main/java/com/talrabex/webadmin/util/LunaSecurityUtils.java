package com.talrabex.webadmin.util;

import com.talrabex.webadmin.domain.User;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.realm.Realm;

/**
 * Clears what the security manager's realms have cached, so that a change to users, credentials
 * or roles takes effect at once.
 */
public class LunaSecurityUtils {

    /**
     * Empties every realm's authorization cache.
     */
    public static void clearAllCachedAuthorizationInfo() {
        for (Realm realm : ((RealmSecurityManager) SecurityUtils.getSecurityManager()).getRealms()) {
            if (realm instanceof AuthorizingRealm) {
                Cache<Object, ?> cache = ((AuthorizingRealm) realm).getAuthorizationCache();
                if (cache != null) {
                    cache.clear();
                }
            }
        }
    }

    /**
     * Removes the user's sign-in from every realm's authentication cache.
     */
    public static void clearCachedAuthenticationInfo(User user) {
        for (Realm realm : ((RealmSecurityManager) SecurityUtils.getSecurityManager()).getRealms()) {
            if (realm instanceof AuthorizingRealm) {
                Cache<Object, ?> cache = ((AuthorizingRealm) realm).getAuthenticationCache();
                if (cache != null && user.getUsername() != null) {
                    cache.remove(user.getUsername());
                }
            }
        }
    }
}
