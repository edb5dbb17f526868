/*
 * Loads one project and its task, task prefix, task phase and task resource rows as Hibernate
 * maps, then serialises them into a single XML string. getProjectXml runs all five queries in one
 * session, closes it, and only then builds the document. A "project" root carries the project's
 * fields as attributes, and each related row becomes a child element whose attributes
 * putAttributes fills.
 */
package ime.project.services;

import apf.util.BusinessException;
import apf.util.EntityManagerUtil;
import apf.util.SessionContext;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 提供与项目工程相关的服务及功能。
 */
public class ProjectService {
	private static Logger logger = Logger.getLogger(ProjectService.class);

	/**
	 * Throws BusinessException when no project has this id. Any failure is logged, and the session
	 * is closed before the exception is rethrown.
	 */
	public static String getProjectXml(long projectId) throws Exception {
		Map<String, Object> project = null;
		List<Map<String, Object>> taskList = null;
		List<Map<String, Object>> taskPrefixList = null;
		List<Map<String, Object>> taskPhaseList = null;
		List<Map<String, Object>> taskResList = null;
		SessionContext ctx = null;
		try {
			ctx = EntityManagerUtil.currentContext();
			Session session = ctx.getHibernateSession();
			Query query = session.createQuery("from Project where id = :id");
			query.setParameter("id", projectId);
			List list = query.list();
			if (list.size() == 0) {
				throw new BusinessException("Project.NoProject", "无法找到指定的项目工程。");
			}
			// The id query is expected to match at most one row, so only the first result is read.
			project = (Map) list.get(0);
			query = session.createQuery("from ProjectTask where project_id = :projId");
			query.setParameter("projId", projectId);
			taskList = query.list();
			query = session.createQuery("from ProjectTaskPrefix where project_id = :projId");
			query.setParameter("projId", projectId);
			taskPrefixList = query.list();
			query = session.createQuery("from ProjectTaskPhase where project_id = :projId");
			query.setParameter("projId", projectId);
			taskPhaseList = query.list();
			query = session.createQuery("from ProjectTaskResource where project_id = :projId");
			query.setParameter("projId", projectId);
			taskResList = query.list();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		} finally {
			// The session ends here, so every row must already be loaded into the lists before the
			// XML is built below.
			EntityManagerUtil.closeSession(ctx);
		}

		// Children are grouped by kind: all tasks first, then prefixes, phases and resources. They
		// are not nested under their tasks.
		Document doc = DocumentFactory.getInstance().createDocument();
		Element projEl = doc.addElement("project");
		putAttributes(projEl, project);
		if (taskList != null) {
			for (Map<String, Object> task : taskList) {
				Element taskEl = projEl.addElement("task");
				putAttributes(taskEl, task);
			}
		}
		if (taskPrefixList != null) {
			for (Map<String, Object> prefix : taskPrefixList) {
				Element el = projEl.addElement("taskPrefix");
				putAttributes(el, prefix);
			}
		}
		if (taskPhaseList != null) {
			for (Map<String, Object> phase : taskPhaseList) {
				Element el = projEl.addElement("taskPhase");
				putAttributes(el, phase);
			}
		}
		if (taskResList != null) {
			for (Map<String, Object> res : taskResList) {
				Element el = projEl.addElement("taskResource");
				putAttributes(el, res);
			}
		}
		return doc.asXML();
	}

	/**
	 * Copies every map entry but Hibernate's "$type$" onto the element as an attribute named by
	 * its key. A null value becomes an empty attribute rather than being left out.
	 */
	private static void putAttributes(Element el, Map<String, Object> object) {
		Iterator<Map.Entry<String, Object>> iter = object.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			// This key is not entity data, so it is skipped to keep it out of the XML attributes.
			if ("$type$".equals(entry.getKey())) continue;
			Object objValue = entry.getValue();
			String value;
			if (objValue == null) {
				value = "";
			} else if (objValue instanceof Date) {
				// Dates become epoch milliseconds, not formatted text. For example, a Date one
				// second after the epoch gives "1000", so readers must parse a number.
				value = String.valueOf(((Date) objValue).getTime());
			} else {
				value = objValue.toString();
			}
			el.addAttribute(entry.getKey(), value);
		}
	}
}
