package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.User;

import java.util.List;

/**
 * Interface for services used to manage the users.
 */
public interface UserService {

	/**
	 * Rebuilds the user cache from the database.
	 */
	public void initialize();

	public User getUser(Integer id);

	/**
	 * Looks a user up by name, ignoring case.
	 */
	public User getUser(String username);

	/**
	 * Adds a user, or saves an existing one when its id is set.
	 */
	public void addUser(User user);

	public void deleteUser(User user);

	/**
	 * Lists every user but SYSTEM.
	 */
	public List<User> listUsers();

	public List<User> listUsers(Integer offset, Integer resultSize, Integer[] userIds);

	/**
	 * Lists the users whose names start with the prefix, or null when none does.
	 */
	public List<User> findUsers(String prefix);

	/**
	 * Copies the set properties of updatedUserProps onto each user of its ids.
	 */
	public void batchEditUsers(User updatedUserProps);

	public void batchDeleteUsers(Integer[] ids);

	/**
	 * Lists the super admins among the cached users.
	 */
	public List<User> getSuperAdmins();
}
