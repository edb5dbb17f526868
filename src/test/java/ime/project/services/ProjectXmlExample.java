/*
 * Saves a project with two tasks, a prefix row linking Build to Design, a phase and a resource. It
 * then prints the XML the service builds for the project, and prints the BusinessException message
 * for an id that is not expected to exist.
 */
package ime.project.services;

import apf.util.BusinessException;
import apf.util.EntityManagerUtil;
import apf.util.SessionContext;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;

/**
 * Saves a project with its rows, prints its XML, then asks for a missing project.
 */
public class ProjectXmlExample {
	public static void main(String[] args) throws Exception {
		SessionContext ctx = EntityManagerUtil.currentContext();
		Session session = ctx.getHibernateSession();
		session.beginTransaction();
		long projId = save(session, "Project", "name", "Office move", "startDate", new Date());
		long design = save(session, "ProjectTask", "project_id", projId, "name", "Design");
		long build = save(session, "ProjectTask", "project_id", projId, "name", "Build");
		save(session, "ProjectTaskPrefix", "project_id", projId, "task_id", build, "prefixTask_id", design);
		save(session, "ProjectTaskPhase", "project_id", projId, "name", "Planning");
		save(session, "ProjectTaskResource", "project_id", projId, "task_id", build, "name", "Carpenter");
		session.getTransaction().commit();
		EntityManagerUtil.closeSession(ctx);

		System.out.println(ProjectService.getProjectXml(projId));
		try {
			// An id 1000 above the new one is taken to be unused; only BusinessException is
			// caught, so any other failure ends main.
			ProjectService.getProjectXml(projId + 1000);
		} catch (BusinessException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Saves one entity from name/value pairs and returns its new id.
	 */
	static long save(Session session, String entityName, Object... pairs) {
		// Pairs alternate name and value: an odd count fails on pairs[i + 1], a non-String name
		// fails the cast, and a repeated name keeps its last value.
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		// The id is cast to Long, so the mapping must generate Long ids.
		return (Long) session.save(entityName, row);
	}
}
