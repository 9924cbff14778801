/*
 * Writes one WebDAV response element for a single task into a StringBuilder owned by the caller,
 * which must supply the enclosing multistatus element. appendResponse resolves the task's href
 * against the request URI and asks CalCardInterfaceHelper whether the task should disappear from
 * the client. If it should, the element carries only a 404 status. Otherwise a propstat lists the
 * properties the processed request asked for. The task is rewrapped as a CaldavTaskItem on every
 * call.
 */
package de.zenlatro.caldav.jetty.content;

import de.zenlatro.calcard.databuilder.CalendarData;
import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.TaskItem;
import de.zenlatro.jpa.network.helper.DataInfo;

import persistent.IObjectInfo;

public class JettyTaskContent
{
	/**
	 * eTag is written as given into the getetag property; nothing here computes or checks it.
	 */
	public static void appendResponse(CaldavJettyRequest caldavRequest, IObjectInfo aufgabe, StringBuilder responseString, String eTag) {
		CaldavTaskItem caldavTaskItem = getCaldavTaskItem(aufgabe);
		String href = caldavTaskItem.getExternID();
		// A relative extern id is prefixed with the request URI and no separator is added. For
		// example, URI "/cal/tasks/" and id "a1.ics" give "/cal/tasks/a1.ics". An id that already
		// starts with the URI is kept as it is.
		if (!href.startsWith(caldavRequest.getRequestURI().toString())) {
			href = caldavRequest.getRequestURI() + caldavTaskItem.getExternID();
		}
		responseString.append("<D:response>");
		JettyContentHelper.appendItemsHref(responseString, href);
		
		ZenlatroUID login_user_uid = caldavRequest.getCaldavUsersZenlatroUID();
		
		// A task flagged for deletion on the client gets no properties, only a 404 status, so the
		// client drops its copy.
		if (!CalCardInterfaceHelper.ShouldAufgabeBeDeletedOnClient(aufgabe, caldavTaskItem, login_user_uid)) {
			appendTaskToBeSyncedResponse(caldavRequest, responseString, eTag, caldavTaskItem);
		}
		else {
			JettyContentHelper.appendHTTPStatusNotFound(responseString);
		}
		
		responseString.append("</D:response>");
	}
	
	/**
	 * Properties are appended in a fixed order: etag, content type, calendar data, resource type,
	 * display name. Each JettyContentHelper call checks the processed request itself; only
	 * calendar-data is checked here.
	 */
	private static void appendTaskToBeSyncedResponse(final CaldavJettyRequest caldavRequest, final StringBuilder responseString, final String eTag, final CaldavTaskItem caldavTaskItem){
		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = caldavRequest.getProcessedRequest();
		
		responseString.append("<D:propstat>");
		responseString.append("<D:prop>");
		
		JettyContentHelper.appendETag(processedRequest, responseString, eTag);
		JettyContentHelper.appendTaskContentType(processedRequest, responseString);
		
		if (processedRequest.hasProperty("calendar-data")) {
			responseString.append("<C:calendar-data>");
			CalendarData calData = new CalendarData();
			String todoString = calData.constructVTODO(caldavTaskItem);
			// The VTODO text is XML-encoded so that its markup characters stay character data
			// inside the calendar-data element.
			String encodedTodoString = CaldavXMLHelper.xmlEncode(todoString);
			responseString.append(encodedTodoString);
			responseString.append("</C:calendar-data>");
		}
		
		JettyContentHelper.appendDAVResourceType(processedRequest, responseString);
		JettyContentHelper.appendTaskDisplayName(processedRequest, responseString, caldavTaskItem);
		
		responseString.append("</D:prop>");
		JettyContentHelper.appendHTTPStatusOK(responseString);
		responseString.append("</D:propstat>");
	}
	
	/**
	 * Builds a new CaldavTaskItem around the TaskItem taken from the object's data info.
	 */
	private static CaldavTaskItem getCaldavTaskItem(IObjectInfo item) {
		DataInfo dataInfo = item.GetDataInfo(12410);
		TaskItem task_item = dataInfo.GetTaskItem();
		
		CaldavTaskItem caldavTaskItem = new CaldavTaskItem();
		caldavTaskItem.setTaskItem(task_item);
		return caldavTaskItem;
	}
}
