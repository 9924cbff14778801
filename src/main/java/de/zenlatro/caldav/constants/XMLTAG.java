/*
 * Supplies the XML and text vocabulary for building WebDAV, CalDAV and CardDAV responses by string
 * concatenation. It holds bare local names for matching request elements, self-closing property
 * elements, paired open and close tags, multistatus root openers with namespace declarations, and
 * iCalendar and vCard boundary lines. Most prefixed fragments assume that an enclosing root has
 * bound D, C, E, CS and K. A body is therefore built as PROLOG, a root opener, response blocks
 * nested from the pairs, then DAV_MULTISTATUS_CLOSE. Nothing here escapes text, and the class
 * holds no state.
 */
package de.zenlatro.caldav.constants;

public final class XMLTAG {
    /**
     * Local names with no prefix or brackets, for matching elements regardless of the prefix a
     * client chose; A:displayname and D:displayname both have local name displayname.
     */
    public static final String PRINCIPAL_COLLECTION_SET = "principal-collection-set";
    public static final String CALENDAR_DESCRIPTION = "calendar-description";
    public static final String SUPPORTED_CALENDAR_COMPONENT_SET = "supported-calendar-component-set";
    public static final String OWNER = "owner";
    public static final String RESOURCETYPE = "resourcetype";
    public static final String SUPPORTED_REPORT_SET = "supported-report-set";
    public static final String GETCONTENTTYPE = "getcontenttype";
    public static final String CALENDAR_HOME_SET = "calendar-home-set";
    public static final String CALENDAR_USER_ADDRESS_SET = "calendar-user-address-set";
    public static final String DISPLAYNAME = "displayname";
    public static final String PRINCIPAL_URL = "principal-URL";
    public static final String CURRENT_USER_PRINCIPAL = "current-user-principal";
    public static final String CURRENT_USER_PRIVILEGE_SET = "current-user-privilege-set";
    public static final String CALENDAR_COLOR = "calendar-color";
    public static final String CALENDAR_ORDER = "calendar-order";
    public static final String GETCTAG = "getctag";
    public static final String SYNC_TOKEN = "sync-token";
    public static final String CALDAV_CALENDAR_TIMEZONE = "calendar-timezone";
    public static final String GET_ETAG = "getetag";
    /**
     * A media type, not an element name. It equals Constants.CONTENT_TYPE_CALENDAR but is a
     * separate constant, so changing one leaves the other as it is.
     */
    public static final String CALENDAR_CONTENT_TYPE = "text/calendar";
    public static final String CHECKSUM_VERSIONS = "checksum-versions";
    public static final String UPDATED_BY = "updated-by";
    public static final String CREATED_BY = "created-by";

    //Properties
    public static final String DAV_ADD_MEMBER = "add-member";
    /**
     * Property local names; the constant's name prefix (DAV_, C_, CS_, K_, E_) tells which XML
     * prefix the element carries in its _OPEN_CLOSE form below.
     */
    public static final String CS_ALLOW_SHARING_MODE = "allowed-sharing-modes";
    public static final String K_AUTO_PROVISIONED = "autoprovisioned";
    public static final String E_BULK_REQUEST = "bulk-requests";
    public static final String CALENDAR_ALARM = "calendar-alarm";
    public static final String CAL_FREE_BUSY = "calendar-free-busy-set";
    /**
     * CAL_TIME_ZONE, DAV_DISP_NAME and DAV_SYNC_TOKEN hold the same strings as
     * CALDAV_CALENDAR_TIMEZONE, DISPLAYNAME and SYNC_TOKEN, so a comparison against either
     * constant of a pair gives the same result.
     */
    public static final String CAL_TIME_ZONE = "calendar-timezone";
    public static final String DAV_DISP_NAME = "displayname";
    public static final String CS_GETCTAG = "getctag";
    public static final String CS_INVITE = "invite";
    public static final String K_LANG_CODE = "language-code";
    public static final String K_LOC_CODE = "location-code";
    public static final String CS_PRE_PUBLISH_URL = "pre-publish-url";
    public static final String CS_PUB_URL = "publish-url";
    public static final String CS_PUSH_TRANSPORT = "push-transports";
    public static final String CS_PUSH_KEY = "pushkey";
    public static final String DAV_QUOTA_AVAIL_BYTE = "quota-available-bytes";
    public static final String DAV_QUOTA_USED_BYTE = "quota-used-bytes";
    public static final String K_REFRESH_RATE = "refreshrate";
    public static final String DAV_RESOURCE_ID = "resource-id";
    public static final String C_SCHED_CAL_TRANSP = "schedule-calendar-transp";
    public static final String C_SCHED_DEFAULT_CAL_URL = "schedule-default-calendar-URL";
    public static final String CS_SOURCE = "source";
    public static final String CS_SUBSCRIBED_STRIP_ALARM = "subscribed-strip-alarms";
    public static final String CS_SUBSCRIBED_STRIP_ATTACHMENTS = "subscribed-strip-attachments";
    public static final String CS_SUBSCRIBED_STRIP_TODOS = "subscribed-strip-todos";

    /**
     * The two strings differ only by a trailing s, so an exact match on one never matches the
     * other.
     */
    public static final String C_SUPPORTED_CAL_COMP_SET = "supported-calendar-component-set";
    public static final String C_SUPPORTED_CAL_COMP_SETS = "supported-calendar-component-sets";
    public static final String DAV_SYNC_TOKEN = "sync-token";

    //Properties(Open-close)
    public static final String DAV_ADD_MEMBER_OPEN_CLOSE = "<D:add-member/>";
    /**
     * Empty self-closing elements are the WebDAV form for naming a property without a value, as in
     * a property list or a propstat that reports 404 for properties the server cannot supply. Only
     * MULTI_STATUS_NAMESPACES binds all their prefixes, so they need to sit inside that root to be
     * well-formed.
     */
    public static final String CS_ALLOW_SHARING_MODE_OPEN_CLOSE = "<CS:allowed-sharing-modes/>";
    public static final String K_AUTO_PROVISIONED_OPEN_CLOSE = "<K:autoprovisioned/>";
    /**
     * This element binds E locally to a different namespace URI. In XML the local declaration
     * overrides the root's CardDAV binding of E, but only inside this element.
     */
    public static final String E_BULK_REQUEST_OPEN_CLOSE = "<E:bulk-requests xmlns:E=\"http://me.com/_namespace/\"/>";
    public static final String CALENDAR_ALARM_OPEN_CLOSE = "<C:calendar-alarm/>";
    public static final String CALENDAR_COLOR_OPEN_CLOSE = "<K:calendar-color/>";
    public static final String CALENDAR_DESCRIPTION_OPEN_CLOSE = "<C:calendar-description/>";
    public static final String CAL_FREE_BUSY_OPEN_CLOSE = "<C:calendar-free-busy-set/>";
    public static final String CAL_ORDER_OPEN_CLOSE = "<K:calendar-order/>";
    public static final String CAL_TIME_ZONE_OPEN_CLOSE = "<C:calendar-timezone/>";
    public static final String DAV_DISP_NAME_OPEN_CLOSE = " <D:displayname/>";
    public static final String CS_GETCTAG__OPEN_CLOSE = "<CS:getctag/>";
    public static final String CS_INVITE_OPEN_CLOSE = "<CS:invite/>";
    public static final String K_LANG_CODE_OPEN_CLOSE = "<K:language-code/>";
    public static final String K_LOC_CODE_OPEN_CLOSE = "<K:location-code/>";
    public static final String CS_PRE_PUBLISH_URL_OPEN_CLOSE = "<CS:pre-publish-url/>";
    public static final String CS_PUB_URL_OPEN_CLOSE = "<CS:publish-url/>";
    public static final String CS_PUSH_TRANSPORT_OPEN_CLOSE = "<CS:push-transports/>";
    public static final String CS_PUSH_KEY_OPEN_CLOSE = "<CS:pushkey/>";
    public static final String DAV_QUOTA_AVAIL_BYTE_OPEN_CLOSE = "<D:quota-available-bytes/>";
    public static final String DAV_QUOTA_USED_BYTE_OPEN_CLOSE = "<D:quota-used-bytes/>";
    public static final String K_REFRESH_RATE_OPEN_CLOSE = "<K:refreshrate/>";
    public static final String DAV_RESOURCE_ID_OPEN_CLOSE = "<D:resource-id/>";
    public static final String C_SCHED_CAL_TRANSP_OPEN_CLOSE = "<C:schedule-calendar-transp/>";
    public static final String C_SCHED_DEFAULT_CAL_URL_OPEN_CLOSE = "<C:schedule-default-calendar-URL/>";
    public static final String CS_SOURCE_OPEN_CLOSE = "<CS:source/>";
    public static final String CS_SUBSCRIBED_STRIP_ALARM_OPEN_CLOSE = "<CS:subscribed-strip-alarms/>";
    public static final String CS_SUBSCRIBED_STRIP_ATTACHMENTS_OPEN_CLOSE = "<CS:subscribed-strip-attachments/>";
    public static final String CS_SUBSCRIBED_STRIP_TODOS_OPEN_CLOSE = "<CS:subscribed-strip-todos/>";

    public static final String C_SUPPORTED_CAL_COMP_SET_OPEN_CLOSE = "<C:supported-calendar-component-set/>";
    public static final String C_SUPPORTED_CAL_COMP_SETS_OPEN_CLOSE = "<C:supported-calendar-component-sets/>";
    public static final String DAV_SYNC_TOKEN_OPEN_CLOSE = "<D:sync-token/>";
    public static final String CS_GETCTAG_OPEN_CLOSE = "<CS:getctag/>";

    //Misc
    public static final String PROLOG = "<?xml version='1.0' encoding='utf-8'?>";
    /**
     * PROLOG has to be the very first text of the body, and this root opener follows it. It binds
     * D, C, E, CS and K and is closed by DAV_MULTISTATUS_CLOSE. One resource inside it reads:
     * <D:response><D:href>/cal/</D:href><D:propstat><D:prop><D:displayname>Work</D:displayname></D:prop><D:status>HTTP/1.1
     * 200 OK</D:status></D:propstat></D:response>.
     */
    public static final String MULTI_STATUS_NAMESPACES = "<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >";
    public static final String DAV_MULTISTATUS_CLOSE = "</D:multistatus>";
    /**
     * A narrower root that binds only D, C and CS. Fragments using E or K need their own xmlns
     * inside it, which the iCal_ color and order openers and the address book home-set opener
     * carry.
     */
    public static final String REPORT_DAV_MULTI_STATUS_NAMESPACES = "<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:CS=\"http://calendarserver.org/ns/\">";
    /**
     * A response holds one href and one or more propstats. Each propstat pairs one prop with one
     * status, so found and missing properties go in separate propstats.
     */
    public static final String DAV_RESPONSE_OPEN = "<D:response>";
    public static final String DAV_RESPONSE_CLOSE = "</D:response>";
    /**
     * Text between an open and a close tag is inserted as is. Characters such as & and < in hrefs
     * or values must be escaped first, or the document is not well-formed.
     */
    public static final String DAV_HREF_OPEN = "<D:href>";
    public static final String DAV_HREF_CLOSE = "</D:href>";
    public static final String DAV_PROPSTAT_OPEN = "<D:propstat>";
    public static final String DAV_PROPSTAT_CLOSE = "</D:propstat>";
    public static final String DAV_PROP_OPEN = "<D:prop>";
    public static final String DAV_PROP_CLOSE = "</D:prop>";

    //Properties(Open-Close)
    public static final String DAV_PRINCIPAL_COLLECTION_SET_OPEN = "<D:principal-collection-set>";
    /**
     * Paired tags wrap a value, usually one or more D:href elements; the _SELF_CLOSE variants name
     * the same property with no value.
     */
    public static final String DAV_PRINCIPAL_COLLECTION_SET_CLOSE = "</D:principal-collection-set>";
    public static final String DAV_CURRENT_USER_PRINCIPAL_OPEN = "<D:current-user-principal>";
    public static final String DAV_CURRENT_USER_PRINCIPAL_CLOSE = "</D:current-user-principal>";
    public static final String DAV_PRINCIPAL_URL_OPEN = "<D:principal-URL>";
    public static final String DAV_PRINCIPAL_URL_CLOSE = "</D:principal-URL>";
    public static final String DAV_PRINCIPAL_URL_SELF_CLOSE = "<D:principal-URL/>";
    public static final String CALDAV_TIMEZONE_OPEN_CLOSE = "<C:calendar-timezone/>";
    public static final String CHECKSUM_VERSIONS_OPEN_CLOSE = "<CS:checksum-versions/>";
    public static final String DAV_DISPLAY_NAME_OPEN = "<D:displayname>";
    public static final String DAV_DISPLAY_NAME_CLOSE = "</D:displayname>";
    public static final String DAV_DISPLAY_NAME_SELF_CLOSE = "<D:displayname/>";
    /**
     * The status content is a full status line such as Constants.HTTP_STATUS_404_NOTFOUND, not a
     * bare code.
     */
    public static final String DAV_STATUS_OPEN = "<D:status>";
    public static final String DAV_STATUS_CLOSE = "</D:status>";

    //Report
    public static final String DAV_REPORT_OPEN = "<D:report>";
    public static final String DAV_REPORT_CLOSE = "</D:report>";
    /**
     * Nesting for reports: supported-report-set holds one supported-report per report. Each
     * supported-report wraps a report element around one REPORTS fragment, e.g.
     * <D:supported-report><D:report><C:calendar-query/></D:report></D:supported-report>.
     */
    public static final String DAV_SUPPORTED_REPORT_OPEN = "<D:supported-report>";
    public static final String DAV_SUPPORTED_REPORT_CLOSE = "</D:supported-report>";

    //Resource
    public static final String DAV_RESOURCE_TYPE_OPEN = "<D:resourcetype>";
    public static final String DAV_RESOURCE_TYPE_CLOSE = "</D:resourcetype>";

    //Privileges
    public static final String DAV_CURRENT_USER_PRIVILEGE_SET_OPEN = "<D:current-user-privilege-set>";
    public static final String DAV_CURRENT_USER_PRIVILEGE_SET_CLOSE = "</D:current-user-privilege-set>";
    /**
     * Each privilege goes in its own wrapper:
     * <D:current-user-privilege-set><D:privilege><D:read/></D:privilege><D:privilege><D:write/></D:privilege></D:current-user-privilege-set>.
     */
    public static final String DAV_PRIVILEGE_OPEN = "<D:privilege>";
    public static final String DAV_PRIVILEGE_CLOSE = "</D:privilege>";

    /**
     * In the WebDAV ACL hierarchy D:all contains D:write, and D:write contains write-properties
     * and write-content, so granting a broader privilege implies the narrower ones.
     */
    public static final String DAV_READ = "<D:read/>";
    public static final String DAV_WRITE = "<D:write/>";
    public static final String DAV_ALL ="<D:all/>";
    public static final String DAV_WRITE_PROPERTIES = "<D:write-properties/>";
    public static final String DAV_WRITE_CONTENT ="<D:write-content/>";

    //Report-set
    public static final String DAV_SUPPORTED_REPORT_SET_OPEN = "<D:supported-report-set>";
    public static final String DAV_SUPPORTED_REPORT_SET_CLOSE = "</D:supported-report-set>";

    //Calendar
    public static final String iCal_CALENDAR_COLOR_OPEN = "<K:calendar-color xmlns:K=\"http://apple.com/ns/ical/\">";
    /**
     * The color opener and self-closing form declare xmlns:K themselves, so they are well-formed
     * under either multistatus root.
     */
    public static final String iCal_CALENDAR_COLOR_CLOSE = "</K:calendar-color>";
    public static final String iCal_CALENDAR_COLOR_OPEN_CLOSE = "<K:calendar-color xmlns:K=\"http://apple.com/ns/ical/\"/>";

    public static final String iCal_CALENDAR_ORDER_OPEN = "<K:calendar-order xmlns:K=\"http://apple.com/ns/ical/\">";
    public static final String iCal_CALENDAR_ORDER_CLOSE = "</K:calendar-order>";

    /**
     * The paired form wraps the href of the calendar home, and the self-closing form names the
     * property without a value.
     */
    public static final String CALDAV_CALENDAR_HOME_SET_OPEN = "<C:calendar-home-set>";
    public static final String CALDAV_CALENDAR_HOME_SET_CLOSE = "</C:calendar-home-set>";
    public static final String CALDAV_CALENDAR_HOME_SELF_CLOSE = "<C:calendar-home-set/>";
    public static final String CS_UPDATED_BY_OPEN_CLOSE = "<CS:updated-by/>";
    public static final String CS_CREATED_BY_OPEN_CLOSE = "<CS:created-by/>";

    //User Address Set
    public static final String CALDAV_CALENDAR_USER_ADDRESS_SET_OPEN = "<C:calendar-user-address-set>";
    /**
     * The set typically holds hrefs such as a mailto: URI; Constants.MAILTO holds that scheme name
     * without the colon.
     */
    public static final String CALDAV_CALENDAR_USER_ADDRESS_SET_CLOSE = "</C:calendar-user-address-set>";
    public static final String CALDAV_CALENDAR_USER_ADDRESS_SET_SELF_CLOSE = "<C:calendar-user-address-set/>";

    //REPORTS
    public static final String SYNC_COLLECTION = "<D:sync-collection/>";
    /**
     * Report names in self-closing form, for supported-report listings. CARDDAV_ADDRESSBOOK_QUERY
     * uses E, which only MULTI_STATUS_NAMESPACES binds.
     */
    public static final String CALDAV_CALENDAR_MULTIGET = "<C:calendar-multiget/>";
    public static final String CALDAV_CALENDAR_QUERY = "<C:calendar-query/>";
    public static final String CARDDAV_ADDRESSBOOK_QUERY = "<E:addressbook-query/>";
    public static final String ACL_QUERY = "<D:acl-query/>";

    //Resources
    public static final String DAV_COLLECTION = "<D:collection/>";
    /**
     * Inside resourcetype a plain collection lists DAV_COLLECTION and a calendar collection lists
     * DAV_COLLECTION and CALDAV_CALENDAR, while an empty resourcetype marks a non-collection
     * resource.
     */
    public static final String DAV_PRINCIPAL = "<D:principal/>";
    public static final String CALDAV_CALENDAR = "<C:calendar/>";

    //Owner
    public static final String DAV_OWNER_OPEN = "<D:owner>";
    public static final String DAV_OWNER_CLOSE = "</D:owner>";

    //Get Ctag
    public static final String CS_GET_CTAG_OPEN = "<CS:getctag>";
    public static final String CS_GET_CTAG_CLOSE = "</CS:getctag>";

    //Calendar Description
    public static final String CALDAV_CALENDAR_DESCRIPTION_OPEN = "<C:calendar-description>";
    public static final String CALDAV_CALENDAR_DISCRIPTION_CLOSE = "</C:calendar-description>";

    //Supported Calendar Component Set
    public static final String CALDAV_SUPPORTED_CALENDAR_COMPONENT_SET_OPEN = "<C:supported-calendar-component-set>";
    /**
     * Per CalDAV this wraps comp elements such as <C:comp name="VEVENT"/>, whose names match the
     * Constants.CALENDAR_COMPONENT_ values.
     */
    public static final String CALDAV_SUPPORTED_CALENDAR_COMPONENT_SET_CLOSE = "</C:supported-calendar-component-set>";

    //Sysnc token
    public static final String DAV_SYNC_TOKEN_OPEN = "<D:sync-token>";
    public static final String DAV_SYNC_TOKEN_CLOSE = "</D:sync-token>";
    /**
     * A URI rather than markup; a sync-token value under the WebDAV sync standard is a URI.
     */
    public static final String DAV_SYNC_TOKEN_NS = "http://calendar-sync.example/ns/sync/";

    //Etag
    public static final String DAV_GET_ETAG_OPEN = "<D:getetag>";
    public static final String DAV_GET_ETAG_CLOSE = "</D:getetag>";

    //Content Type
    public static final String DAV_GET_CONTENT_TYPE_OPEN = "<D:getcontenttype>";
    public static final String DAV_GET_CONTENT_TYPE_CLOSE = "</D:getcontenttype>";

    //Calendar Data
    public static final String CALDAV_CALENDAR_DATA_OPEN = "<C:calendar-data>";
    /**
     * The iCalendar text goes between these tags, XML-escaped, running from BEGIN_VCALENDAR_TAG to
     * END_VCALENDAR_TAG.
     */
    public static final String CALDAV_CALENDAR_DATA_CLOSE = "</C:calendar-data>";

    //Constants
    public static final String CALENDAR_EVENT_TYPE = "text/calendar;charset=utf-8;component=\"VEVENT\"";
    /**
     * Media types with a component parameter; the two differ only in the quoted component name,
     * VEVENT for events and VTODO for tasks.
     */
    public static final String CALENDAR_TODO_TYPE =  "text/calendar;charset=utf-8;component=\"VTODO\"";
    /**
     * iCalendar boundary lines nest a component inside the calendar, as BEGIN:VCALENDAR,
     * BEGIN:VEVENT, properties, END:VEVENT, END:VCALENDAR. Each iCalendar line ends with CRLF.
     */
    public static final String BEGIN_VCALENDAR_TAG = "BEGIN:VCALENDAR";
    public static final String END_VCALENDAR_TAG = "END:VCALENDAR";
    public static final String BEGIN_VEVENT_TAG = "BEGIN:VEVENT";
    public static final String END_VEVENT_TAG = "END:VEVENT";
    public static final String BEGIN_VTODO_TAG = "BEGIN:VTODO";
    public static final String END_VTODO_TAG = "END:VTODO";

    //CardDav Constants
    public static final String CARDDAV_ADDRESSBOOK_HOME_SET_OPEN ="<E:addressbook-home-set xmlns:D=\"DAV:\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\">";
    /**
     * The opener declares D and E itself, so it stays well-formed even under
     * REPORT_DAV_MULTI_STATUS_NAMESPACES, which binds no E.
     */
    public static final String CARDDAV_ADDRESSBOOK_HOME_SET_CLOSE = "</E:addressbook-home-set>";
    /**
     * Address data holds vCard text from BEGIN_VCARD_TAG to END_VCARD_TAG, the same form
     * ContactDataConverter reads.
     */
    public static final String CARDDAV_ADDRESS_DATA_OPEN = "<E:address-data>";
    public static final String CARDDAV_ADDRESS_DATA_CLOSE = "</E:address-data>";
    public static final String BEGIN_VCARD_TAG = "BEGIN:VCARD";
    public static final String END_VCARD_TAG = "END:VCARD";

    /**
     * Holds the same string as Constants.ROOT.
     */
    public static final String FORWARD_SLASH = "/";

    /**
     * The private constructor stops instantiation, so the class is only a holder of constants.
     */
    private XMLTAG(){}
}
