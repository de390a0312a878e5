/*
 * Reads, bulk-updates and bulk-deletes User rows through the current DBUtil session. Both list
 * queries leave out the user named SYSTEM and cap each id IN list at MAX_NUM_PARAMETER values.
 * getUserList runs one query per chunk of ids and merges the results, while getScrollableUserList
 * keeps only the first chunk and returns a forward-only cursor. batchUpdateUsers walks such a
 * cursor, copies each non-null property of a template User onto every row, and flushes every 20
 * rows. The single-user lookups and findUsers do not exclude SYSTEM.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.util.db.DBUtil;
import com.selmevia.security.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.hibernate.CacheMode;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class HibernateUserDAO extends HibernateDAO<User, Long> implements UserDAO {
   protected final Log logger = LogFactory.getLog(getClass());

   protected static final int MAX_NUM_PARAMETER = 2000;
   protected static final String SYSTEM_USERNAME = "SYSTEM";

   public HibernateUserDAO() {
      super(User.class);
   }


   @Override
   public List<User> getUserList(Integer firstResult, Integer maxResult, Integer[] userIds,
         boolean isAscendingOrder) {
      logger.debug("getUserList(...)");

      List<User> userList = new ArrayList<User>();
      Session session = null;

      session = DBUtil.getCurrentSession();

      // With 4500 ids, iterations is 2 and three passes cover [0,2000), [2000,4000) and
      // [4000,4500). With 4000 ids there are also three passes, the last over an empty range. Null
      // ids leave numUsers at 0, which gives one pass with no id predicate and so lists every user
      // except SYSTEM.
      int numUsers = 0;
      if (userIds != null) {
         numUsers = userIds.length;
      }

      // query the ids in chunks of at most MAX_NUM_PARAMETER parameters
      int iterations = numUsers / MAX_NUM_PARAMETER;

      int beginIndex = 0;
      int endIndex = iterations == 0 ? numUsers : MAX_NUM_PARAMETER;
      // with one pass the query pages; the rows of several passes are paged below, together
      Integer first = iterations == 0 ? firstResult : null;
      Integer max = iterations == 0 ? maxResult : null;

      int count = 0;
      while (count <= iterations) {
         CriteriaBuilder builder = session.getCriteriaBuilder();
         CriteriaQuery<User> cq = builder.createQuery(User.class);
         Root<User> root = cq.from(User.class);
         cq.select(root);

         List<Predicate> preds = new ArrayList<>();
         if (userIds != null) {
            Integer[] batchIds = (Integer[]) ArrayUtils.subarray(userIds, beginIndex, endIndex);
            // An empty batch uses builder.disjunction(), a predicate with no terms that is always
            // false. So an empty id array, or the empty last chunk when numUsers is an exact
            // multiple of 2000, matches no rows and no empty IN list is built.
            preds.add(batchIds.length == 0 ? builder.disjunction() : root.get("id").in((Object[]) batchIds));
         }
         preds.add(builder.notEqual(root.get("username"), SYSTEM_USERNAME));

         cq.where(preds.toArray(new Predicate[0]));

         if (isAscendingOrder) {
            userList.addAll(
                  page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), first, max)
                        .list());
         } else {
            userList.addAll(
                  page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), first, max)
                        .list());
         }

         count++;

         beginIndex = endIndex;
         // After a pass, the window moves to [2000*count, 2000*(count+1)), except on the final
         // pass, which ends at numUsers.
         endIndex = count < iterations ? MAX_NUM_PARAMETER * (count + 1) : numUsers;
      }

      // When there were several passes, each ran unpaged, so the merged rows are sorted by id here
      // and the requested page is cut out. With firstResult 10 and maxResult 25 the slice is [10,
      // 35), clamped to the list size, so an offset past the end yields an empty list.
      if (iterations > 0) {
         Comparator<User> byId = Comparator.comparing(User::getId);
         userList.sort(isAscendingOrder ? byId : byId.reversed());
         int from = firstResult == null ? 0 : Math.min(firstResult, userList.size());
         int to = maxResult == null ? userList.size() : Math.min(from + maxResult, userList.size());
         userList = new ArrayList<User>(userList.subList(from, to));
      }
      return userList;
   }

   @Override
   public ScrollableResults getScrollableUserList(Integer firstResult, Integer maxResult,
         Integer[] userIds, boolean isAscendingOrder) {
      logger.debug("getScrollableUserList(...)");

      ScrollableResults userList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<User> cq = builder.createQuery(User.class);
      Root<User> root = cq.from(User.class);
      cq.select(root);

      List<Predicate> preds = new ArrayList<>();
      if (userIds != null) {
         // Ids beyond the first 2000 are dropped, so this cursor covers at most one chunk.
         if (userIds.length > MAX_NUM_PARAMETER) { // limit (handle this on front-end)
            userIds = (Integer[]) ArrayUtils.subarray(userIds, 0, MAX_NUM_PARAMETER);
         }

         preds.add(userIds.length == 0 ? builder.disjunction() : root.get("id").in((Object[]) userIds));
      }
      preds.add(builder.notEqual(root.get("username"), SYSTEM_USERNAME));

      cq.where(preds.toArray(new Predicate[0]));

      if (isAscendingOrder) {
         // CacheMode.IGNORE keeps this read from interacting with the second-level cache, and a
         // FORWARD_ONLY cursor can only step ahead. The returned ScrollableResults holds an open
         // JDBC cursor that the caller should close when done.
         userList =
               page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult)
                     .setCacheMode(CacheMode.IGNORE)
                     .scroll(ScrollMode.FORWARD_ONLY);
      } else {
         userList =
               page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult)
                     .setCacheMode(CacheMode.IGNORE)
                     .scroll(ScrollMode.FORWARD_ONLY);
      }

      return userList;
   }

   @Override
   public User getUser(Integer userId) {
      logger.debug("getUser(...)");

      List<User> userList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      if (userId != null) {
         userList = session.createQuery("from User where id = :id order by id asc", User.class)
               .setParameter("id", userId).list();
      }

      if (userList == null || userList.size() == 0) {
         return null;
      }

      return userList.get(0);
   }

   @Override
   public User getUser(String username) {
      logger.debug("getUser(...)");

      List<User> userList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      // If several users share a username, the one with the lowest id is returned. A null username
      // returns null.
      if (username != null) {
         userList =
               session.createQuery("from User where username = :username order by id asc", User.class)
                     .setParameter("username", username).list();
      }

      if (userList == null || userList.size() == 0) {
         return null;
      }

      return userList.get(0);
   }



   @Override
   public List<User> findUsers(String prefix) {
      logger.debug("findUsers(...)");

      List<User> userList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<User> cq = builder.createQuery(User.class);
      Root<User> root = cq.from(User.class);
      cq.select(root);

      List<Predicate> preds = new ArrayList<>();
      // A null prefix or "*" adds no predicate and lists all users. Any other prefix is matched
      // with LIKE prefix%, so % or _ inside it act as wildcards, and an empty prefix matches every
      // non-null username.
      if (prefix != null && !prefix.equals("*")) {
         preds.add(builder.like(root.get("username"), prefix + "%"));
      }

      cq.where(preds.toArray(new Predicate[0]));
      cq.orderBy(builder.asc(root.get("username")));
      userList = session.createQuery(cq).list();

      // No matches yields null rather than an empty list, so callers must test for null.
      if (userList == null || userList.size() == 0) {
         return null;
      }

      return userList;
   }

   @Override
   public void batchUpdateUsers(ScrollableResults users, User updatedUserProps) {
      logger.debug("batchUpdateUsers(...)");
      
      Subject subject = SecurityUtils.getSubject();
      User user;
      Session session = null;
      session = DBUtil.getCurrentSession();

      int count = 0;
      while (users.next()) {
         user = (User) users.get(0); // each row of the ScrollableResults holds a single User

         // Only non-null properties of updatedUserProps are copied, so a field left null in the
         // template keeps each user's current value.
         if (updatedUserProps.getCredentialsId() != null) {
            user.setCredentialsId(updatedUserProps.getCredentialsId());
         }
         if (updatedUserProps.getDefaultPageSize() != null) {
            user.setDefaultPageSize(updatedUserProps.getDefaultPageSize());
         }
         if (updatedUserProps.getDefaultThumbnailSize() != null) {
            user.setDefaultThumbnailSize(updatedUserProps.getDefaultThumbnailSize());
         }
         if (updatedUserProps.getDefaultGroupId() != null) {
            user.setDefaultGroupId(updatedUserProps.getDefaultGroupId());
         }
         if (updatedUserProps.getDefaultPresentationId() != null) {
            user.setDefaultPresentationId(updatedUserProps.getDefaultPresentationId());
         }
         if (updatedUserProps.getMinimalClientSide() != null) {
            user.setMinimalClientSide(updatedUserProps.getMinimalClientSide());
         }
         if (updatedUserProps.getEnabled() != null) {
            user.setEnabled(updatedUserProps.getEnabled());
         }

         // only a super admin may change the super admin flag
         if (subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
            // The flag is written on every row whether the template holds true or false, so a
            // batch run by a super admin always sets it.
            if (updatedUserProps.isSuperAdmin() == false) {
               user.setSuperAdmin(false);
            } else {
               user.setSuperAdmin(true);
            }
         }

         // Every 20 rows, pending updates are written and the session is emptied to keep memory
         // bounded. Rows after the last multiple of 20 stay pending until the session is flushed
         // later.
         if (++count % 20 == 0) {
            session.flush();
            session.clear();
         }
      }
   }

   @Override
   public void batchDeleteUsers(Integer[] ids) {
      Session session = null;

      session = DBUtil.getCurrentSession();

      // An empty array returns before any statement is built.
      if (ids.length == 0) {
         return;
      }

      // A bulk HQL delete runs directly against the database, so User objects already loaded in
      // this session are neither updated nor removed by it.
      session.createQuery("DELETE FROM User WHERE id IN (:ids)").setParameterList("ids", ids)
            .executeUpdate();
   }
}
