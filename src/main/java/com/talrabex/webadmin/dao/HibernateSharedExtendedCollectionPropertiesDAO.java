/*
 * Reads SharedExtendedCollectionProperties rows through the current DBUtil session. One method
 * returns a paged list ordered by collectionId, and the other looks up at most one row by its
 * collectionId. Neither method manages the session or transaction, so callers must run them where
 * a current session is bound.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.SharedExtendedCollectionProperties;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class HibernateSharedExtendedCollectionPropertiesDAO
      extends HibernateDAO<SharedExtendedCollectionProperties, Long>
      implements SharedExtendedCollectionPropertiesDAO {
   protected final Log logger = LogFactory.getLog(getClass());

   protected static final int MAX_NUM_PARAMETER = 2000;

   public HibernateSharedExtendedCollectionPropertiesDAO() {
      super(SharedExtendedCollectionProperties.class);
   }

   @Override
   public List<SharedExtendedCollectionProperties> getSharedExtendedCollectionPropertiesList(
         Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
      logger.debug("getSharedExtendedCollectionPropertiesList(...)");

      // The result is a fresh ArrayList filled from the query, so callers may add to it or sort it
      // without affecting the list Hibernate returned.
      List<SharedExtendedCollectionProperties> ecpList =
            new ArrayList<SharedExtendedCollectionProperties>();
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<SharedExtendedCollectionProperties> cq =
            builder.createQuery(SharedExtendedCollectionProperties.class);
      Root<SharedExtendedCollectionProperties> root =
            cq.from(SharedExtendedCollectionProperties.class);
      cq.select(root);

      // Rows are sorted on collectionId rather than a numeric id, so their order follows how the
      // database orders that column's values.
      if (isAscendingOrder) {
         ecpList.addAll(page(session.createQuery(cq.orderBy(builder.asc(root.get("collectionId")))),
               firstResult, maxResult).list());
      } else {
         ecpList.addAll(page(
               session.createQuery(cq.orderBy(builder.desc(root.get("collectionId")))), firstResult,
               maxResult).list());
      }

      return ecpList;
   }

   @Override
   public SharedExtendedCollectionProperties getSharedExtendedCollectionProperties(
         String collectionId) {
      logger.debug("getSharedExtendedCollectionProperties(...)");

      List<SharedExtendedCollectionProperties> ecpList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      // A null collectionId skips the query entirely and leaves ecpList null, which the return
      // below maps to null.
      if (collectionId != null) {
         // The id is bound as a named parameter and is not concatenated into the HQL string.
         ecpList =
               session
                     .createQuery(
                           "from SharedExtendedCollectionProperties where collectionId = :collectionId order by "
                                 + "collectionId asc",
                           SharedExtendedCollectionProperties.class)
                     .setParameter("collectionId", collectionId)
                     .list();
      }

      return (ecpList != null && !ecpList.isEmpty()) ? ecpList.get(0) : null; // better be only 1 or 0
   }
}
