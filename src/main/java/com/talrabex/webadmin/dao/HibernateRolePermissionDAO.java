/*
 * Reads RolePermission rows with JPA Criteria queries on the current DBUtil session, always sorted
 * by id ascending or descending and passed through the inherited page helper with firstResult and
 * maxResult. Rows are filtered by an exact roleName, by a roleName prefix of the form "lcid:", or
 * not at all. Exact-name lookups by role funnel into the four-argument getRolePermissionList,
 * where a null name means no filter. The prefix search and getCredentialPermissionList build their
 * own queries.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class HibernateRolePermissionDAO extends HibernateDAO<RolePermission, Long> implements RolePermissionDAO {
   protected final Log logger = LogFactory.getLog(getClass());

   public HibernateRolePermissionDAO() {
      super(RolePermission.class);
   }

   /**
    * Plain alias of the four-argument getRolePermissionList, so a null roleName returns every row
    * rather than none.
    */
   @Override
   public List<RolePermission> getRolePermissionByRoleName(Integer firstResult, Integer maxResult,
         boolean isAscendingOrder, String roleName) {
      return getRolePermissionList(firstResult, maxResult, isAscendingOrder, roleName);
   }

   /**
    * Passes null as roleName, which adds no predicate, so the whole table is sorted and paged.
    */
   @Override
   public List<RolePermission> getRolePermissionList(Integer firstResult, Integer maxResult,
         boolean isAscendingOrder) {
      return getRolePermissionList(firstResult, maxResult, isAscendingOrder, null);
   }

   @Override
   public List<RolePermission> getRolePermissionList(Integer firstResult, Integer maxResult,
         boolean isAscendingOrder, String roleName) {
      logger.debug("getRolePermissionList(...)");

      List<RolePermission> rolePermissionList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<RolePermission> cq = builder.createQuery(RolePermission.class);
      Root<RolePermission> root = cq.from(RolePermission.class);
      cq.select(root);

      List<Predicate> preds = new ArrayList<>();
      // Exact equality on roleName, with no wildcard matching.
      if (roleName != null) {
         preds.add(builder.equal(root.get("roleName"), roleName));
      }

      // With no predicates, where receives an empty array, which leaves the query without a
      // restriction.
      cq.where(preds.toArray(new Predicate[0]));

      // Sorting on id fixes the row order, so consecutive pages with the same filter neither
      // overlap nor skip rows while the table stays unchanged between calls.
      if (isAscendingOrder) {
         rolePermissionList =
               page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult)
                     .list();
      } else {
         rolePermissionList =
               page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult)
                     .list();
      }

      return rolePermissionList;
   }

   /**
    * Selects rows whose roleName starts with lcid and a colon; for example, lcid "ABC" builds the
    * pattern "ABC:%", which leaves out "ABCD:...". Any % or _ inside lcid also acts as a LIKE
    * wildcard. A null lcid returns every row.
    */
   @Override
   public List<RolePermission> getRolePermissionByCollectionId(Integer firstResult, Integer maxResult,
         boolean isAscendingOrder, String lcid) {
      logger.debug("getRolePermissionByCollectionId(...)");

      List<RolePermission> rolePermissionList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<RolePermission> cq = builder.createQuery(RolePermission.class);
      Root<RolePermission> root = cq.from(RolePermission.class);
      cq.select(root);

      List<Predicate> preds = new ArrayList<>();
      if (lcid != null) {
         preds.add(builder.like(root.get("roleName"), lcid + ":%"));
      }

      cq.where(preds.toArray(new Predicate[0]));

      if (isAscendingOrder) {
         rolePermissionList =
               page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult)
                     .list();
      } else {
         rolePermissionList =
               page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult)
                     .list();
      }

      return rolePermissionList;
   }

   /**
    * Filters the same roleName column as getRolePermissionList, using credentialName as the value,
    * so the same name, order and paging return the same rows. Its parameter order differs:
    * credentialName comes before isAscendingOrder.
    */
   @Override
   public List<RolePermission> getCredentialPermissionList(Integer firstResult, Integer maxResult,
         String credentialName, boolean isAscendingOrder) {
      logger.debug("getCredentialPermissionList(...)");

      List<RolePermission> credentialPermissionList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<RolePermission> cq = builder.createQuery(RolePermission.class);
      Root<RolePermission> root = cq.from(RolePermission.class);
      cq.select(root);

      List<Predicate> preds = new ArrayList<>();
      if (credentialName != null) {
         preds.add(builder.equal(root.get("roleName"), credentialName));
      }

      cq.where(preds.toArray(new Predicate[0]));

      if (isAscendingOrder) {
         credentialPermissionList =
               page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult)
                     .list();
      } else {
         credentialPermissionList =
               page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult)
                     .list();
      }

      return credentialPermissionList;
   }
}
