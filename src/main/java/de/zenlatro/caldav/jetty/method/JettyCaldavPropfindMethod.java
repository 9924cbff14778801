/*
 * Answers CalDAV PROPFIND requests by building WebDAV multistatus XML by hand and writing it to
 * the servlet response. propfindResponse sorts the request by its path elements into root, user
 * principal, the user's single calendar, a well-known path, or anything else, which gets 403. For
 * principal and calendar paths it then branches on the Depth header into a depth-zero or depth-one
 * body builder. Each builder checks the parsed request body through requestContainsProperty and
 * emits only the requested properties, reading calendar data such as the CTag, colour, order and
 * event/to-do lists from the shared CaldavInterface. A matching send method then sets the headers
 * and streams the UTF-8 bytes.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.caldav.jetty.utility.PropfindNotFoundPropUtility;
import de.zenlatro.core.helper.CaldavNameHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

import persistent.IObjectInfo;

/**
 * Handles one request: the constructor captures the request, response and parsed data, and
 * propfindResponse is then called once to write the whole answer. Instances keep no state between
 * requests except the static caldavInterface.
 */
public class JettyCaldavPropfindMethod {


    private static final String UTF_8 = "UTF-8";
    /**
     * Wrapper that supplies the path elements, the logged-in CalDAV user's name and UID, and the
     * protocol string used in headers.
     */
    private final CaldavJettyRequest jRequest;
    /**
     * Parsed PROPFIND body. Every "was this property asked for" decision reads it through
     * requestContainsProperty.
     */
    private final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest;
    /**
     * Static, so all instances share one reference, and each constructor call reassigns it from
     * CaldavInterfaceImpl.getInstance().
     */
    protected static CaldavInterface caldavInterface;

    private final HttpServletResponse httpServletResponse;
    private final HttpServletRequest httpServletRequest;

    /**
     * Path elements from the wrapper. The routing checks read index 1 (user segment) and index 2
     * (calendar segment), and each guards the index with pathLength first.
     */
    private String[] requestPathArray;
    /**
     * Cached length of requestPathArray, so routing compares counts without touching the array.
     */
    private int pathLength = 0;


    /**
     * Reads the processed request and path elements once, up front. A null path array would throw
     * here when its length is read, before any routing happens.
     */
    public JettyCaldavPropfindMethod(HttpServletRequest servletRequest, HttpServletResponse servletResponse, CaldavJettyRequest caldavJRequest) throws Exception {

        this.httpServletRequest = servletRequest;
        this.httpServletResponse = servletResponse;
        this.jRequest = caldavJRequest;
        this.processedRequest = caldavJRequest.getProcessedRequest();
        this.caldavInterface = CaldavInterfaceImpl.getInstance();
        this.requestPathArray = jRequest.getPathElements();
        pathLength = requestPathArray.length;
    }


    /**
     * Order matters. Root is tested first because it has no path elements. The user test runs
     * before the well-known test, so a well-known path is only recognised when its second element
     * does not match the current user. Every branch writes its own response, and nothing is
     * returned to the caller.
     */
    public void propfindResponse() throws Exception{
        if(isRoot()){
            //  send propfind response for caldav ROOT
            sendPropfindRootResponse();
        }
        else if(isUser()){
            // The calendar test is reached only after index 1 matched the user, so a calendar path
            // must name both the user and that user's calendar ID.
            if(isCalendar()){
                sendPropfindUserCalendar();
            }
            else{
                sendPropfindUser();
            }
        }
        else if(isWellKnown()){
            // Answers with a redirect and no multistatus body.
            sendWellKnown();
        }
        else{
            // Any path that is neither root, the current user, nor the well-known form, including
            // another user's segment, ends here with 403.
            forbidden();
        }

    }


    /**
     * Picks the body by Depth. If the header is absent or is neither 0 nor 1, responseBody stays
     * "" and an empty body is still sent with status 207.
     */
    private void sendPropfindUserCalendar() {
        String responseBody = "";
        if(depthZero()){
            responseBody = propfindUserCalendarDepthZeroBody();
        }
        else if(depthOne()){
            responseBody = propfindUserCalendarDepthOneBody();
        }
        sendPropfindUserCalendarResponse(responseBody);
    }


    /**
     * Depth-one listing of the calendar collection. The first response describes the collection
     * itself, and each event and then each to-do of the user follows as its own response. If both
     * lists are empty, the multistatus holds only the collection entry.
     */
    private String propfindUserCalendarDepthOneBody() {

        ZenlatroUID loginCaldavUserUID = jRequest.getCaldavUsersZenlatroUID();
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");
        strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");

        strBuilder.append("<D:response>");
        strBuilder.append("<D:href>");
        String href = getCaldavUserUIDForHref(jRequest);
        // Collection href is the user href plus the calendar ID and a slash. For example, "/u1/"
        // with ID "cal" gives "/u1/cal/".
        strBuilder.append(href).append(getUserCalendarID()).append("/");
        strBuilder.append("</D:href>");

        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");
        // The CTag is fetched even when no property that uses it was requested. It serves as the
        // collection's getetag, so the etag changes whenever the CTag does.
        String cTag = caldavInterface.getBearbeiterCalendarsLatestCTAG(loginCaldavUserUID);
        if(requestContainsProperty("getetag")) {
            strBuilder.append("<D:getetag>");
            // Wrapped in literal double quotes here. Entry etags from GetEtagFromObject are
            // appended as returned.
            strBuilder.append("\"" + cTag + "\"");
            strBuilder.append("</D:getetag>");
        }
        if(requestContainsProperty("getcontenttype")) {

            strBuilder.append("<D:getcontenttype>");
            strBuilder.append("text/calendar");
            strBuilder.append("</D:getcontenttype>");
        }
        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 200 OK");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");
        strBuilder.append("</D:response>");

        // Events are listed before to-dos. Each item's href and etag come from
        // CalCardInterfaceHelper, not from this class.
        List<IObjectInfo> eventList = caldavInterface.GetBearbeitersAllEvents(loginCaldavUserUID);
        for(IObjectInfo event : eventList){
            appendPropfindCalendarDepthOneEventProperties(event, strBuilder);
        }

        List<IObjectInfo> todoList = caldavInterface.GetBearbeitersAllTODOs(loginCaldavUserUID);
        for(IObjectInfo todo : todoList){
            appendPropfindCalendarDepthOneTODOProperties(todo, strBuilder);
        }

        strBuilder.append("</D:multistatus>");
        return strBuilder.toString();
    }


    /**
     * Writes one to-do's response entry. Apart from the href helper and the VTODO component in the
     * content type, it matches the event version.
     */
    private void appendPropfindCalendarDepthOneTODOProperties(IObjectInfo todo, StringBuilder strBuilder) {
        strBuilder.append("<D:response>");

        // The href text comes straight from the helper and is not XML-escaped here.
        String href = CalCardInterfaceHelper.GetHrefFromAufgabe(todo);
        strBuilder.append("<D:href>");
        strBuilder.append(href);
        strBuilder.append("</D:href>");

        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");
        if(requestContainsProperty("getetag")) {
            // Computed only when getetag was requested, so unrequested etags cost nothing.
            String eTag = CalCardInterfaceHelper.GetEtagFromObject(todo);
            strBuilder.append("<D:getetag>");
            strBuilder.append(eTag);
            strBuilder.append("</D:getetag>");
        }
        if(requestContainsProperty("getcontenttype")) {
            strBuilder.append("<D:getcontenttype>");
            strBuilder.append("text/calendar;charset=utf-8;component=\"VTODO\"");
            strBuilder.append("</D:getcontenttype>");
        }
        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 200 OK");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");
        strBuilder.append("</D:response>");
    }




    /**
     * Writes one event's response entry with the VEVENT component. Any property that is not
     * requested is simply left out, with no 404 propstat.
     */
    private void appendPropfindCalendarDepthOneEventProperties(IObjectInfo event, StringBuilder strBuilder) {
        strBuilder.append("<D:response>");

        String href = CalCardInterfaceHelper.GetHrefFromTermin(event);
        strBuilder.append("<D:href>");
        strBuilder.append(href);
        strBuilder.append("</D:href>");

        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");
        if(requestContainsProperty("getetag")) {
            String eTag = CalCardInterfaceHelper.GetEtagFromObject(event);
            strBuilder.append("<D:getetag>");
            strBuilder.append(eTag);
            strBuilder.append("</D:getetag>");
        }
        if(requestContainsProperty("getcontenttype")) {
            strBuilder.append("<D:getcontenttype>");
            strBuilder.append("text/calendar;charset=utf-8;component=\"VEVENT\"");
            strBuilder.append("</D:getcontenttype>");
        }
        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 200 OK");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");
        strBuilder.append("</D:response>");
    }

    /**
     * Sends a calendar-level multistatus and logs the request details as well as the body, which
     * the user-level sender does not do. The header steps are the same as in the other senders.
     */
    private void sendPropfindUserCalendarResponse(String responseBody) {
        JettyCaldavLogger.printRequestDetails(httpServletRequest, jRequest);
        JettyCaldavLogger.printResponse(responseBody);
        Date now = MyCalendar.currentDate().GetDate();
        String nowStr = now.toString();
        // Sets a header whose name is the request's protocol string and whose value is the 207
        // code followed by its status text from HttpStatus.
        httpServletResponse.setHeader(jRequest.getProtocol(), HttpStatus.SC_MULTI_STATUS + " " +  HttpStatus.getStatusText(HttpStatus.SC_MULTI_STATUS));
        httpServletResponse.setHeader("Date", nowStr);
        httpServletResponse.setHeader("Server", "demo-calendar-server");
        httpServletResponse.setContentType("text/xml;charset=\"utf-8\"");
        httpServletResponse.setHeader("DAV", "1, 2, 3, calendar-access, addressbook");
        // The length is counted in UTF-8 bytes, not characters, so it matches what is written. For
        // example, one "ä" is one char but two bytes.
        httpServletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
        httpServletResponse.setStatus(HttpStatus.SC_MULTI_STATUS);
        // Try-with-resources closes the stream after the write. Any failure is only printed, so
        // propfindResponse still returns normally.
        try(OutputStream out = httpServletResponse.getOutputStream()) {

            byte[] byteResponse = responseBody.getBytes(StandardCharsets.UTF_8);
            out.write(byteResponse);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Depth-zero view of the calendar collection: a single response whose one 200 propstat holds
     * every requested property it knows. Unknown properties are left out, with no 404 group.
     */
    private String propfindUserCalendarDepthZeroBody() {
        String userNameHref = getCaldavUserUIDForHref(jRequest);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");
        strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");

        strBuilder.append("<D:response>");
        strBuilder.append("<D:href>");
        strBuilder.append(userNameHref).append(getUserCalendarID()).append("/");
        strBuilder.append("</D:href>");


        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");

        if(requestContainsProperty("resourcetype")) {
            strBuilder.append("<D:resourcetype>");
            strBuilder.append("<D:collection/>");
            strBuilder.append("<C:calendar/>");
            strBuilder.append("</D:resourcetype>");
        }

        // Owner is written as bare href text rather than wrapped in a D:href element.
        if(requestContainsProperty("owner")) {
            strBuilder.append("<D:owner>");
            strBuilder.append(userNameHref);
            strBuilder.append("</D:owner>");
        }

        if(requestContainsProperty("displayname")) {
            // The display name is looked up by user name and escaped, because it is
            // user-controlled text. Description and colour are appended as returned.
            String displayName = caldavInterface.getCalendarDisplayName(jRequest.getCaldavUserName());
            strBuilder.append("<D:displayname>");
            strBuilder.append(escapeXml(displayName));
            strBuilder.append("</D:displayname>");
        }

        if(requestContainsProperty("calendar-description")) {
            strBuilder.append("<C:calendar-description>");
            strBuilder.append(caldavInterface.getCalendarDescription());
            strBuilder.append("</C:calendar-description>");
        }

        if(requestContainsProperty("calendar-color")) {
            String color = caldavInterface.getCalendarColor(jRequest.getCaldavUsersZenlatroUID());
            // Redeclares the K prefix on the element, although the multistatus root already binds
            // K to the same namespace.
            strBuilder.append("<K:calendar-color xmlns:K=\"http://apple.com/ns/ical/\">");
            strBuilder.append(color);
            strBuilder.append("</K:calendar-color>");
        }


        if(requestContainsProperty("calendar-order")) {
            strBuilder.append("<K:calendar-order xmlns:K=\"http://apple.com/ns/ical/\">");
            strBuilder.append(caldavInterface.getCalendarOrder(jRequest.getCaldavUsersZenlatroUID()));
            strBuilder.append("</K:calendar-order>");
        }


        // Emits the fixed privilege set only if it was requested. Its position only affects
        // element order.
        currentUserPrivilegeSet(strBuilder);

        if(requestContainsProperty("supported-calendar-component-set")) {
            strBuilder.append("<C:supported-calendar-component-set>");
            strBuilder.append("<C:comp name=\"VEVENT\"/><C:comp name=\"VTODO\"/>");
            strBuilder.append("</C:supported-calendar-component-set>");
        }

        // Fetched unconditionally because the log line below uses it. getctag, sync-token and
        // getetag all reuse this one value.
        String cTag = caldavInterface.getBearbeiterCalendarsLatestCTAG(jRequest.getCaldavUsersZenlatroUID());
        JettyCaldavLogger.log("Profind ctag  " + cTag + " to date - " + caldavInterface.GetDateFromCTAG(cTag));

        if(requestContainsProperty("getctag")) {
            strBuilder.append("<CS:getctag>");
            strBuilder.append("\"" + cTag + "\"");
            strBuilder.append("</CS:getctag>");
        }

        if(requestContainsProperty("sync-token")) {
            strBuilder.append("<D:sync-token>");
            // The sync token is a fixed prefix followed by the raw CTag, so it changes whenever
            // the CTag changes.
            strBuilder.append("http://calendar.example/ns/sync/").append(cTag);
            strBuilder.append("</D:sync-token>");
        }

        addSupportedReportSet(strBuilder);

        // Same quoted CTag as the collection entry in the depth-one listing, so both depths report
        // the same etag.
        if(requestContainsProperty("getetag")) {
            strBuilder.append("<D:getetag>");
            strBuilder.append("\"" + cTag + "\"");
            strBuilder.append("</D:getetag>");
        }
        if(requestContainsProperty("getcontenttype")) {
            strBuilder.append("<D:getcontenttype>");
            strBuilder.append("text/calendar");
            strBuilder.append("</D:getcontenttype>");
        }


        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 200 OK");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");
        strBuilder.append("</D:response>");

        strBuilder.append("</D:multistatus>");
        return strBuilder.toString();
    }

    /**
     * Emits six supported reports for calendar-level responses: the three principal reports plus
     * calendar-multiget, calendar-query and sync-collection. Principal-level responses build only
     * the first three inline.
     */
    private void addSupportedReportSet(StringBuilder strBuilder) {
        if(requestContainsProperty("supported-report-set")) {
            strBuilder.append("<D:supported-report-set>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<expand-property/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<principal-search-property-set/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<principal-property-search/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<C:calendar-multiget/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<C:calendar-query/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<D:sync-collection/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("</D:supported-report-set>");
        }
    }




    /**
     * Same Depth rule as the calendar case. Any value other than 0 or 1, or a missing header,
     * sends an empty 207 body.
     */
    private void sendPropfindUser() {

        String responseBody = "";
        if(depthZero()){
            responseBody = propfindUserDepthZeroBody();
        }
        else  if(depthOne()) {
            responseBody = propfindUserDepthOneBody();
        }
        sendPropfindUserResponse(responseBody);

    }

    /**
     * Sends a principal-level multistatus and logs only the body. The content type here has a
     * space after the semicolon, which the calendar-level sender lacks.
     */
    private void sendPropfindUserResponse(String responseBody) {


        JettyCaldavLogger.printResponse(responseBody);
        Date now = MyCalendar.currentDate().GetDate();
        String nowStr = now.toString();
        httpServletResponse.setHeader(jRequest.getProtocol(), HttpStatus.SC_MULTI_STATUS + " " +  HttpStatus.getStatusText(HttpStatus.SC_MULTI_STATUS));
        httpServletResponse.setHeader("Date", nowStr);
        httpServletResponse.setHeader("Server", "demo-calendar-server");
        httpServletResponse.setContentType("text/xml; charset=\"utf-8\"");
        httpServletResponse.setHeader("DAV", "1, 2, 3, calendar-access, addressbook");
        // Byte count in UTF-8, matching the bytes written below.
        httpServletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
        httpServletResponse.setStatus(HttpStatus.SC_MULTI_STATUS);
        try(OutputStream out = httpServletResponse.getOutputStream()) {

            byte[] byteResponse = responseBody.getBytes(StandardCharsets.UTF_8);
            out.write(byteResponse);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-one view of the principal. The first response describes the principal, and the second
     * describes the user's calendar collection with the same properties as the depth-zero calendar
     * body, each followed by any not-found propstat from PropfindNotFoundPropUtility.
     */
    private String propfindUserDepthOneBody() {

        String userHref = getCaldavUserUIDForHref(jRequest);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");
        strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");
        strBuilder.append("<D:response>");

        strBuilder.append("<D:href>");
        strBuilder.append(userHref);
        strBuilder.append("</D:href>");

        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");
        // For the principal, the privilege set comes first, before owner and resourcetype.
        currentUserPrivilegeSet(strBuilder);

        if(requestContainsProperty("owner")) {
            strBuilder.append("<D:owner>");
            strBuilder.append(userHref);
            strBuilder.append("</D:owner>");
        }

        if(requestContainsProperty("resourcetype")) {
            strBuilder.append("<D:resourcetype>");
            // The principal entry is marked as both principal and collection. The calendar entry
            // below is marked collection and calendar.
            strBuilder.append("<D:principal/>");
            strBuilder.append("<D:collection/>");
            strBuilder.append("</D:resourcetype>");
        }

        // Only the three principal reports are listed for the principal entry.
        if(requestContainsProperty("supported-report-set")) {
            strBuilder.append("<D:supported-report-set>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<expand-property/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<principal-search-property-set/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<principal-property-search/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("</D:supported-report-set>");
        }

        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 200 OK");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");

        // The not-found propstat goes after the 200 propstat but inside the same response element,
        // so the closing tag below must stay after this step.
        if(PropfindNotFoundPropUtility.containsDepthOneUserLevelNotFoundProperty(jRequest.getProcessedRequest())){
            PropfindNotFoundPropUtility.appendDepthOneUserLevelNotFoundProperty(strBuilder);
        }

        strBuilder.append("</D:response>");

        strBuilder.append("<D:response>");
        strBuilder.append("<D:href>");
        // Second href, built the same way as in the calendar bodies, for example "/u1/cal/".
        strBuilder.append(userHref).append(getUserCalendarID()).append("/");
        strBuilder.append("</D:href>");

        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");

        if(requestContainsProperty("resourcetype")) {
            strBuilder.append("<D:resourcetype>");
            strBuilder.append("<D:collection/>");
            strBuilder.append("<C:calendar/>");
            strBuilder.append("</D:resourcetype>");
        }

        if(requestContainsProperty("owner")) {
            strBuilder.append("<D:owner>");
            strBuilder.append(userHref);
            strBuilder.append("</D:owner>");
        }

        if(requestContainsProperty("displayname")) {
            String displayName = caldavInterface.getCalendarDisplayName(jRequest.getCaldavUserName());
            strBuilder.append("<D:displayname>");
            strBuilder.append(escapeXml(displayName));
            strBuilder.append("</D:displayname>");
        }

        if(requestContainsProperty("calendar-description")) {
            strBuilder.append("<C:calendar-description>");
            strBuilder.append(caldavInterface.getCalendarDescription());
            strBuilder.append("</C:calendar-description>");
        }

        if(requestContainsProperty("calendar-color")) {
            String color = caldavInterface.getCalendarColor(jRequest.getCaldavUsersZenlatroUID());
            strBuilder.append("<K:calendar-color xmlns:K=\"http://apple.com/ns/ical/\">");
            strBuilder.append(color);
            strBuilder.append("</K:calendar-color>");
        }

        // Read before the property check, so the lookup runs even when calendar-order was not
        // requested.
        int calendarOrder = caldavInterface.getCalendarOrder(jRequest.getCaldavUsersZenlatroUID());
        if(requestContainsProperty("calendar-order")) {
            strBuilder.append("<K:calendar-order xmlns:K=\"http://apple.com/ns/ical/\">");
            strBuilder.append(calendarOrder);
            strBuilder.append("</K:calendar-order>");
        }

        currentUserPrivilegeSet(strBuilder);


        if(requestContainsProperty("supported-calendar-component-set")) {
            strBuilder.append("<C:supported-calendar-component-set>");
            strBuilder.append("<C:comp name=\"VEVENT\"/><C:comp name=\"VTODO\"/>");
            strBuilder.append("</C:supported-calendar-component-set>");
        }


        String cTag = caldavInterface.getBearbeiterCalendarsLatestCTAG(jRequest.getCaldavUsersZenlatroUID());
        JettyCaldavLogger.log("Profind ctag User Depth One  " + cTag + " to date - " + caldavInterface.GetDateFromCTAG(cTag));

        if(requestContainsProperty("getctag")) {
            strBuilder.append("<CS:getctag>");
            strBuilder.append("\"" + cTag + "\"");
            strBuilder.append("</CS:getctag>");
        }


        if(requestContainsProperty("sync-token")) {
            strBuilder.append("<D:sync-token>");
            strBuilder.append("http://calendar.example/ns/sync/").append(cTag);
            strBuilder.append("</D:sync-token>");
        }

        // Inline copy of the six-report list that addSupportedReportSet also writes. Both must be
        // edited together to keep calendar entries consistent.
        if(requestContainsProperty("supported-report-set")) {
            strBuilder.append("<D:supported-report-set>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<expand-property/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<principal-search-property-set/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<principal-property-search/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<C:calendar-multiget/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<C:calendar-query/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("<D:supported-report>");
            strBuilder.append("<D:report>");
            strBuilder.append("<D:sync-collection/>");
            strBuilder.append("</D:report>");
            strBuilder.append("</D:supported-report>");

            strBuilder.append("</D:supported-report-set>");
        }


        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 200 OK");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");


        // Calendar-level not-found properties, decided by the utility from the same processed
        // request.
        if(PropfindNotFoundPropUtility.containsDepthOneCalendarLevelNotFoundProperty(jRequest.getProcessedRequest())){
            PropfindNotFoundPropUtility.appendDepthOneCalendarLevelNotFoundProperty(strBuilder);
        }

        strBuilder.append("</D:response>");

        strBuilder.append("</D:multistatus>");

        return strBuilder.toString();
    }

    /**
     * Writes a fixed list of five privileges (read, all, write, write-properties, write-content)
     * whenever the property is requested. The list does not depend on the user.
     */
    private void currentUserPrivilegeSet(StringBuilder strBuilder) {
        if(requestContainsProperty("current-user-privilege-set")) {
            strBuilder.append("<D:current-user-privilege-set>");
            strBuilder.append("<D:privilege>");
            strBuilder.append("<D:read/>");
            strBuilder.append("</D:privilege>");
            strBuilder.append("<D:privilege>");
            strBuilder.append("<D:all/>");
            strBuilder.append("</D:privilege>");
            strBuilder.append("<D:privilege>");
            strBuilder.append("<D:write/>");
            strBuilder.append("</D:privilege>");
            strBuilder.append("<D:privilege>");
            strBuilder.append("<D:write-properties/>");
            strBuilder.append("</D:privilege>");
            strBuilder.append("<D:privilege>");
            strBuilder.append("<D:write-content/>");
            strBuilder.append("</D:privilege>");
            strBuilder.append("</D:current-user-privilege-set>");
        }
    }


    /**
     * Depth-zero view of the principal, with up to two propstats: 200 for known principal
     * properties and 404 for displayname and checksum-versions. If neither group was requested,
     * the response holds only the href.
     */
    private String propfindUserDepthZeroBody() {
        String userHref = getCaldavUserUIDForHref(jRequest);

        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");
        strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");
        strBuilder.append("<D:response>");

        strBuilder.append("<D:href>");
        strBuilder.append(userHref);
        strBuilder.append("</D:href>");

        // Guards the 200 propstat so no empty prop element is written. Its property list must
        // match the if-blocks below, and a new property needs adding in both places.
        if(requestContainsPropfindUserDepthZeroProperties()) {
            strBuilder.append("<D:propstat>");
            strBuilder.append("<D:prop>");

            // The home set, address set, principal URL and current principal all point at the same
            // user href, for example "/u1/".
            if (requestContainsProperty("calendar-home-set")) {
                strBuilder.append("<C:calendar-home-set>");
                strBuilder.append("<D:href>");
                strBuilder.append(userHref);
                strBuilder.append("</D:href>");
                strBuilder.append("</C:calendar-home-set>");
            }
            if (requestContainsProperty("calendar-user-address-set")) {
                strBuilder.append("<C:calendar-user-address-set>");
                strBuilder.append("<D:href>");
                strBuilder.append(userHref);
                strBuilder.append("</D:href>");
                strBuilder.append("</C:calendar-user-address-set>");
            }
            if (requestContainsProperty("principal-URL")) {
                strBuilder.append("<D:principal-URL>");
                strBuilder.append("<D:href>");
                strBuilder.append(userHref);
                strBuilder.append("</D:href>");
                strBuilder.append("</D:principal-URL>");
            }
            if (requestContainsProperty("current-user-principal")) {
                strBuilder.append("<D:current-user-principal>");
                strBuilder.append("<D:href>");
                strBuilder.append(userHref);
                strBuilder.append("</D:href>");
                strBuilder.append("</D:current-user-principal>");
            }
            // The principal collection is always the server root "/".
            if (requestContainsProperty("principal-collection-set")) {
                strBuilder.append("<D:principal-collection-set>");
                strBuilder.append("<D:href>");
                strBuilder.append("/");
                strBuilder.append("</D:href>");
                strBuilder.append("</D:principal-collection-set>");
            }
            if (requestContainsProperty("supported-report-set")) {
                strBuilder.append("<D:supported-report-set>");

                strBuilder.append("<D:supported-report>");
                strBuilder.append("<D:report>");
                strBuilder.append("<expand-property/>");
                strBuilder.append("</D:report>");
                strBuilder.append("</D:supported-report>");

                strBuilder.append("<D:supported-report>");
                strBuilder.append("<D:report>");
                strBuilder.append("<principal-search-property-set/>");
                strBuilder.append("</D:report>");
                strBuilder.append("</D:supported-report>");

                strBuilder.append("<D:supported-report>");
                strBuilder.append("<D:report>");
                strBuilder.append("<principal-property-search/>");
                strBuilder.append("</D:report>");
                strBuilder.append("</D:supported-report>");

                strBuilder.append("</D:supported-report-set>");
            }
            strBuilder.append("</D:prop>");
            strBuilder.append("<D:status>");
            strBuilder.append("HTTP/1.1 200 OK");
            strBuilder.append("</D:status>");
            strBuilder.append("</D:propstat>");
        }

        // Requested properties that this server reports as absent are echoed as empty elements
        // under a 404 status.
        if (requestContainsNotFoundPropertyDepthZero()) {

            strBuilder.append("<D:propstat>");
            strBuilder.append("<D:prop>");

            if(requestContainsProperty("displayname")) {
                strBuilder.append("<D:displayname/>");
            }

            if(requestContainsProperty("checksum-versions")) {
                strBuilder.append("<CS:checksum-versions/>");
            }

            strBuilder.append("</D:prop>");
            strBuilder.append("<D:status>");
            strBuilder.append("HTTP/1.1 404 Not Found");
            strBuilder.append("</D:status>");
            strBuilder.append("</D:propstat>");
        }

        strBuilder.append("</D:response>");

        strBuilder.append("</D:multistatus>");
        return strBuilder.toString();
    }

    /**
     * Returns true as soon as any of the six properties handled in propfindUserDepthZeroBody's 200
     * propstat was requested. It is the counterpart of that method's if-blocks.
     */
    private boolean requestContainsPropfindUserDepthZeroProperties(){

        if (requestContainsProperty("calendar-home-set")) {
            return true;
        }

        if (requestContainsProperty("calendar-user-address-set")) {
            return true;
        }
        if (requestContainsProperty("principal-URL")) {
            return true;
        }
        if (requestContainsProperty("current-user-principal")) {
            return true;
        }
        if (requestContainsProperty("principal-collection-set")) {
            return true;
        }
        if (requestContainsProperty("supported-report-set")) {
            return true;
        }
        return false;
    }

    private boolean depthOne() {
        // Only an explicit 1 matches: an absent Depth or a value such as "infinity" does not.
        return "1".equals(httpServletRequest.getHeader("Depth"));
    }


    private boolean depthZero() {
        // Read the same way as in depthOne, so only an explicit 0 matches.
        return "0".equals(httpServletRequest.getHeader("Depth"));
    }


    /**
     * Matches only when there are exactly three path elements and the second equals ".well-known",
     * ignoring case. Any other count returns false before the array is read.
     */
    private boolean isWellKnown() {
        String wellKnown = ".well-known";
        if(pathLength == 3) {
            String firstElement = requestPathArray[1];
            return wellKnown.equalsIgnoreCase(firstElement);
        }
        return false;
    }


    /**
     * Answers with 301 to "/", with no body and no content type. This lets a client restart
     * discovery at the root, whose response names the user principal.
     */
    private void sendWellKnown() {

        Date now = MyCalendar.currentDate().GetDate();
        String nowStr = now.toString();
        httpServletResponse.setHeader("Date", nowStr);
        httpServletResponse.setHeader("Server", "demo-calendar-server");
        httpServletResponse.setHeader("Location", "/");
        httpServletResponse.setStatus(HttpStatus.SC_MOVED_PERMANENTLY);

    }


    /**
     * Writes a 403 with a short plain-text body. Unlike the multistatus senders, it logs the
     * response headers but not the body.
     */
    private void forbidden() {
        String responseBody = "Access to the requested resource forbidden";
        Date now = MyCalendar.currentDate().GetDate();
        String nowStr = now.toString();
        httpServletResponse.setHeader(jRequest.getProtocol(), HttpStatus.SC_FORBIDDEN + " " +  HttpStatus.getStatusText(HttpStatus.SC_FORBIDDEN));
        httpServletResponse.setHeader("Date", nowStr);
        httpServletResponse.setHeader("Server", "demo-calendar-server");
        httpServletResponse.setContentType("text/plain; charset=\"utf-8\"");
        // getBytes() here uses the platform charset. The 42-character message is plain ASCII, so
        // it also encodes to 42 bytes in UTF-8.
        httpServletResponse.setContentLength(responseBody.getBytes().length);
        httpServletResponse.setStatus(HttpStatus.SC_FORBIDDEN);
        JettyCaldavLogger.printResponseHeaders(httpServletResponse);
        try(OutputStream out = httpServletResponse.getOutputStream()) {
            byte[] byteResponse = responseBody.getBytes(StandardCharsets.UTF_8);
            out.write(byteResponse);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts three or four path elements, so a path with or without one further segment after the
     * calendar ID is routed to the calendar, and compares element 2 to the user's calendar ID.
     * Shorter paths skip the array read.
     */
    private boolean isCalendar() {
        if(pathLength == 3 || pathLength == 4) {
            String secondEle = requestPathArray[2];
            return isUsersCalendar(secondEle);
        }
        return false;
    }

    /**
     * Comparison ignores case, so a calendar segment in any letter case matches.
     */
    private boolean isUsersCalendar(String requestedCalendarId) {
        String userCalendarId = getUserCalendarID();
        return userCalendarId.equalsIgnoreCase(requestedCalendarId);
    }



    /**
     * Strips the first and last character of the configured calendar path. For example, "/cal/"
     * becomes "cal". A path shorter than two characters would make substring throw.
     */
    private String getUserCalendarID() {
        String calendar_path = CaldavNameHelper.GetCaldavCalendarPath();
        int length = calendar_path.length();
        return calendar_path.substring(1, length-1);
    }

    /**
     * The pathLength check runs first and short-circuits, so index 1 is never read on a path with
     * fewer than two elements.
     */
    private boolean isUser() {
        return (pathLength > 1)&& (isUserZenlatroUIDInPlainText() || isUserName());
    }

    /**
     * Case-insensitive match of the user segment against the login name. A null name makes
     * equalsIgnoreCase return false.
     */
    private boolean isUserName(){
        String userName = jRequest.getCaldavUserName();
        String firstElem = requestPathArray[1];
        return firstElem.equalsIgnoreCase(userName);
    }

    /**
     * Accepts the plaintext form of the user's UID as the user segment, so both this form and the
     * login name route to the same principal.
     */
    private boolean isUserZenlatroUIDInPlainText() {
        ZenlatroUID caldavUserUID = jRequest.getCaldavUsersZenlatroUID();
        String caldavUserUIDInPlainText = caldavUserUID.GetPlaintextFromUID();
        String firstElem = requestPathArray[1];
        return firstElem.equalsIgnoreCase(caldavUserUIDInPlainText);

    }

    /**
     * Root means the wrapper produced no path elements at all.
     */
    private boolean isRoot() {
        return pathLength == 0;

    }

    /**
     * Root-level sender. Its DAV header also lists extended-mkcol, and it sets a Connection
     * header, which the other senders do not. Headers and body are logged before the bytes are
     * written.
     */
    private void sendPropfindRootResponse() {

        String responseBody = propfindRootResponseBody();
        Date now = MyCalendar.currentDate().GetDate();
        String nowStr = now.toString();
        httpServletResponse.setHeader(jRequest.getProtocol(), HttpStatus.SC_MULTI_STATUS + " " +  HttpStatus.getStatusText(HttpStatus.SC_MULTI_STATUS));
        httpServletResponse.setHeader("Date", nowStr);
        httpServletResponse.setHeader("Server", "demo-calendar-server");
        httpServletResponse.setContentType("text/xml; charset=\"utf-8\"");
        httpServletResponse.setHeader("DAV", "1, 2, 3, calendar-access, addressbook, extended-mkcol");
        httpServletResponse.setHeader("Connection", " keep-alive");
        httpServletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
        httpServletResponse.setStatus(HttpStatus.SC_MULTI_STATUS);
        JettyCaldavLogger.printResponseHeaders(httpServletResponse);
        JettyCaldavLogger.printResponse(responseBody);
        try(OutputStream out = httpServletResponse.getOutputStream()) {

            byte[] byteResponse = responseBody.getBytes(StandardCharsets.UTF_8);
            out.write(byteResponse);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single response for "/" with up to two propstats. Known root properties go under 200, and
     * principal-URL, displayname and the calendar home and address sets go under 404. A request
     * for none of them yields only the href.
     */
    private String propfindRootResponseBody() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");
        strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");
        strBuilder.append("<D:response>");
        strBuilder.append("<D:href>");
        strBuilder.append("/");
        strBuilder.append("</D:href>");

        // Guards the 200 group so that an empty prop element is never written. It must list the
        // same four properties as the if-blocks inside.
        if(rootPropertiesFound()) {
            strBuilder.append("<D:propstat>");
            strBuilder.append("<D:prop>");
            if(requestContainsProperty("current-user-principal")) {
                strBuilder.append("<D:current-user-principal>");
                strBuilder.append("<D:href>");
                // Root points the client at the logged-in user's principal. This is how discovery
                // gets from "/" to "/u1/".
                String href = getCaldavUserUIDForHref(jRequest);
                strBuilder.append(href);
                strBuilder.append("</D:href>");
                strBuilder.append("</D:current-user-principal>");
            }
            if(requestContainsProperty("principal-collection-set")) {
                strBuilder.append("<D:principal-collection-set>");
                strBuilder.append("<D:href>");
                strBuilder.append("/");
                strBuilder.append("</D:href>");
                strBuilder.append("</D:principal-collection-set>");
            }
            if(requestContainsProperty("resourcetype")) {
                strBuilder.append("<D:resourcetype>");
                strBuilder.append("<D:collection/>");
                strBuilder.append("</D:resourcetype>");
            }
            if(requestContainsProperty("supported-report-set")) {
                strBuilder.append("<D:supported-report-set>");

                strBuilder.append("<D:supported-report>");
                strBuilder.append("<D:report>");
                strBuilder.append("<expand-property/>"); //expand-property
                strBuilder.append("</D:report>");
                strBuilder.append("</D:supported-report>");

                strBuilder.append("<D:supported-report>");
                strBuilder.append("<D:report>");
                strBuilder.append("<principal-search-property-set/>");
                strBuilder.append("</D:report>");
                strBuilder.append("</D:supported-report>");

                strBuilder.append("<D:supported-report>");
                strBuilder.append("<D:report>");
                strBuilder.append("<principal-property-search/>"); //principal-property-search
                strBuilder.append("</D:report>");
                strBuilder.append("</D:supported-report>");

                strBuilder.append("</D:supported-report-set>");
            }
            strBuilder.append("</D:prop>");
            strBuilder.append("<D:status>");
            strBuilder.append("HTTP/1.1 200 OK");
            strBuilder.append("</D:status>");
            strBuilder.append("</D:propstat>");
        }



        // The four properties checked in rootRequestContainsNotFoundProperty are echoed as empty
        // elements under a 404 status.
        if(rootRequestContainsNotFoundProperty()) {
            strBuilder.append("<D:propstat>");
            strBuilder.append("<D:prop>");
            if(requestContainsProperty("principal-URL")) {
                strBuilder.append("<D:principal-URL/>");
            }
            if(requestContainsProperty("displayname")) {
                strBuilder.append("<D:displayname/>");
            }
            if(requestContainsProperty("calendar-home-set")) {
                strBuilder.append("<C:calendar-home-set/>");
            }
            if(requestContainsProperty("calendar-user-address-set")) {
                strBuilder.append("<C:calendar-user-address-set/>");
            }

            strBuilder.append("</D:prop>");
            strBuilder.append("<D:status>");
            strBuilder.append("HTTP/1.1 404 Not Found");
            strBuilder.append("</D:status>");
            strBuilder.append("</D:propstat>");
        }

        strBuilder.append("</D:response>");
        strBuilder.append("</D:multistatus>");
        return strBuilder.toString();
    }

    /**
     * Builds the principal href as "/" + plaintext UID + "/", for example "/u1/". The same string
     * serves as owner, calendar home, address set and the prefix of the calendar href.
     */
    private String getCaldavUserUIDForHref(CaldavJettyRequest request) {
        ZenlatroUID caldavUserUID = jRequest.getCaldavUsersZenlatroUID();
        String caldavUserUIDInPlainText = caldavUserUID.GetPlaintextFromUID();
        return "/" + caldavUserUIDInPlainText + "/";
    }

    private String DebugGetCaldavUserNameUIDForHref(CaldavJettyRequest jRequest) {
        String userName  = jRequest.getCaldavUserName();
        return "/" + userName + "/";
    }

    /**
     * Counterpart of the 200-group if-blocks in propfindRootResponseBody: true if any of those
     * four properties was requested.
     */
    private boolean rootPropertiesFound(){
        if(requestContainsProperty("current-user-principal")) {
            return true;
        }
        if(requestContainsProperty("principal-collection-set")) {
            return true;
        }
        if(requestContainsProperty("resourcetype")) {

            return true;
        }
        if(requestContainsProperty("supported-report-set")) {
            return true;
        }
        return false;
    }

    /**
     * Counterpart of the root 404 group: true if any of its four properties was requested.
     */
    private boolean rootRequestContainsNotFoundProperty(){
        if(requestContainsProperty("principal-URL")) {
            return true;
        }
        if(requestContainsProperty("displayname")) {
            return true;
        }
        if(requestContainsProperty("calendar-home-set")) {
            return true;
        }
        if(requestContainsProperty("calendar-user-address-set")) {
            return true;
        }
        return false;
    }


    /**
     * Counterpart of the depth-zero principal 404 group. displayname is treated as not found for
     * the principal even though calendar entries return it.
     */
    private boolean requestContainsNotFoundPropertyDepthZero(){
        if(requestContainsProperty("checksum-versions")) {
            return true;
        }
        if(requestContainsProperty("displayname")) {
            return true;
        }
        return false;
    }

    /**
     * Single lookup point for all property checks. Callers pass bare local names without a
     * namespace prefix, such as "getctag" or "displayname".
     */
    private boolean requestContainsProperty(String propertyName){
        return this.processedRequest.hasProperty(propertyName);
    }

    // Escapes text for use as XML element content; null stays null
    private static String escapeXml(String text) {
        // A null display name passes through unchanged. StringBuilder.append then writes the four
        // characters "null" into the element. For example, "A & B <x>" becomes "A &amp; B
        // &lt;x&gt;".
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first. Replacing it later would turn the "&lt;" just produced
        // into "&amp;lt;". Quotes are not escaped, which is enough for element content but not for
        // attribute values.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }




}
