/*
 * Writes a project and its related rows through one committed session, then checks the XML that
 * ProjectService.getProjectXml returns for it, and that an unknown id raises BusinessException.
 */
package ime.project.services;

import static ime.project.services.ProjectXmlExample.save;
import static org.junit.Assert.assertEquals;

import apf.util.BusinessException;
import apf.util.EntityManagerUtil;
import apf.util.SessionContext;

import java.util.Date;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.Session;
import org.junit.Test;

public class ProjectServiceTest {
	@Test
	public void projectXmlHoldsTheProjectAndOnlyItsRows() throws Exception {
		SessionContext ctx = EntityManagerUtil.currentContext();
		Session session = ctx.getHibernateSession();
		session.beginTransaction();
		long projId = save(session, "Project", "name", null, "startDate", new Date(1500000000123L));
		long taskId = save(session, "ProjectTask", "project_id", projId);
		save(session, "ProjectTaskPrefix", "project_id", projId, "task_id", taskId, "prefixTask_id", taskId);
		save(session, "ProjectTaskPhase", "project_id", projId);
		save(session, "ProjectTaskResource", "project_id", projId, "task_id", taskId);
		// A second project with its own task, whose row must not appear in the first project's
		// XML.
		save(session, "ProjectTask", "project_id", save(session, "Project"));
		session.getTransaction().commit();
		// Commit and close before calling the service, so the rows are already committed when it
		// reads them.
		EntityManagerUtil.closeSession(ctx);

		Element root = DocumentHelper.parseText(ProjectService.getProjectXml(projId)).getRootElement();
		// The date is expected as epoch milliseconds and the null name as an empty attribute.
		assertEquals("1500000000123", root.attributeValue("startDate"));
		assertEquals("", root.attributeValue("name"));
		String children = "";
		for (Element child : root.elements()) {
			children += child.getName() + "=" + child.attributeValue("project_id") + " ";
		}
		String id = "=" + projId + " ";
		// Each child adds its name, "=", its project_id and a space, so for id 7 this expects
		// "task=7 taskPrefix=7 taskPhase=7 taskResource=7 ", which fixes the order and allows only
		// one task.
		assertEquals("task" + id + "taskPrefix" + id + "taskPhase" + id + "taskResource" + id, children);
	}

	@Test(expected = BusinessException.class)
	public void unknownProjectIdThrows() throws Exception {
		ProjectService.getProjectXml(-1);
	}
}
