/*
 * Provides user lookup, creation, deletion, listing and batch edits over the user DAO, with an LRU
 * cache of users keyed by id in front of it. Each database access takes the shared DBUtil lock,
 * opens a transaction on a DAO from DAOFactory and commits it. On any exception it calls
 * DBUtil.rollback and prints the stack trace instead of rethrowing, so callers get null, an empty
 * list or no effect. The getUser overloads check the cache before the database and cache what they
 * load; writes evict the affected ids, and add and batch edit then reload them.
 * setMaximumUserCache must be called before initialize for the new capacity to apply.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.dao.UserDAO;
import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.util.db.DBUtil;
import com.selmevia.insight.core.domain.cache.LRUCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.ScrollableResults;
import org.springframework.util.CollectionUtils;

/**
 * Implementation of the User Service backed by the user DAO and an LRU cache
 * of users.
 */
public class UserServiceImpl implements UserService {

	// max number of ids passed to a single batch query
	protected static final int	MAX_NUM_PARAMETER	= 2000;

	/**
	 * Read only by initialize; the cache built at construction uses the no-argument constructor,
	 * so this capacity applies only after initialize rebuilds the cache.
	 */
	protected int				maximumUserCache	= 5000;
	/**
	 * Maps Integer user ids to User objects; callers cast getAll to Collection or List of User.
	 */
	protected LRUCache			userCache			= new LRUCache();
	protected Log				log					= LogFactory.getLog(this.getClass());

	/**
	 * Rebuilds the user cache from all users in the database.
	 */
	public synchronized void initialize() {
		log.debug("Creating new user cache");
		// Set the cache size
		userCache = new LRUCache(maximumUserCache);
		// Populate the cache up to the limit
		Collection<User> allUsers = listUsers();
		// listUsers returns an empty list when the query fails, so in that case initialize leaves
		// an empty cache rather than throwing.
		if (!CollectionUtils.isEmpty(allUsers)) {
			for (User u : allUsers) {
				userCache.put(u.getId(), u);
			}
		}
		log.debug("Completed user cache: " + userCache.size());
	}

	/*
	 * Get a user by the index
	 */
	public User getUser(Integer id) {
		User user = (User) userCache.get(id);
		if (user == null) {
			try {
				// The lock is held only around the DAO transaction; the cache put below runs
				// outside it.
				synchronized (DBUtil.getLock()) {
					UserDAO userDao = DAOFactory.getFactory().getUserDAO();
					userDao.beginTransaction();
					user = userDao.getUser(id);
					userDao.commitTransaction();
				}
				if (user != null) {
					userCache.put(user.getId(), user);
				}
			} catch (Exception e) {
				// On failure user stays null, so callers cannot tell a missing user from a
				// database error.
				DBUtil.rollback();
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Overload that allows a lookup based more likely expected usage
	 */
	public User getUser(String username) {
		// Check cache
		Collection<User> users = (Collection<User>) userCache.getAll();
		// This is a linear scan over every cached user with a case-insensitive username match. The
		// database is queried only when no cached user matches.
		for(User u : users){
			if(u.getUsername().equalsIgnoreCase(username)) return u;
		}
		// Check database
		User user = null;
		try {
			synchronized (DBUtil.getLock()) {
				UserDAO userDao = DAOFactory.getFactory().getUserDAO();
				userDao.beginTransaction();
				user = userDao.getUser(username);
				userDao.commitTransaction();
			}
			if (user != null) {
				userCache.put(user.getId(), user);
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return user;
	}

	/*
	 * Add a new user to the system (non-Javadoc)
	 * 
	 * @see
	 * com.talrabex.webadmin.service.UserService#addUser(com.talrabex.webadmin.domain
	 * .User)
	 */
	public void addUser(User user) {
		try {
			synchronized (DBUtil.getLock()) {
				UserDAO userDao = DAOFactory.getFactory().getUserDAO();
				userDao.beginTransaction();
				userDao.save(user);
				userDao.commitTransaction();
			}
			// This assumes save filled in the id. Evicting it first ensures the username lookup
			// below misses the cache and caches the stored copy.
			if (user.getId() != null) {
				userCache.remove(user.getId());
			}
			getUser(user.getUsername()); // replace the user for the sake of cache
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	/*
	 * Delete a user from the system (non-Javadoc)
	 * 
	 * @see
	 * com.talrabex.webadmin.service.UserService#deleteUser(com.talrabex.webadmin.domain
	 * .User)
	 */
	public void deleteUser(User user) {
		try {
			synchronized (DBUtil.getLock()) {
				UserDAO userDao = DAOFactory.getFactory().getUserDAO();
				userDao.beginTransaction();
				userDao.delete(user);
				userDao.commitTransaction();
			}
			// Eviction runs only after a successful commit, so a failed delete leaves the cache
			// unchanged.
			userCache.remove(user.getId());
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
	}

	/*
	 * List all users within the system (non-Javadoc)
	 * 
	 * @see com.talrabex.webadmin.service.UserService#listUsers()
	 */
	public List<User> listUsers() {
		// initialize relies on this no-filter call to load the users it caches.
		return listUsers(null, null, null);
	}

	/*
	 * List up to resultSize users starting at offset, optionally limited to
	 * the given user ids (non-Javadoc)
	 * 
	 * @see
	 * com.talrabex.webadmin.service.UserService#listUsers(java.lang.Integer,java
	 * .lang.Integer, java.lang.Integer[])
	 */
	public List<User> listUsers(Integer offset, Integer resultSize, Integer[] userIds) {
		List<User> users = new ArrayList<User>();
		try {
			synchronized (DBUtil.getLock()) {
				UserDAO userDao = DAOFactory.getFactory().getUserDAO();
				userDao.beginTransaction();
				users = userDao.getUserList(offset, resultSize, userIds, true);
				userDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return users;
	}

	/*
	 * Find the users whose names start with the prefix (non-Javadoc)
	 * 
	 * @see com.talrabex.webadmin.service.UserService#findUsers(java.lang.String)
	 */
	public List<User> findUsers(String prefix) {
		// Unlike listUsers, this returns null rather than an empty list when the query fails.
		List<User> users = null;
		try {
			synchronized (DBUtil.getLock()) {
				UserDAO userDao = DAOFactory.getFactory().getUserDAO();
				userDao.beginTransaction();
				users = userDao.findUsers(prefix);
				userDao.commitTransaction();
			}
		} catch (Exception e) {
			DBUtil.rollback();
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * updatedUserProps carries both the target ids and the values handed to the DAO batch update.
	 * Ids are processed in chunks of at most MAX_NUM_PARAMETER, each in its own transaction.
	 */
	public void batchEditUsers(User updatedUserProps) {

		Integer[] ids = updatedUserProps.getIds();
		Collection<User> allUsers = (Collection<User>) userCache.getAll();

		int numUsers = 0;
		if (ids != null) {
			numUsers = ids.length;
		}
		// Example: 4500 ids give iterations 2 and chunks [0,2000), [2000,4000) and [4000,4500).
		// Fewer than 2000 ids give iterations 0 and one chunk covering all of them.
		int iterations = numUsers / MAX_NUM_PARAMETER;
		int beginIndex = 0;
		int endIndex = (iterations == 0) ? numUsers : MAX_NUM_PARAMETER;
		int count = 0;

		// The loop uses <=, so it runs iterations+1 times. With null ids it makes one pass that
		// does nothing.
		while (count <= iterations) {
			if (ids != null) {
				Integer[] chunkIds = (Integer[]) ArrayUtils.subarray(ids, beginIndex, endIndex);
				try {
					synchronized (DBUtil.getLock()) {
						UserDAO userDao = DAOFactory.getFactory().getUserDAO();
						userDao.beginTransaction();

						ScrollableResults results = userDao.getScrollableUserList(null, null, chunkIds, true);
						userDao.batchUpdateUsers(results, updatedUserProps);

						userDao.commitTransaction();
					}
					// remove cached users
					Iterator<User> iter = allUsers.iterator();
					while (iter.hasNext()) {
						User u = iter.next();
						for (Integer id : chunkIds) {
							if (Objects.equals(u.getId(), id)) {
								iter.remove();
								// Evicted ids are reloaded one by one through getUser after this
								// loop, so the cache holds the updated rows.
								userCache.remove(u.getId());
							}
						}
					}
					// reload the edited users into the cache
					for (Integer id : chunkIds)
						getUser(id);
				} catch (Exception e) {
					DBUtil.rollback();
					e.printStackTrace();
				}
			}
			count++;
			beginIndex = endIndex;
			// Every pass except the last ends at the next multiple of 2000, and the final pass
			// ends at numUsers.
			endIndex = (count < iterations) ? (MAX_NUM_PARAMETER * (count + 1)) : numUsers;
		}
	}

	public void batchDeleteUsers(Integer[] ids) {

		int numUsers = 0;
		if (ids != null) {
			numUsers = ids.length;
		}
		// This uses the same chunk arithmetic as batchEditUsers.
		int iterations = numUsers / MAX_NUM_PARAMETER;
		int beginIndex = 0;
		int endIndex = (iterations == 0) ? numUsers : MAX_NUM_PARAMETER;
		int count = 0;
		Collection<User> allUsers = (Collection<User>) userCache.getAll();

		while (count <= iterations) {
			if (ids != null) {
				Integer[] chunkIds = (Integer[]) ArrayUtils.subarray(ids, beginIndex, endIndex);
				try {
					synchronized (DBUtil.getLock()) {
						UserDAO userDao = DAOFactory.getFactory().getUserDAO();
						userDao.beginTransaction();
						userDao.batchDeleteUsers(chunkIds);
						userDao.commitTransaction();
					}
					// remove cached users
					Iterator<User> iter = allUsers.iterator();
					while (iter.hasNext()) {
						User u = iter.next();
						for (Integer id : chunkIds)
							if (u.getId().equals(id))
								userCache.remove(u.getId());
					}
				} catch (Exception e) {
					DBUtil.rollback();
					e.printStackTrace();
				}
			}
			count++;
			beginIndex = endIndex;
			endIndex = (count < iterations) ? (MAX_NUM_PARAMETER * (count + 1)) : numUsers;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<User> getSuperAdmins() {
		// Only cached users are examined, so a super admin absent from the cache is not returned.
		// The copy lets filtering remove entries without touching the cache's own collection.
		List<User> allCachedUsers = (List<User>) userCache.getAll();
		List<User> allUsers = new ArrayList<User>();
		allUsers.addAll(allCachedUsers);
		Iterator<User> i = allUsers.iterator();
		while (i.hasNext()) {
			User u = i.next();
			// A null superAdmin flag counts as false.
			if (u.getSuperAdmin() == null || !u.getSuperAdmin()) i.remove();
		}
		return allUsers;
	}

	/**
	 * The change takes effect only at the next initialize call.
	 */
	public void setMaximumUserCache(int maximumUserCache) {
		this.maximumUserCache = maximumUserCache;
	}

	/**
	 * Writes each cached username to standard output.
	 */
	private void printUserCache() {
		List<User> users = (List<User>) userCache.getAll();
		for (User u : users)
			System.out.println("Cached: " + u.getUsername());
	}

}
