/*
 * Writes one D:response element for a calendar event object into a multistatus body.
 * appendResponse reads the KalenderItem stored under data 4810 and makes its extern id an href
 * under the request URI. It then either reports 404 for an event the client should drop, or calls
 * appendEventToBeSyncedResponse. That method writes a 200 propstat with the requested properties,
 * plus a 404 propstat for the created-by and updated-by properties.
 */
package de.zenlatro.caldav.jetty.content;

import de.zenlatro.calcard.databuilder.CalendarData;
import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.network.helper.DataInfo;

import persistent.IObjectInfo;

public class JettyEventContent
{

	public static void appendResponse(CaldavJettyRequest caldavRequest, final IObjectInfo termin, StringBuilder responseString, String eTag)
	{
		DataInfo d_info = termin.GetDataInfo(4810);
		KalenderItem kalender_item = d_info.GetKalenderItem();
		String href = kalender_item.GetExternId();
		// The href is made to start with the request URI. For example, URI "/cal/u/" and extern id
		// "e1.ics" give "/cal/u/e1.ics", while an extern id that already begins with "/cal/u/" is
		// kept unchanged.
		if (!href.startsWith(caldavRequest.getRequestURI().toString()))
		{
			href = caldavRequest.getRequestURI() + kalender_item.GetExternId();
		}
		responseString.append("<D:response>");

		JettyContentHelper.appendItemsHref(responseString, href);
		
		ZenlatroUID login_user_uid = caldavRequest.getCaldavUsersZenlatroUID();
		// A 404 here tells the client to delete its copy. This happens when the item is flagged
		// deleted, when data 4818 is false for the login user, or when 4814 or 4817 is set.
		if (CalCardInterfaceHelper.ShouldTerminBeDeletedOnClient(termin, kalender_item, login_user_uid))
		{
			JettyContentHelper.appendHTTPStatusNotFound(responseString);
		}
		else
		{
			// This flag from data 4820 is handed to CalendarData and changes how the event text is
			// built for this user.
			boolean participant = CalCardInterfaceHelper.isLogInUserOnlyParticipantOfEvent(termin, login_user_uid);
			appendEventToBeSyncedResponse(caldavRequest, responseString, eTag, kalender_item, participant);
		}

		responseString.append("</D:response>");
	}

	private static void appendEventToBeSyncedResponse(CaldavJettyRequest caldavRequest, StringBuilder responseString, String eTag, KalenderItem kalenderItem, boolean participant)
	{
		final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = caldavRequest.getProcessedRequest();
		responseString.append("<D:propstat>");
		responseString.append("<D:prop>");

		JettyContentHelper.appendETag(processedRequest, responseString, eTag);
		JettyContentHelper.appendEventContentType(processedRequest, responseString);

		if (processedRequest.hasProperty("calendar-data"))
		{
			responseString.append("<C:calendar-data>");
			CalendarData calData = new CalendarData();
			String eventString = calData.constructEventFromKalenderItem(kalenderItem, participant);
			// The iCalendar text is passed through xmlEncode before it is placed inside
			// calendar-data.
			String encodedEventString = CaldavXMLHelper.xmlEncode(eventString);
			responseString.append(encodedEventString);
			responseString.append("</C:calendar-data>");
		}
		JettyContentHelper.appendDAVResourceType(processedRequest, responseString);
		JettyContentHelper.appendEventDisplayName(processedRequest, responseString, kalenderItem);
		
		responseString.append("</D:prop>");
		
		JettyContentHelper.appendHTTPStatusOK(responseString);
		
		responseString.append("</D:propstat>");
		
		// The server has no values for these properties, so they go into a separate propstat with
		// 404. Both elements are written even if the request named only one of them.
		if (processedRequest.hasProperty("updated-by") || processedRequest.hasProperty("created-by"))
		{
			responseString.append("<D:propstat>");
			responseString.append("<D:prop>");
			responseString.append("<CS:updated-by/>");
			responseString.append("<CS:created-by/>");
			responseString.append("</D:prop>");
			JettyContentHelper.appendHTTPStatusNotFound(responseString);
			responseString.append("</D:propstat>");
		}
	}

}
