/*
 * Wraps a list of User for JAXB as the userList root element. The no-argument constructor JAXB
 * needs starts with an empty ArrayList; the other keeps the given list itself.
 */
package com.talrabex.webadmin.domain;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A list of users as the web services return it.
 */
@XmlRootElement(name = "userList")
public class UserList {

    private List<User> users = new ArrayList<User>();

    public UserList() {
    }

    public UserList(List<User> users) {
        this.users = users;
    }

    /**
     * Each User becomes a user element directly under userList.
     */
    @XmlElement(name = "user")
    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
