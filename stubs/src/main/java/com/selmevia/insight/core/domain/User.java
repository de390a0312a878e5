/*
 * Stand-in for the maker's core library (com.selmevia.insight.core), which no registry serves.
 */
package com.selmevia.insight.core.domain;

/**
 * The signed-in user as the security manager describes it.
 */
public class User {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
