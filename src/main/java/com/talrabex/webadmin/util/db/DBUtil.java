package com.talrabex.webadmin.util.db;

import java.io.InputStream;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/**
 * The one Hibernate SessionFactory of the program, built on first use from hibernate.cfg.xml and
 * the database settings of administrator.properties; a system property of the same name wins.
 * Each thread works in its own current session, which a commit or rollback closes.
 */
public class DBUtil {

	private static final Object lock = new Object();
	private static SessionFactory sessionFactory;

	/**
	 * The lock under which the services run their transactions.
	 */
	public static Object getLock() {
		return lock;
	}

	private static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			Properties settings = new Properties();
			try (InputStream in = DBUtil.class.getClassLoader().getResourceAsStream("administrator.properties")) {
				settings.load(in);
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read administrator.properties", e);
			}
			settings.putAll(System.getProperties());
			sessionFactory = new Configuration().configure().addProperties(settings).buildSessionFactory();
		}
		return sessionFactory;
	}

	public static Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}

	public static void beginTransaction() {
		getCurrentSession().beginTransaction();
	}

	public static void commitTransaction() {
		getCurrentSession().getTransaction().commit();
	}

	/**
	 * Rolls back the current thread's transaction, if it has one that can still be rolled back.
	 * Never throws: it runs in the services' failure paths.
	 */
	public static void rollback() {
		try {
			Transaction transaction = getCurrentSession().getTransaction();
			if (transaction.getStatus().canRollback()) {
				transaction.rollback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
