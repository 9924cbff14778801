/*
 * Captures an incoming servlet request once, at construction, into plain fields: the path with
 * double slashes collapsed and split into elements, the method, protocol and URI, the whole body
 * as a string, and the authenticated user's name and UID. After those fields are set, the
 * constructor builds the inner processor. For PROPFIND, PROPPATCH and REPORT requests, the
 * processor streams the stored body as XML and records the report kind, component and time-range
 * filters, sync token and level, hrefs and requested properties. The processor reads the outer
 * method and body and writes into the outer property map, so it can only be created after
 * initProperties has finished. A parse error is printed, and flags set before the failure keep
 * their values.
 */
package de.zenlatro.caldav.jetty.utility;

import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.jetty.content.CaldavRequestXMLHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.IOUtils;

/*
 * Request abstraction.
 * This wraps the HttpServletRequest.
 */
public class CaldavJettyRequest {
    private String method = "";
    private String path = "";
    private String protocol = "";
    private String[] pathElementArray;
    private String requestBody = "";
    private URI requestURI;
    private String caldavUserName = "";
    private ZenlatroUID caldavUsersZenlatroUID = ZenlatroUID.NullID();
    /**
     * Filled by the inner processor from prop elements and keyed by local name only, without
     * namespace. A later element with the same local name overwrites the earlier value.
     */
    private HashMap<String, String> propertyMap = null;

    private JettyCaldavRequestProcessor processedRequest = null;

    public CaldavJettyRequest(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws Exception {
        propertyMap = new HashMap<String, String>();
        // Order matters here: setPathElements reads the path stored by setRequestPath, and the
        // processor created on the next line reads the method and body, so all fields must be set
        // before it.
        initProperties(servletRequest);
        setProcessedRequest(new JettyCaldavRequestProcessor());
    }

    private void initProperties(HttpServletRequest servletRequest) throws Exception {
        setRequestPath(servletRequest);
        setMethod(servletRequest.getMethod());
        setProtocol(servletRequest);
        setPathElements(getRequestPath());
        // Built from the raw servlet URI without collapsing double slashes, so it can differ from
        // the stored path. URI.create throws IllegalArgumentException for a string that is not a
        // valid URI, and this propagates out of the constructor.
        setRequestURI(servletRequest);
        setRequestBody(servletRequest);
        setCaldavUserName(servletRequest);
        setCaldavUsersZenlatroUID(servletRequest);
    }

    private void setProtocol(final HttpServletRequest servletRequest) {
        this.protocol = servletRequest.getProtocol();
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getRequestMethod() {
        return method;
    }

    public String getCaldavUserName() {
        return caldavUserName;
    }

    /**
     * Leaves the name empty when no user is authenticated.
     */
    private void setCaldavUserName(HttpServletRequest servletRequest) {
        Principal principal = servletRequest.getUserPrincipal();
        if (principal != null) {
            this.caldavUserName = principal.getName();
        }
    }

    public ZenlatroUID getCaldavUsersZenlatroUID() {
        return caldavUsersZenlatroUID;
    }

    /**
     * Without a principal the UID stays ZenlatroUID.NullID().
     */
    private void setCaldavUsersZenlatroUID(HttpServletRequest servletRequest) {
        Principal principal = servletRequest.getUserPrincipal();
        if (principal != null) {
            String caldavUsersName = principal.getName();
            // The user lookup runs once per authenticated request, at construction.
            this.caldavUsersZenlatroUID = CalCardInterfaceHelper.GetUserUIDFromName(caldavUsersName);
        }
    }

    /**
     * Reads the whole input stream into memory. After this the servlet stream is consumed, so the
     * processor parses the stored string, not the stream.
     */
    private void setRequestBody(HttpServletRequest servletRequest) throws Exception {
        InputStream requestInstream = servletRequest.getInputStream();
        StringWriter stringWriter = new StringWriter();
        // The body is read in the charset that the request names, else in UTF-8.
        String encoding = servletRequest.getCharacterEncoding();

        try {
            IOUtils.copy(requestInstream, stringWriter, encoding != null ? encoding : "UTF-8");
        } catch (IOException e) {
            // An IOException during copying is only printed, and whatever was copied so far
            // becomes the body.
            e.printStackTrace();
        }

        this.requestBody = stringWriter.toString();
    }

    public String getRequestBody() {
        return requestBody;
    }

    private void setMethod(String requestMethod) {
        this.method = requestMethod;
    }

    public String getMethod() {
        return this.method;
    }

    private void setPathElements(String requestPath) {
        // A null or empty path, or one without any slash, yields an empty array rather than a
        // one-element one.
        if (requestPath != null && !requestPath.isEmpty() && requestPath.contains("/")) {
            // split keeps a leading empty string and drops trailing ones. For example "/cal/bob/"
            // gives "", "cal" and "bob", while "/" gives an empty array.
            this.pathElementArray = requestPath.split("/");
        } else {
            this.pathElementArray = new String[0];
        }
    }

    public String[] getPathElements() {
        return this.pathElementArray;
    }

    public String getRequestPath() {
        return path;
    }

    private void setRequestPath(HttpServletRequest httpServletRequest) {
        // A single pass replaces non-overlapping pairs, so "///a" becomes "//a", not "/a".
        String requestURI = httpServletRequest.getRequestURI();
        /* some clients send requests with double slashes */
        this.path = requestURI.replaceAll("//", "/");
    }

    public URI getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(HttpServletRequest httpServletRequest) {
        String uriStr = httpServletRequest.getRequestURI();
        this.requestURI = URI.create(uriStr);
    }

    public JettyCaldavRequestProcessor getProcessedRequest() {
        return processedRequest;
    }

    public void setProcessedRequest(JettyCaldavRequestProcessor processedRequest) {
        this.processedRequest = processedRequest;
    }

    /*
	 * Helper inner class to parse the request body.
	 */
    public class JettyCaldavRequestProcessor {

        /* xml/http requests */
        private HashSet<String> hrefs;
        private boolean vEVENT;   // a component tag for an event
        private boolean vTODO;     // or a component tag for an todo
        private boolean vCARD;

        private boolean isCalendarMultiGet = false;
        private boolean isAddressBookMultiGet = false;
        private boolean syncCollection = false;
        private boolean isAddressBookQuery = false;

        /**
         * Both stay null unless a time-range element is found, and they hold the raw attribute
         * strings unparsed.
         */
        private String timeRangeStart, timeRangeEnd;

        /**
         * Holds only the part of the client's token after its last slash, not the whole token.
         */
        private String syncTokenValue;
        /**
         * Stays zero unless a sync-level element was read.
         */
        private int syncLevel;

        private boolean isTimeRangeFilter;
        private boolean isCompFilter;

        /**
         * Tags are matched by local name only, so namespace prefixes make no difference.
         */
        private static final String HREF_TAG = "href";
        private static final String PROP_TAG = "prop";
        private static final String COMP_FILTER_TAG = "comp-filter";
        private static final String CALENDAR_MULTIGET_TAG = "calendar-multiget";
        private static final String ADDRESSBOOK_MULTIGET_TAG = "addressbook-multiget";
        private static final String ADDRESSBOOK_QUERY_TAG = "addressbook-query";
        private static final String TIME_RANGE_TAG = "time-range";
        private static final String SYNC_COLLECTION_TAG = "sync-collection";
        private static final String SYNC_TOKEN_TAG = "sync-token";
        private static final String SYNC_LEVEL_TAG = "sync-level";

        public JettyCaldavRequestProcessor() {
            // Parsing runs inside the constructor, so the outer request fields must already be set
            // when this object is created.
            parseRequest();
        }

        private void parseRequest() {
            // Only these three methods have their body parsed. For any other method every flag
            // stays false and hrefs stays null.
            if (CaldavJettyRequest.this.getRequestBody() != null && (isPropFind() || isPropPatch() || isReport())) {
                try {
                    parseRequestBody();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void parseRequestBody() throws Exception {
            XMLStreamReader streamReader = null;

            try {
                // Walks every XML event. The handlers called from the switch consume events up to
                // their own end tag, so elements inside comp-filter, prop and sync-collection are
                // read by those handlers, not by this switch.
                streamReader = CaldavRequestXMLHelper.createXMLStreamReader(requestBody);
                while (streamReader.hasNext()) {

                    streamReader.next();
                    if (CaldavRequestXMLHelper.isStartElement(streamReader)) {
                        String eventLocalName = streamReader.getLocalName();
                        // Any other tag name has no case and is skipped.
                        switch (eventLocalName) {
                            case CALENDAR_MULTIGET_TAG:
                                setCalendarMultiGet(true);
                                break;
                            case (COMP_FILTER_TAG):
                                setCompFilter(true);
                                // The handler first advances past this start element, so it never
                                // reads this element's own name attribute, only nested ones. For
                                // example, in comp-filter name="VCALENDAR" containing comp-filter
                                // name="VEVENT", only VEVENT is seen.
                                handleCompFilter(streamReader);
                                break;
                            case (HREF_TAG):
                                if (hrefs == null) {
                                    // Created lazily on the first href, so getRequestResourceHrefs
                                    // returns null when the body had no href.
                                    hrefs = new HashSet<String>();
                                }
                                hrefs.add(URIUtil.decode(encodePlusSignForHREF(streamReader.getElementText())));
                                break;
                            case (PROP_TAG):
                                handleProperties(streamReader);
                                break;
                            case (SYNC_COLLECTION_TAG):
                                setSyncCollection(true);
                                handleSyncCollection(streamReader);
                                break;
                            case (ADDRESSBOOK_QUERY_TAG):
                                setisAddressQuery(true);
                                handleAddressBookQuery(streamReader);
                                break;
                            case (ADDRESSBOOK_MULTIGET_TAG):
                                setAddressBookMultiGet(true);
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                streamReader.close();
            }

        }

        private void handleAddressBookQuery(XMLStreamReader streamReader) {
            System.out.println("check if anything to***** implement addressbook query");
        }

        private void setisAddressQuery(boolean isAddressQuery) {
            setAddressBookQuery(true);
        }

        /*
		 * Reads sync-token, sync-level and the requested properties of a sync-collection.
		 */
        protected void handleSyncCollection(XMLStreamReader streamReader) throws Exception {
            // Stops at the sync-collection end tag or at the end of input. A prop inside it fills
            // the same property map as a top-level prop.
            while (streamReader.hasNext()
                    && !CaldavRequestXMLHelper.isEndElement(streamReader, SYNC_COLLECTION_TAG)) {
                streamReader.next();
                if (CaldavRequestXMLHelper.isStartElement(streamReader, SYNC_TOKEN_TAG)) {
                    String sync_token_value = streamReader.getElementText();
                    String cTag = ExtractCTagFromSyncToken(sync_token_value);
                    setSyncTokenValue(cTag);

                } else if (CaldavRequestXMLHelper.isStartElement(streamReader, SYNC_LEVEL_TAG)) {
                    String sync_level_value = streamReader.getElementText();
                    setSyncLevel(StringHelper.IntExt(sync_level_value));
                } else if (CaldavRequestXMLHelper.isStartElement(streamReader, PROP_TAG)) {
                    handleProperties(streamReader);
                }
            }
        }

        public String ExtractCTagFromSyncToken(String syncToken) {
            // Without a slash lastIndexOf gives -1, so the whole token is returned. For example
            // "abc/42" gives "42", while "abc/" gives an empty string.
            int lastOccurenceOfDelimiter = syncToken.lastIndexOf("/");
            String cTag = syncToken.substring(lastOccurenceOfDelimiter + 1);
            return cTag;
        }

        protected void handleCompFilter(XMLStreamReader streamReader) throws Exception {
            // Ends at the first comp-filter end tag, which for nested filters is the inner one's.
            // The outer parse loop then continues from there.
            while (streamReader.hasNext()
                    && !CaldavRequestXMLHelper.isEndElement(streamReader, COMP_FILTER_TAG)) {

                streamReader.next();
                if (CaldavRequestXMLHelper.isStartElement(streamReader, COMP_FILTER_TAG)) {
                    String name = streamReader.getAttributeValue(null, "name");
                    // Names are compared case-insensitively. Any other component name, such as
                    // VJOURNAL, sets no flag.
                    if ("VEVENT".equalsIgnoreCase(name)) {
                        setvEVENT(true);
                    } else if ("VTODO".equalsIgnoreCase(name)) {
                        setvTODO(true);
                    }

                } else if (CaldavRequestXMLHelper.isStartElement(streamReader, TIME_RANGE_TAG)) {
                    // The flag is set even when an attribute is absent, in which case that bound
                    // is null.
                    setTimeRangeFilter(true);
                    setTimeRangeStart(streamReader.getAttributeValue(null, "start"));
                    setTimeRangeEnd(streamReader.getAttributeValue(null, "end"));
                }
            }
        }

        /*
		 * Add the requested properties.
		 */
        private void handleProperties(XMLStreamReader streamReader) throws XMLStreamException {
            // Each start element inside prop is stored. Since hasText is false on a start element,
            // only displayname and calendar-color have their text read. Others are stored with
            // empty text; for example, getetag maps to "".
            while (streamReader.hasNext()
                    && !CaldavRequestXMLHelper.isEndElement(streamReader, PROP_TAG)) {
                streamReader.next();
                if (CaldavRequestXMLHelper.isStartElement(streamReader)) {
                    String localName = streamReader.getLocalName();
                    String elementText = "";

                    if ("displayname".equals(localName) || streamReader.hasText()) {
                        // getElementText moves the reader to this element's end tag, so the
                        // following check sees an end element and does not read again.
                        elementText = streamReader.getElementText();
                    }
                    if ("calendar-color".equals(localName) || streamReader.hasText()) {
                        elementText = streamReader.getElementText();
                    }

                    CaldavJettyRequest.this.propertyMap.put(localName, elementText);
                }
            }
        }

        private boolean isPropFind() {
            return "PROPFIND".equalsIgnoreCase(method);
        }

        private boolean isPropPatch() {
            return "PROPPATCH".equalsIgnoreCase(method);
        }

        private boolean isReport() {
            return "REPORT".equalsIgnoreCase(method);
        }

        /*
		 * The request is on the root if the path has at most one element.
		 */
        public boolean isRoot() {
            // For example, "/" splits into zero elements and counts as root, while "/cal" splits
            // into "" and "cal", two elements, and does not.
            return CaldavJettyRequest.this.getPathElements().length == 0 || CaldavJettyRequest.this.getPathElements().length == 1;
        }

        /*
		 * Escapes '+' so that URL decoding keeps it as a literal plus sign.
		 */
        private String encodePlusSignForHREF(String url) {
            if (url.indexOf('+') >= 0) {
                Pattern pattern = Pattern.compile("\\+");
                url = pattern.matcher(url).replaceAll("%2B");
            }
            return url;
        }


        /**
         * Return the start of the time range. Null if there is none.
         *
         * @return getTimeRangeStart
         */
        public String getTimeRangeStart() {
            return timeRangeStart;
        }

        public void setTimeRangeStart(String timeRangeStart) {
            this.timeRangeStart = timeRangeStart;
        }

        /**
         * Return the end of the time range. Null if there is none.
         * @return getTimeRangeEnd
         */
        public String getTimeRangeEnd() {
            return timeRangeEnd;
        }

        public void setTimeRangeEnd(String timeRangeEnd) {
            this.timeRangeEnd = timeRangeEnd;
        }

        public boolean isvEVENT() {
            return vEVENT;
        }

        public void setvEVENT(boolean vEVENT) {
            this.vEVENT = vEVENT;
        }

        public boolean isvTODO() {
            return vTODO;
        }

        public void setvTODO(boolean vTODO) {
            this.vTODO = vTODO;
        }

        public boolean hasProperty(String propertyName) {
            return propertyMap.containsKey(propertyName);
        }

        public String getProperty(String propertyName) {
            // Returns an empty string both for an absent property and for one stored with empty
            // text. Use hasProperty to tell these apart.
            if (propertyMap.containsKey(propertyName)) {
                return propertyMap.get(propertyName);
            } else {
                return "";
            }
        }

        public boolean isTimeRangeFilter() {
            return isTimeRangeFilter;
        }

        public void setTimeRangeFilter(boolean isTimeRangeFilter) {
            this.isTimeRangeFilter = isTimeRangeFilter;
        }

        public String getSyncTokenValue() {
            return syncTokenValue;
        }

        public void setSyncTokenValue(String syncTokenValue) {
            this.syncTokenValue = syncTokenValue;
        }

        public int getSyncLevel() {
            return syncLevel;
        }

        public void setSyncLevel(int syncLevel) {
            this.syncLevel = syncLevel;
        }

        public boolean isSyncCollection() {
            return syncCollection;
        }

        public void setSyncCollection(boolean syncCollection) {
            this.syncCollection = syncCollection;
        }

        public boolean isCalendarMultiGet() {
            return isCalendarMultiGet;
        }

        public void setCalendarMultiGet(boolean isMultiGet) {
            isCalendarMultiGet = isMultiGet;
        }

        /**
         * Null when the parsed body contained no href element.
         */
        public HashSet<String> getRequestResourceHrefs() {
            return hrefs;
        }

        public boolean isCompFilter() {
            return isCompFilter;
        }

        public void setCompFilter(boolean isCompFilter) {
            this.isCompFilter = isCompFilter;
        }

        public String getAddressbookMultigetTag() {
            return ADDRESSBOOK_MULTIGET_TAG;
        }

        public boolean isAddressBookMultiGet() {
            return isAddressBookMultiGet;
        }

        public void setAddressBookMultiGet(boolean isAddressBookMultiGet) {
            this.isAddressBookMultiGet = isAddressBookMultiGet;
        }

        public boolean isvCARD() {
            return vCARD;
        }

        public void setvCARD(boolean vCARD) {
            this.vCARD = vCARD;
        }

        public boolean isAddressBookQuery() {
            return isAddressBookQuery;
        }

        public void setAddressBookQuery(boolean isAddressBookQuery) {
            this.isAddressBookQuery = isAddressBookQuery;
        }
    }
}
