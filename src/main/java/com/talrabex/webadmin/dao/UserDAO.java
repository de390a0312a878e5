/*
 * Declares user queries beyond GenericDAO: paged lists limited to given ids, lookups by id, by
 * username or by prefix, and batch edits and deletes. batchUpdateUsers takes a cursor of the kind
 * getScrollableUserList returns, plus a User holding the new values.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.User;

import java.util.List;

import org.hibernate.ScrollableResults;

/**
 * Data access for User rows; HibernateUserDAO implements it.
 */
public interface UserDAO extends GenericDAO<User, Long> {
    List<User> getUserList(Integer firstResult, Integer maxResult, Integer[] userIds, boolean isAscendingOrder);
    ScrollableResults getScrollableUserList(Integer firstResult, Integer maxResult, Integer[] userIds, boolean isAscendingOrder);
    User getUser(Integer userId);
    User getUser(String username);
    List<User> findUsers(String prefix);
    void batchUpdateUsers(ScrollableResults users, User updatedUserProps);
    void batchDeleteUsers(Integer[] ids);
}
