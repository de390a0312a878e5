/*
 * Reads Presentation entities through the session that DBUtil.getCurrentSession() returns,
 * building each query with the JPA Criteria API. getPresentationList returns all presentations
 * sorted by id in either direction and hands firstResult and maxResult to the inherited page
 * helper. getPresentation narrows the same kind of query by id. Neither method opens, commits or
 * closes the session, so callers must run them where a current session is bound.
 */
package com.talrabex.webadmin.dao;

import com.talrabex.webadmin.domain.Presentation;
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

public class HibernatePresentationDAO extends HibernateDAO<Presentation, Long> implements PresentationDAO {
   /**
    * getClass() names the logger after the runtime class, so a subclass logs under its own name.
    */
   protected final Log logger = LogFactory.getLog(getClass());

   public HibernatePresentationDAO() {
      super(Presentation.class);
   }

   @Override
   public List<Presentation> getPresentationList(Integer firstResult, Integer maxResult, boolean isAscendingOrder) {
      logger.debug("getPresentationList(...)");

      List<Presentation> presentationList = null;
      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<Presentation> cq = builder.createQuery(Presentation.class);
      Root<Presentation> root = cq.from(Presentation.class);
      cq.select(root);

      // The two branches differ only in sort direction. No where clause is set, so every row is a
      // candidate before paging.
      if (isAscendingOrder) {
         presentationList =
               page(session.createQuery(cq.orderBy(builder.asc(root.get("id")))), firstResult, maxResult)
                     .list();
      } else {
         presentationList =
               page(session.createQuery(cq.orderBy(builder.desc(root.get("id")))), firstResult, maxResult)
                     .list();
      }

      return presentationList;
   }

   /**
    * Builds a criteria query on id and returns the first row of the result, or null if it has none.
    */
   @Override
   public Presentation getPresentation(Integer id) {
      logger.debug("getPresentation(...)");

      Session session = null;

      session = DBUtil.getCurrentSession();

      CriteriaBuilder builder = session.getCriteriaBuilder();
      CriteriaQuery<Presentation> cq = builder.createQuery(Presentation.class);
      Root<Presentation> root = cq.from(Presentation.class);
      cq.select(root);

      List<Predicate> preds = new ArrayList<>();
      // The equality predicate on the id attribute is added only for a positive id.
      if (id > 0) {
         preds.add(builder.equal(root.get("id"), id));
      }

      cq.where(preds.toArray(new Predicate[0]));
      List<Presentation> presentationList = session.createQuery(cq).list();

      return presentationList.isEmpty() ? null : presentationList.get(0); // better be only 1 or 0
   }

}
