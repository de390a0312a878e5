/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 * The real realm asks the library's sign-in web service; this one knows a single account, the
 * one of the settings (sys.username, sys.password), and calls no service.
 */
package com.selmevia.security.client.realm;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.web.client.RestTemplate;

/**
 * Signs in the settings' account, which holds role SuperAdmin and every permission. Any other
 * username fails with UnknownAccountException, a wrong password with
 * IncorrectCredentialsException.
 */
public class WebServiceClientRealm extends AuthorizingRealm {

    /**
     * The fields from restTemplate through authenticationCacheWebServiceURL are only stored by
     * their setters and never read in this stub, so setting a template, factory or URL changes
     * nothing; sign-in and roles here rest on authUsername and authPassword alone.
     */
    private RestTemplate restTemplate;
    private LunaSecurityHttpClientFactory httpClientFactory;
    private String authenticationWebServiceURL;
    private String authorizationWebServiceURL;
    private String userInfoWebServiceURL;
    private String sslCheckURL;
    private String authorizationCacheWebServiceURL;
    private String authenticationCacheWebServiceURL;
    private String authUsername;
    private String authPassword;

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        if (authUsername == null || !authUsername.equals(token.getPrincipal())) {
            throw new UnknownAccountException("Unknown account: " + token.getPrincipal());
        }
        return new SimpleAuthenticationInfo(authUsername, authPassword, getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        if (authUsername != null && authUsername.equals(getAvailablePrincipal(principals))) {
            info.addRole("SuperAdmin");
            info.addStringPermission("*");
        }
        return info;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public void setHttpClientFactory(LunaSecurityHttpClientFactory httpClientFactory) {
        this.httpClientFactory = httpClientFactory;
    }

    public void setAuthenticationWebServiceURL(String authenticationWebServiceURL) {
        this.authenticationWebServiceURL = authenticationWebServiceURL;
    }

    public void setAuthorizationWebServiceURL(String authorizationWebServiceURL) {
        this.authorizationWebServiceURL = authorizationWebServiceURL;
    }

    public void setUserInfoWebServiceURL(String userInfoWebServiceURL) {
        this.userInfoWebServiceURL = userInfoWebServiceURL;
    }

    public void setSslCheckURL(String sslCheckURL) {
        this.sslCheckURL = sslCheckURL;
    }

    public void setAuthorizationCacheWebServiceURL(String authorizationCacheWebServiceURL) {
        this.authorizationCacheWebServiceURL = authorizationCacheWebServiceURL;
    }

    public void setAuthenticationCacheWebServiceURL(String authenticationCacheWebServiceURL) {
        this.authenticationCacheWebServiceURL = authenticationCacheWebServiceURL;
    }

    public void setAuthUsername(String authUsername) {
        this.authUsername = authUsername;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }
}
