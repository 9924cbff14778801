/*
 * Builds a DAV multistatus XML body for at most one calendar item. composeResponseBody writes the
 * envelope, adds one response element when an item is given, then a sync token for sync-collection
 * requests, and closes the envelope. appendResponse chooses the content writer from the request's
 * VEVENT or VTODO flag first, and only otherwise from the item's own class. The event and task
 * branches write the item's href, then either a not-found status for items the client should
 * delete, or a propstat with the ETag, XML-escaped iCalendar data and an OK status.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.calcard.databuilder.CalendarData;
import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.jetty.content.CaldavXMLHelper;
import de.zenlatro.caldav.jetty.content.JettyContentHelper;
import de.zenlatro.caldav.jetty.content.JettyEventContent;
import de.zenlatro.caldav.jetty.content.JettyTaskContent;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.importexport.TaskItem;
import de.zenlatro.jpa.network.helper.DataInfo;

import persistent.IObjectInfo;
import persistent.QPtAufgabe;
import persistent.QPtTermin;

public class JettyGetCalendarItemResponse {

	/**
	 * With a null item, the result is just the multistatus wrapper, plus a sync token when the
	 * request is a sync-collection.
	 */
	public static  String composeResponseBody(CaldavInterface caldavInterface,CaldavJettyRequest caldavRequest,
			IObjectInfo item) {

		StringBuilder strBuilder = new StringBuilder();

		strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");

		strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");

		if (item != null) {
			appendResponse(caldavRequest,item,strBuilder);
		}
		// Appended after the item so the sync token is the last child before the closing
		// multistatus tag.
		appendLatestSyncTag(caldavInterface, caldavRequest, strBuilder);
		
		strBuilder.append("</D:multistatus>");

		return strBuilder.toString();
	}

	/**
	 * special case definition same as report operation,
	 * @param caldavInterface
	 * @param jRequest
	 * @param responseString
	 */
	private static void appendLatestSyncTag(CaldavInterface caldavInterface,
			CaldavJettyRequest jRequest, StringBuilder responseString) {
		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest= jRequest.getProcessedRequest();
		// Only sync-collection requests get a token; it is the latest CTAG across the requesting
		// user's calendars, so the client can resume from there.
		if (processedRequest.isSyncCollection()) {
			ZenlatroUID bearbeiterUID = jRequest.getCaldavUsersZenlatroUID();
			String sync_token = caldavInterface.getBearbeiterCalendarsLatestCTAG(bearbeiterUID);
			JettyContentHelper.appendDAVSyncToken(responseString, sync_token);
			
		}
	}
	
	/**
	 * Operation to append respective Event item to the response string.
	 * 
	 * @param caldavRequest
	 * @param item
	 * @param responseString
	 */
	private static void appendResponse(CaldavJettyRequest caldavRequest,
			IObjectInfo item, StringBuilder responseString) {
		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest= caldavRequest.getProcessedRequest();
		// The ETag is computed once here and passed to whichever writer is chosen below.
		String eTag = CalCardInterfaceHelper.GetEtagFromObject(item);
		
		// The request's component flags win over the item's real type: a VEVENT request sends any
		// item to the event writer.
		if (processedRequest.isvEVENT()) {
			
			JettyEventContent.appendResponse(caldavRequest,item, responseString,
					eTag);
		} else if (processedRequest.isvTODO()) {
			
			JettyTaskContent.appendResponse(caldavRequest,item, responseString,
					eTag);
			
		}
		else
		{
			// With neither flag set, the item's class decides between the event and task paths in
			// this class.
			appendItemResponse(caldavRequest,item, responseString, eTag);
		}
	}

	private static void appendItemResponse(CaldavJettyRequest caldavRequest, IObjectInfo item,
			StringBuilder responseString, String eTag) {

		if (item != null) {

			if (item.IsInstanceOf(QPtTermin.class)) {

				appendEventResponse(caldavRequest, item, responseString, eTag);

			} else if (item.IsInstanceOf(QPtAufgabe.class)) {

				appendTaskResponse(caldavRequest, item, responseString, eTag);
				
			} else {
				// Items that are neither Termin nor Aufgabe add nothing to the response, so the
				// multistatus holds no element for them.
				appendUnknownMethod(caldavRequest);

			}
			
		}
	}

	
	
	// ---------------------------------------------------------------------------------------------------------//
	/**
	 * Event specific definition.
	 * @param caldavRequest
	 * @param termin
	 * @param responseString
	 * @param eTag
	 */
	
	private static void appendEventResponse(CaldavJettyRequest caldavRequest, IObjectInfo termin,
			StringBuilder responseString, String eTag) {

		DataInfo d_info = termin.GetDataInfo(4810);
		KalenderItem kalender_item = d_info.GetKalenderItem();
		// The item's extern id serves as the href the client knows it by.
		String href = kalender_item.GetExternId();

		responseString.append("<D:response>");

		// Send The Actual href with client sent etag
		JettyContentHelper.appendItemsHref(responseString, href);
		
		// Is it a Private event ? Does it belong to the accessing bearbeiter?
		ZenlatroUID login_user_uid = caldavRequest.getCaldavUsersZenlatroUID();
		
		// When the helper says the client should drop this event, only a not-found status follows
		// the href, with no calendar data.
		if (CalCardInterfaceHelper.ShouldTerminBeDeletedOnClient(termin, kalender_item,
				login_user_uid)) {

			// delete event on client if = true
			JettyContentHelper.appendHTTPStatusNotFound(responseString);

		} else {
			// Whether the user is only a participant is passed on to how the event text is built.
			boolean participant = CalCardInterfaceHelper.isLogInUserOnlyParticipantOfEvent(termin, login_user_uid);

			appendToSyncEventResponse(responseString, eTag, kalender_item,participant);

		}

		responseString.append("</D:response>");
	}

	private static void appendToSyncEventResponse(StringBuilder responseString,
			String eTag, KalenderItem kalender_item, boolean participant) {
		// The order inside propstat is ETag, then calendar-data, then the status after the prop
		// element closes.
		responseString.append("<D:propstat>");
		responseString.append("<D:prop>");

		// appendCallBacketag
		JettyContentHelper.appendUnconditionalETag(responseString, eTag);

		responseString.append("<C:calendar-data>");
		CalendarData calData = new CalendarData();

		String eventString = calData.constructEventFromKalenderItem(kalender_item,participant);

		// The iCalendar text is escaped so that it can be embedded as XML character data.
		String encodedEventString = CaldavXMLHelper.xmlEncode(eventString);

		responseString.append(encodedEventString);

		responseString.append("</C:calendar-data>");

		responseString.append("</D:prop>");

		JettyContentHelper.appendHTTPStatusOK(responseString);

		responseString.append("</D:propstat>");
	}
	
	
	
	

	// ---------------------------------------------------------------------------------------------------------------//
	
	/**
	 * Task specific definition.
	 * @param caldavRequest
	 * @param aufgabe
	 * @param responseTaskString
	 * @param eTag
	 */
	private static void appendTaskResponse(CaldavJettyRequest caldavRequest,
			IObjectInfo aufgabe, StringBuilder responseTaskString, String eTag) {

		// The task is wrapped in a new CaldavTaskItem, which supplies both the href and the VTODO
		// text.
		CaldavTaskItem caldavTaskItem = getCaldavTaskItem(aufgabe);

		String href = caldavTaskItem.getExternID();

		responseTaskString.append("<D:response>");

		// Send The Actual href with client sent etag
		JettyContentHelper.appendItemsHref(responseTaskString, href);

		// Is it a Private task ? Does it belong to the accessing bearbeiter?
		ZenlatroUID login_user_uid = caldavRequest.getCaldavUsersZenlatroUID();

		// As for events, a task the client should remove gets only a not-found status.
		if (CalCardInterfaceHelper.ShouldAufgabeBeDeletedOnClient(aufgabe,
				caldavTaskItem, login_user_uid)) {

			// delete task on client if = true
			JettyContentHelper.appendHTTPStatusNotFound(responseTaskString);

		} else {
			appendToSyncTaskResponse(responseTaskString, eTag, caldavTaskItem);
		}

		responseTaskString.append("</D:response>");
	}

	private static void appendToSyncTaskResponse(
			StringBuilder responseTaskString, String eTag,
			CaldavTaskItem caldavTaskItem) {
		responseTaskString.append("<D:propstat>");
		responseTaskString.append("<D:prop>");

		// appendCallBacketag
		JettyContentHelper.appendUnconditionalETag(responseTaskString, eTag);

		responseTaskString.append("<C:calendar-data>");

		CalendarData calData = new CalendarData();
		String todoString = calData.constructVTODO(caldavTaskItem);

		String encodedTodoString = CaldavXMLHelper.xmlEncode(todoString);

		responseTaskString.append(encodedTodoString);

		responseTaskString.append("</C:calendar-data>");

		responseTaskString.append("</D:prop>");

		JettyContentHelper.appendHTTPStatusOK(responseTaskString);

		responseTaskString.append("</D:propstat>");
	}

	private static void appendUnknownMethod(CaldavJettyRequest caldavRequest) {
		
		// Uses print without a newline, so the next console output continues on the same line.
		System.out.print("Only Termin and Aufgabe supported" +caldavRequest.getRequestMethod()+" -:- "+ caldavRequest.getRequestBody());
		
	}

	/**
	 * Builds a fresh wrapper on each call around the task item read from the object's data info.
	 */
	private static CaldavTaskItem getCaldavTaskItem(IObjectInfo item) {
		TaskItem task_item = item.GetDataInfo(12410)
				.GetTaskItem();
		CaldavTaskItem caldavTaskItem = new CaldavTaskItem();

		caldavTaskItem.setTaskItem(task_item);

		return caldavTaskItem;
	}

}
