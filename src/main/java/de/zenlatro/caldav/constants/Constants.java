/*
 * Holds the shared string constants for CalDAV request handling. They cover media types, WebDAV
 * and CalDAV element and privilege names, HTTP method tokens, iCalendar component names, full HTTP
 * status lines and fixed URL path prefixes. The class has no state and cannot be instantiated. The
 * String fields are compile-time constants, so callers inline their values, and a changed value
 * only reaches a caller once that caller is recompiled.
 */
package de.zenlatro.caldav.constants;

public final class Constants {
    /**
     * The private constructor stops instantiation, so the class is only a holder of static values.
     */
    private Constants(){
    }

    /**
     * Media types for iCalendar bodies and for XML bodies such as multistatus replies.
     */
    public static final String CONTENT_TYPE_CALENDAR = "text/calendar";
    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";

    /**
     * 3600 seconds, i.e. one hour.
     */
    public static final int KEEP_ALIVE_TIME_IN_SEC = 3600;

    public static final String DAV_ACL = "acl";
    public static final String DAV_PROP = "prop";
    /**
     * Unlike its neighbours, this is display name text, not an element or privilege name.
     */
    public static final String DAV_DISPLAYNAME = "DemoCalendar";
    public static final String DAV_PRINCIPAL_OWNER = "owner";
    public static final String DAV_PRINCIPAL_AUTHENTICATED = "authenticated";

    //HTTP Methods
    public static final String PROPFIND = "PROPFIND";
    /**
     * HTTP method tokens are case-sensitive, so these must stay upper case to match the method in
     * a request line.
     */
    public static final String OPTIONS = "OPTIONS";
    public static final String PROPPATCH = "PROPPATCH";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String REPORT = "REPORT";
    public static final String GET = "GET";
    public static final String POST = "POST";

    //Privileges
    public static final String PRIVILEGE_READ_FREE_BUSY = "read-free-busy";
    /**
     * Local privilege names without prefix or brackets; their full element forms are written out
     * as markup in XMLTAG.
     */
    public static final String PRIVILEGE_SCHEDULE = "schedule";

    /**
     * Bare element local names, compared against request elements whatever prefix the client bound
     * to their namespace.
     */
    public static final String CALENDAR_DESCRIPTION = "calendar-description";
    public static final String CALENDAR_QUERY = "calendar-query";
    public static final String CALENDAR_DATA = "calendar-data";
    public static final String SYNC_COLLECTION = "sync-collection";
    public static final String SYNC_TOKEN = "sync-token";
    public static final String SYNC_LEVEL = "sync-level";

    //Calendar components
    public static final String KEY_COMPONENT_REFERENCE = "KEY_COMPONENT_REFERENCE";
    /**
     * Component names as they follow BEGIN: and END: in iCalendar text; XMLTAG.BEGIN_VEVENT_TAG,
     * for example, is "BEGIN:" followed by CALENDAR_COMPONENT_VEVENT.
     */
    public static final String CALENDAR_COMPONENT_VEVENT = "VEVENT";
    public static final String CALENDAR_COMPONENT_VTODO = "VTODO";
    public static final String CALENDAR_COMPONENT_VALARM = "VALARM";
    public static final String CALENDAR_COMPONENT_VTIMEZONE = "VTIMEZONE";
    public static final String CALENDAR_COMPONENT_VFREEBUSY = "VFREEBUSY";
    public static final String CALENDAR_COMPONENT_VJOURNAL = "VJOURNAL";

    //HTTP Status
    public static final String HTTP_STATUS_200_OK = "HTTP/1.1 200 OK";
    /**
     * Full status lines including the protocol version, the form a WebDAV status element holds,
     * e.g. "HTTP/1.1 201 Created" rather than the bare code 201.
     */
    public static final String HTTP_STATUS_201_CREATED = "HTTP/1.1 201 Created";
    public static final String HTTP_STATUS_204_NO_CONTENT = "HTTP/1.1 204 No Content";
    public static final String HTTP_STATUS_400_BAD_REQUEST = "HTTP/1.1 400 Bad Request";
    public static final String HTTP_STATUS_403_FORBIDDEN = "HTTP/1.1 403 Forbidden";
    public static final String HTTP_STATUS_404_NOTFOUND = "HTTP/1.1 404 Not Found";
    public static final String HTTP_STATUS_409_CONFLICT = "HTTP/1.1 409 Conflict";
    public static final String HTTP_STATUS_423_LOCKED = "HTTP/1.1 423 Locked";
    public static final Object HTTP_STATUS_401_UNAUTHORIZED = "HTTP/1.1 401 UNAUTHORIZED";
    public static final String HTTP_STATUS_507_INSUFFICIENT_STORAGE = "HTTP/1.1 507 Insufficient Storage";

    //Misc
    public static final String ROOT = "/";
    /**
     * These prefixes start and end with a slash, so appending an id u gives "/principals/users/u"
     * without adding another separator.
     */
    public static final String PRINCIPAL_USERS = "/principals/users/";
    public static final String USERS = "/users/";
    public static final String MAILTO = "mailto";
    /**
     * Header names of conditional requests: If-None-Match with * asks that no resource exists yet,
     * and If-Match carries the ETag the client expects.
     */
    public static final String IF_NONE_MATCH = "If-None-Match";
    public static final String IF_MATCH = "If-Match";
    public static final String NULL_VALUE = "NULL_VALUE";
    /**
     * Unlike the bare names above, these three are self-closing tags without a namespace prefix.
     */
    public static final String EXPAND_PROPERTY = "<expand-property/>";
    public static final String PRINCIPAL_SEARCH_PROPERTY_SET = "<principal-search-property-set/>";
    public static final String PRINCIPAL_PROPERTY_SEARCH = "<principal-property-search/>";
}
