/*
 * Stand-in for the maker's security library (com.selmevia.security), which no registry serves.
 */
package com.selmevia.security;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * A username and password token that carries the client's IP address as its host.
 */
public class IpAddressUsernamePasswordToken extends UsernamePasswordToken {

    public IpAddressUsernamePasswordToken(String username, String password) {
        super(username, password);
    }

    public void setIpAddress(String ipAddress) {
        setHost(ipAddress);
    }
}
