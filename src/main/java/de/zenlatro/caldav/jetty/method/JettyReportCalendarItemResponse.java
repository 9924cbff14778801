package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.jetty.content.JettyContentHelper;
import de.zenlatro.caldav.jetty.content.JettyEventContent;
import de.zenlatro.caldav.jetty.content.JettyTaskContent;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.List;

import persistent.IObjectInfo;
import persistent.QPtAufgabe;
import persistent.QPtTermin;

/***
 * Class for composing the response to the incoming report request for events or tasks.
 *
 */

public class JettyReportCalendarItemResponse {

	/**
	 * Operation to create the response body
	 * 
	 * @param caldavInterface
	 * @param caldavRequest
	 * @param itemList
	 * @return
	 * @throws ZenlatroParseException
	 */

	public static String composeResponseBody(CaldavInterface caldavInterface,CaldavJettyRequest caldavRequest,
			List<IObjectInfo> itemList) throws ZenlatroParseException {

		StringBuilder responseString = new StringBuilder();

		responseString.append("<?xml version='1.0' encoding='utf-8'?>");

		// Only the D, C and CS prefixes are declared here, fewer than in the single-item response.
		// Appended content may use just these.
		responseString
				.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:CS=\"http://calendarserver.org/ns/\">");

		// One response per item, in list order. An empty list gives a multistatus with only the
		// optional sync token.
		for (IObjectInfo item : itemList) {
			appendResponse(caldavRequest, item, responseString);
		}

		// The sync token must come after all item responses and before the closing tag.
		appendLatestSyncTag(caldavInterface,caldavRequest, responseString);
		
		responseString.append("</D:multistatus>");

		return responseString.toString();
	}

	/**
	 * For a sync-collection request, appends the latest CTAG of the user's
	 * calendars as the new sync token.
	 * 
	 * @param caldavInterface
	 * @param request
	 * @param responseString
	 */
	private static void appendLatestSyncTag(CaldavInterface caldavInterface,
			CaldavJettyRequest request ,StringBuilder responseString) {
		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();

		if (processedRequest.isSyncCollection()) {
			ZenlatroUID bearbeiterUID = request.getCaldavUsersZenlatroUID();
			String sync_token = caldavInterface.getBearbeiterCalendarsLatestCTAG(bearbeiterUID);
			JettyContentHelper.appendDAVSyncToken(responseString, sync_token);
			
		}
	}


	/**
	 * Operation to append respective event OR item(task) given by database item to the 
	 * response string.
	 * 
	 * {@code CaldavJettyRequest request} request type to determine the event or task content
	 * {@code IObjectInfo item}  item containing a event or task needs to be appended to the response.
	 * {@code StringBuilder responseString} reponse body to be returned to the application
	 */
	private static void appendResponse(CaldavJettyRequest caldavRequest,
			IObjectInfo item, StringBuilder responseString) {
	
		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest= caldavRequest.getProcessedRequest();
		
		String eTag = CalCardInterfaceHelper.GetEtagFromObject(item);
		
		
		// The request's component flag picks the renderer for every item in the list. The item's
		// own class is checked only when neither flag is set.
		if (processedRequest.isvEVENT()) {
			
			JettyEventContent.appendResponse(caldavRequest,item, responseString,
					eTag);
		} else if (processedRequest.isvTODO()) {
			
			JettyTaskContent.appendResponse(caldavRequest,item, responseString,
					eTag);
			
		}
		else
		{
			appendItemResponse(caldavRequest, item, responseString, eTag);
		}
		
	}

	/**
	 * Operation to append the database item (Event/task) to the response string,
	 * depending on the type of the item.
	 * @param caldavRequest
	 * @param item
	 * @param responseString
	 * @param eTag
	 */

	private static void appendItemResponse(CaldavJettyRequest caldavRequest, IObjectInfo item,
			StringBuilder responseString, String eTag) {
		if (item != null) {
			if (item.IsInstanceOf(QPtTermin.class)) {
				// Both kinds go through the same content helpers that typed requests use.
				JettyEventContent.appendResponse(caldavRequest,item, responseString, eTag);
			} else if (item.IsInstanceOf(QPtAufgabe.class)) {
				JettyTaskContent.appendResponse(caldavRequest,item, responseString, eTag);
			} else {
				// Other item kinds are skipped with a console message and add no response element.
				System.out.println(caldavRequest.getRequestMethod() + " : " + caldavRequest.getRequestBody());
				System.out.println("-- Zenlatro-caldav implementation currently supports event and task ------->>>>> ");
			}
		}
	}

}
