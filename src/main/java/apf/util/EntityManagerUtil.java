package apf.util;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Opens and closes Hibernate sessions on the one SessionFactory, built from hibernate.properties
 * and project.hbm.xml.
 */
public class EntityManagerUtil {
	/**
	 * Built once at class load; a build failure makes this class unusable.
	 */
	private static final SessionFactory factory = new Configuration().addResource("project.hbm.xml")
			.buildSessionFactory();

	/**
	 * Returns a context holding a newly opened session.
	 */
	public static SessionContext currentContext() {
		// Each call opens a new session the caller must close.
		return new SessionContext(factory.openSession());
	}

	/**
	 * Closes the context's session; does nothing for null.
	 */
	public static void closeSession(SessionContext ctx) {
		if (ctx != null) {
			ctx.getHibernateSession().close();
		}
	}
}
