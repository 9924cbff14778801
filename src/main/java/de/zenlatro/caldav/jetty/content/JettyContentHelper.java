/*
 * Writes fragments of a WebDAV multistatus response into a StringBuilder owned by the caller,
 * which opens and closes the surrounding D:response, D:propstat and D:prop elements. The status
 * helpers always write a D:status element. Most property helpers write their element only when the
 * processed request named that property, so one call sequence serves any PROPFIND or REPORT
 * property set. The D:, C: and CS: prefixes used here and by callers must be declared by the
 * document the caller builds.
 */
package de.zenlatro.caldav.jetty.content;

import de.zenlatro.caldav.constants.Constants;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.helper.XmlHelper;
import de.zenlatro.jpa.importexport.CaldavKalenderItemHelper;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;

public class JettyContentHelper
{

	public static void appendHTTPStatusOK(StringBuilder strBuilder)
	{
		strBuilder.append("<D:status>");
		strBuilder.append("HTTP/1.1 200 OK");
		strBuilder.append("</D:status>");
	}

	public static void appendHTTPStatusCREATED(StringBuilder strBuilder)
	{
		strBuilder.append("<D:status>");
		strBuilder.append("HTTP/1.1 201 Created");
		strBuilder.append("</D:status>");
	}

	public static void appendHTTPStatusNoContent(StringBuilder strBuilder)
	{
		strBuilder.append("<D:status>");
		strBuilder.append("HTTP/1.1 204 No Content");
		strBuilder.append("</D:status>");
	}

	public static void appendHTTPStatusFORBIDDEN(StringBuilder strBuilder)
	{
		strBuilder.append("<D:status>");
		strBuilder.append("HTTP/1.1 403 Forbidden");
		strBuilder.append("</D:status>");
	}

	public static void appendHTTPStatusNotFound(StringBuilder strBuilder)
	{
		strBuilder.append("<D:status>");
		strBuilder.append("HTTP/1.1 404 Not Found");
		strBuilder.append("</D:status>");
	}

	public static void appendHTTPStatusUNAUTHORIZED(StringBuilder strBuilder)
	{
		strBuilder.append("<D:status>");
		// Unlike the other status helpers, this one takes its status line from Constants instead
		// of a literal.
		strBuilder.append(Constants.HTTP_STATUS_401_UNAUTHORIZED);
		strBuilder.append("</D:status>");
	}

	public static void appendItemsHref(StringBuilder strBuilder, String href)
	{
		// Only the href goes through CaldavXMLHelper.xmlEncode here. appendETag and
		// appendUnconditionalETag write the etag exactly as given.
		String encodedHref = CaldavXMLHelper.xmlEncode(href);
		strBuilder.append("<D:href>");
		strBuilder.append(encodedHref);
		strBuilder.append("</D:href>");
	}

	public static void appendDAVResourceType(final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest, StringBuilder strBuilder)
	{
		// The D:collection marker is written whenever resourcetype is requested, whatever kind of
		// item the caller is describing.
		if (processedRequest.hasProperty("resourcetype"))
		{
			strBuilder.append("<D:resourcetype>");
			strBuilder.append("<D:collection/>");
			strBuilder.append("</D:resourcetype>");
		}
	}
	
	public static void appendETag(final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest, final StringBuilder strBuilder, final String eTag)
	{
		if (processedRequest.hasProperty("getetag"))
		{
			strBuilder.append("<D:getetag>");
			// The etag is expected to carry its own quotes, as
			// CalCardInterfaceHelper.GetEtagFromObject produces, for example "\"abc##1000\"". It
			// is appended without escaping.
			strBuilder.append(eTag);
			strBuilder.append("</D:getetag>");
		}
	}

	public static void appendEventContentType(final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest, StringBuilder strBuilder)
	{
		if (processedRequest.hasProperty("getcontenttype"))
		{
			strBuilder.append("<D:getcontenttype>");
			// The media type names the VEVENT component. appendTaskContentType writes the same
			// type with VTODO.
			strBuilder.append("text/calendar;charset=utf-8;component=\"VEVENT\"");
			strBuilder.append("</D:getcontenttype>");
		}
	}
	
	public static void appendTaskContentType(final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest, StringBuilder strBuilder)
	{
		if (processedRequest.hasProperty("getcontenttype"))
		{
			strBuilder.append("<D:getcontenttype>");
			strBuilder.append("text/calendar;charset=utf-8;component=\"VTODO\"");
			strBuilder.append("</D:getcontenttype>");
		}
	}

	public static void appendEventDisplayName(final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest, final StringBuilder strBuilder, final KalenderItem kalenderItem)
	{
		if (processedRequest.hasProperty("displayname"))
		{
			CaldavKalenderItemHelper calKalHelper = new CaldavKalenderItemHelper(kalenderItem);
			// Display names are escaped with XmlHelper.GetEconsultXmlString, not with the
			// xmlEncode used for hrefs.
			String encodedName = XmlHelper.GetEconsultXmlString(calKalHelper.getNAME());
			strBuilder.append("<D:displayname>");
			strBuilder.append(encodedName);
			strBuilder.append("</D:displayname>");
		}
	}

	public static void appendTaskDisplayName(final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest, final StringBuilder strBuilder, final CaldavTaskItem caldavTaskItem)
	{
		if (processedRequest.hasProperty("displayname"))
		{
			strBuilder.append("<D:displayname>");
			String encodedName = XmlHelper.GetEconsultXmlString(caldavTaskItem.getNAME());
			strBuilder.append(encodedName);
			strBuilder.append("</D:displayname>");
		}
	}

	public static void appendDAVSyncToken(StringBuilder responseString, String sync_token)
	{
		responseString.append("<D:sync-token>");
		// The token is appended to a fixed URI prefix, so a token "42" ends with "/sync/42". A
		// client sends that whole string back to continue syncing.
		responseString.append("http://caldav.example/ns/sync/").append(sync_token);
		responseString.append("</D:sync-token>");
	}
	
	public static void appendUnconditionalETag(StringBuilder responseString, final String eTag)
	{
		// Unlike appendETag, this writes the etag regardless of which properties the request asked
		// for.
		responseString.append("<D:getetag>");
		responseString.append(eTag);
		responseString.append("</D:getetag>");
	}
}
