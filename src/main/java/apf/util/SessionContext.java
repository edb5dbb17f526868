package apf.util;

import org.hibernate.Session;

/**
 * Holds the open Hibernate session of one unit of work.
 */
public class SessionContext {
	private final Session session;

	/**
	 * Package-private: only apf.util code, such as EntityManagerUtil, creates contexts.
	 */
	SessionContext(Session session) {
		this.session = session;
	}

	public Session getHibernateSession() {
		return session;
	}
}
