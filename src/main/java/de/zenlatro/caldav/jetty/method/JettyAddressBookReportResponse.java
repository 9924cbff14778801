package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.jetty.content.CaldavXMLHelper;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.VCardComposer;

import java.util.List;

import persistent.IObjectInfo;

public class JettyAddressBookReportResponse
{
	public static String multigetReportResponse(CaldavInterface calCardInterface, CaldavJettyRequest calcardRequest, List<IObjectInfo> items_list) {

		StringBuffer response = new StringBuffer();
		response.append("<?xml version='1.0' encoding='utf-8'?>");
		response.append(
				"<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");
		// GetContactItemsByHref gives null when no href names a contact.
		if (items_list != null) {
			for (IObjectInfo item : items_list) {
				appendAddressBookItemResponse(calCardInterface, calcardRequest, item, response);
			}
		}

		response.append("</D:multistatus>");
		return response.toString();
	}

	private static void appendAddressBookItemResponse(CaldavInterface calCardInterface, CaldavJettyRequest calcardRequest, IObjectInfo item, StringBuffer response) {

		AddressItem address_item = item.GetDataInfo(1186).GetAddressItem();
		String eTag = CalCardInterfaceHelper.GetEtagFromObject(item);

		boolean deletedContact = isDeleted(address_item);
		response.append("<D:response>");
		response.append("<D:href>");
		response.append(GetHref(address_item));
		response.append("</D:href>");
		if (deletedContact) {
			response.append("<D:status>");
			response.append("HTTP/1.1 404 Not Found");
			response.append("</D:status>");
		} else {
			appendPropertyResponse(calcardRequest, address_item, response, eTag);
		}
		response.append("</D:response>");
	}

	private static boolean isDeleted(AddressItem address_item) {
		boolean isDeleted = false;
		
		return isDeleted;
	}

	private static void appendPropertyResponse(CaldavJettyRequest caldavRequest,  AddressItem address_item, StringBuffer response, String eTag) {

		response.append("<D:propstat>");
		response.append("<D:prop>");
	
		if (wantsProperty(caldavRequest, "getetag")) {
			response.append("<D:getetag>");
			response.append(eTag);
			response.append("</D:getetag>");
		}
		
		if (wantsProperty(caldavRequest, "address-data")) {
			response.append("<E:address-data>");
			VCardComposer composer = new VCardComposer();
			String vcardStr = composer.composeVCardFromAddressItem(address_item);
			response.append(CaldavXMLHelper.xmlEncode(vcardStr));
			response.append("</E:address-data>");
		}
		response.append("</D:prop>");
	
		response.append("<D:status>");
		response.append("HTTP/1.1 200 OK");
		response.append("</D:status>");
		response.append("</D:propstat>");
	}

	/**
	 * A GET names no properties and gets them all, as the GET of a calendar item does.
	 */
	private static boolean wantsProperty(CaldavJettyRequest caldavRequest, String propertyName) {
		return "GET".equalsIgnoreCase(caldavRequest.getRequestMethod())
				|| caldavRequest.getProcessedRequest().hasProperty(propertyName);
	}

	private static Object GetHref(AddressItem address_item) {
		String href = address_item.get_extern_id();
		return CaldavXMLHelper.xmlEncode(href);
	}

	public static String addressbookQuery(CaldavInterface calCardInterface, CaldavJettyRequest calcardRequest, List<IObjectInfo> items_list) {

		/**
		 * TODO fill code for Addressbook query, query params that needs to be considered-
		 * 
		 * <!ELEMENT addressbook-query (DAV:allprop | DAV:propname |
		 * DAV:prop)?, filter, limit?>
		 * 
		 * <!ELEMENT filter (prop-filter+)> <!ATTLIST filter test (anyof |
		 * allof) "anyof">
		 * 
		 * <!ELEMENT prop-filter (is-not-defined | text-match+)> <!ATTLIST
		 * prop-filter name CDATA #REQUIRED test (anyof | allof) "anyof">
		 * 
		 * <!ELEMENT text-match (#PCDATA)> <!ATTLIST text-match collation CDATA
		 * "i; ascii-casemap" negate-condition (yes | no) "no" match-type
		 * (equals|contains|starts-with|ends-with) "contains">
		 * 
		 * <!ELEMENT limit (nresults)> <!ELEMENT nresults (#PCDATA)>
		 */

		System.out.println("Addressbook query,Yet to design on properties to be considered for selection...................");

		return "Yet to design on properties to be considered for selection...................";
	}
}
