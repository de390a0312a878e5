/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security.client.filter;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;

/**
 * local[PERM]: lets a request from this machine through, carrying the service token in its
 * "token" parameter when one is set; any other request needs a subject holding PERM.
 */
public class LocalAnonymousFilter extends PermissionsAuthorizationFilter {

    private String serviceUsername;
    private String serviceToken;

    @Override
    public boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue)
            throws IOException {
        try {
            if (InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress()
                    && (StringUtils.isEmpty(serviceToken) || serviceToken.equals(request.getParameter("token")))) {
                return true;
            }
        } catch (Exception e) {
            // not an address: treated as a remote request
        }
        return super.isAccessAllowed(request, response, mappedValue);
    }

    public void setServiceUsername(String serviceUsername) {
        this.serviceUsername = serviceUsername;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }
}
