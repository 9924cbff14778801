/*
 * Handles a PUT that creates or replaces a calendar event, a task or a contact. The conditional
 * headers choose the path: If-None-Match leads to a create, If-Match to an update after an ETag
 * lookup, and neither to a 400. Both paths converge on createOrUpdateItem. That method routes the
 * body by its iCalendar or vCard marker to a converter and then to the static CalDAV interface.
 * The resulting status string is turned into the HTTP status and ETag header by sendPutResponse,
 * which every path ends in.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.constants.CalendarDataConverter;
import de.zenlatro.caldav.constants.ContactDataConverter;
import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.caldav.database.param.CalCardReturnParam;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.caldav.jetty.utility.JettyCaldavRequestHelper;
import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

import persistent.IObjectInfo;

public class JettyCaldavPutMethod {
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    private HttpServletRequest m_servletRequest = null;
    private HttpServletResponse m_servletResponse = null;
    private CaldavJettyRequest m_caldavRequest = null;

    // the sm_ prefix marks it as a static variable
    protected static CaldavInterface sm_caldavInterface;

    public JettyCaldavPutMethod(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            CaldavJettyRequest caldavRequest) {
        m_servletRequest = servletRequest;
        m_servletResponse = servletResponse;
        m_caldavRequest = caldavRequest;
        sm_caldavInterface = CaldavInterfaceImpl.getInstance();

    }

    /**
     * If-None-Match is checked first, so a request carrying both conditional headers is handled as
     * a create.
     */
    public void putItem() throws Exception {
        JettyCaldavLogger.printRequestDetails(m_servletRequest, m_caldavRequest);
        String href = JettyCaldavRequestHelper.getHrefFromRequest(m_caldavRequest);
        ArrayList<String> headerList = getHeaderList();
        if (headerList.contains("if-none-match")) { //$NON-NLS-1$
            createNewItem(href);
        } else if (headerList.contains("if-match")) { //$NON-NLS-1$
            updateExistingItem(href);
        } else {
            JettyCaldavLogger.log("Invalid Item! Client is not assigning a valid href to the item"); //$NON-NLS-1$
            sendBadRequestAsResponse();
        }
    }

    /**
     * Header names are collected from the request's enumeration into a list so that contains() can
     * be used on them.
     */
    private ArrayList<String> getHeaderList() {
        Enumeration<String> eHeaders = m_servletRequest.getHeaderNames();
        ArrayList<String> headerList = Collections.list(eHeaders);
        // Header names are case-insensitive, so they are compared in lower case.
        headerList.replaceAll(String::toLowerCase);
        return headerList;
    }

    /**
     * An empty href is rejected with 400. Otherwise the existing-item lookup only decides what is
     * logged: both branches create or update the item the same way.
     */
    private void createNewItem(String href) throws Exception {
        if (!"".equals(href)) { //$NON-NLS-1$
            // calendar item search
            IObjectInfo item = sm_caldavInterface.GetBearbeitersCalendarItemByHref(href,
                    m_caldavRequest.getCaldavUsersZenlatroUID());
            if (item != null) {
                JettyCaldavLogger.log("item exists; client wrongly specified an existing item as a newitem; still updating "); //$NON-NLS-1$
                createOrUpdateItem(href);
            } else {
                createOrUpdateItem(href);
            }
        } else {
            sendBadRequestAsResponse();
        }
    }

    /**
     * A missing If-Match header reaches the ETag lookup as an empty string. If no object is found
     * for that ETag, the reply is 400 and the body is never parsed.
     */
    private void updateExistingItem(String href) throws Exception {

        String eTag = getETAGfromServletRequest();

        IObjectInfo item = sm_caldavInterface.GetObjectFromEtag(eTag);

        if (item != null) {
            createOrUpdateItem(href);
        } else {
            sendBadRequestAsResponse();
        }

    }

    private String getETAGfromServletRequest() {
        String eTag = m_servletRequest.getHeader("If-Match"); //$NON-NLS-1$
        if (eTag == null) {
            eTag = ""; //$NON-NLS-1$
        }

        return eTag;
    }

    /**
     * The body is matched against the markers in a fixed order: VEVENT, then VTODO, then VCARD.
     * The first marker found wins, so a body holding both an event and a task is stored as an
     * event. A body with none of the markers keeps the default 400.
     */
    private void createOrUpdateItem(String href) throws Exception {
        String requestBody = m_caldavRequest.getRequestBody();
        // A body with none of the components below is a bad request.
        CalCardReturnParam calcard_return_param = new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$
        if (requestBody.contains("BEGIN:VEVENT")) { //$NON-NLS-1$
            calcard_return_param = createOrUpdateEvent(requestBody, href);
        } else if (requestBody.contains("BEGIN:VTODO")) { //$NON-NLS-1$
            calcard_return_param = createOrUpdateTask(requestBody, href);
        } else if (requestBody.contains("BEGIN:VCARD")) { //$NON-NLS-1$
            calcard_return_param = createOrUpdatePerson(requestBody, href);
        }
        sendPutResponse(calcard_return_param);
    }

    /**
     * Every failure is returned as 400 and none is thrown. That covers no user for the request's
     * UID, an event whose begin time fails the converter's check, and any exception from
     * conversion or storage.
     */
    private CalCardReturnParam createOrUpdateEvent(String requestBody, String href) {
        try {
            CalendarDataConverter calendarDataConverter = new CalendarDataConverter();
            IObjectInfo loginBearbeiter = sm_caldavInterface
                    .GetUserFromZenlatroUID(m_caldavRequest.getCaldavUsersZenlatroUID());
            if (loginBearbeiter != null) {
                KalenderItem client_kalenderItem = calendarDataConverter
                        .ConvertiCalendarEventToKalenderItem(loginBearbeiter, requestBody);
                boolean validBeginTime = calendarDataConverter.EventHasValidBeginTime(client_kalenderItem);
                if (!validBeginTime) {
                    return new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$
                }

                // When the URL gave no href, the href is derived from the event's own UID
                // property. This keeps the stored extern id non-empty.
                if ("".equals(href)) { //$NON-NLS-1$
                    String clientUID = client_kalenderItem.GetPropertyString("UID"); //$NON-NLS-1$
                    href = JettyCaldavRequestHelper.constructCaldavNewHrefFromClientUID(clientUID);
                    JettyCaldavLogger.log("PutMethod. Client UID Value is :: " + clientUID); //$NON-NLS-1$
                }
                client_kalenderItem.SetExternId(href);
                return sm_caldavInterface.createOrUpdateTermin(client_kalenderItem);
            }

            return new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (Exception e) {
            e.printStackTrace();
            return new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * A missing user is raised as an exception so that the shared catch turns it into the same 400
     * as a conversion or storage failure.
     */
    private CalCardReturnParam createOrUpdateTask(String requestBodyString, String href) {
        try {
            CalendarDataConverter calendarDataConverter = new CalendarDataConverter();
            IObjectInfo bearbeiter = sm_caldavInterface
                    .GetUserFromZenlatroUID(m_caldavRequest.getCaldavUsersZenlatroUID());
            if (bearbeiter == null) {
                throw new Exception("No User Found"); //$NON-NLS-1$
            }
            CaldavTaskItem caldavTaskItem = calendarDataConverter.ConvertiCalendarTODOToTaskItem(bearbeiter,
                    requestBodyString);
            // An empty href is replaced by one built from the task's CalDAV UID, as in the event
            // path.
            if ("".equals(href)) { //$NON-NLS-1$
                String clientUID = caldavTaskItem.getCaldavUID();
                href = JettyCaldavRequestHelper.constructCaldavNewHrefFromClientUID(clientUID);
            }
            caldavTaskItem.setExternID(href);
            return sm_caldavInterface.createOrUpdateAufgabe(caldavTaskItem);
        } catch (Exception e) {
            e.printStackTrace();
            return new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * No user lookup is done for contacts: the vCard is converted on its own and stored through
     * createOrUpdatePerson.
     */
    private CalCardReturnParam createOrUpdatePerson(String requestBody, String href) {
        try {
            AddressItem addressItem = ContactDataConverter.convertVCardToAddressItem(requestBody);
            // With no href in the URL, the contact href is built from the extern id that the
            // converter read from the vCard. It uses the contacts-specific constructor rather than
            // the calendar one.
            if ("".equals(href)) { //$NON-NLS-1$
                String clientObjectsUID = addressItem.GetExternId();
                href = JettyCaldavRequestHelper.ConstructContactsNewHrefFromClientUID(clientObjectsUID);
            }
            addressItem.SetExternId(href);
            return sm_caldavInterface.createOrUpdatePerson(addressItem);
        } catch (Exception e) {
            e.printStackTrace();
            return new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Used for every 400 raised in this class outside the converters, whatever the cause. The same
     * text goes to the logger and to standard output.
     */
    private void sendBadRequestAsResponse() throws Exception {
        JettyCaldavLogger.log("Bad Put Request - Empty eTag in IF-MATCH Header"); //$NON-NLS-1$
        System.out.println("Bad Put Request - Empty eTag in IF-MATCH Header"); //$NON-NLS-1$
        CalCardReturnParam bad_request_return_param = new CalCardReturnParam("HTTP/1.1 400 Bad Request", ""); //$NON-NLS-1$ //$NON-NLS-2$

        sendPutResponse(bad_request_return_param);
    }

    /**
     * Maps the storage layer's status line to an HTTP status. Only 200 and 201 also set an ETag
     * header from the return value. A status string not listed leaves the response status
     * untouched, and responseCode keeps 400 only for the log line. The status string must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    private void sendPutResponse(CalCardReturnParam return_param) throws Exception {
        String httpStatusCode = return_param.getExecutionStatusCode();
        String eTag = return_param.getEtag();
        byte[] emptyStringInBytes = "".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
        int responseCode = HttpStatus.SC_BAD_REQUEST;
        switch (httpStatusCode) {
        case "HTTP/1.1 200 OK": //$NON-NLS-1$
            responseCode = HttpStatus.SC_OK;
            m_servletResponse.setHeader(m_caldavRequest.getProtocol(),
                    HttpStatus.SC_OK + " " + HttpStatus.getStatusText(HttpStatus.SC_OK)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m_servletResponse.setHeader("ETag", eTag); //$NON-NLS-1$
            m_servletResponse.setStatus(HttpStatus.SC_OK);
            break;
        case "HTTP/1.1 201 Created": //$NON-NLS-1$
            responseCode = HttpStatus.SC_CREATED;
            m_servletResponse.setHeader(m_caldavRequest.getProtocol(),
                    HttpStatus.SC_CREATED + " " + HttpStatus.getStatusText(HttpStatus.SC_CREATED)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m_servletResponse.setHeader("ETag", eTag); //$NON-NLS-1$
            m_servletResponse.setStatus(HttpStatus.SC_CREATED);
            break;
        case "HTTP/1.1 400 Bad Request": //$NON-NLS-1$
            responseCode = HttpStatus.SC_BAD_REQUEST;
            m_servletResponse.setHeader(m_caldavRequest.getProtocol(),
                    HttpStatus.SC_BAD_REQUEST + " " + HttpStatus.getStatusText(HttpStatus.SC_BAD_REQUEST)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m_servletResponse.setStatus(HttpStatus.SC_BAD_REQUEST);
            break;
        case "HTTP/1.1 409 Conflict": //$NON-NLS-1$
            responseCode = HttpStatus.SC_CONFLICT;
            m_servletResponse.setHeader(m_caldavRequest.getProtocol(),
                    HttpStatus.SC_CONFLICT + " " + HttpStatus.getStatusText(HttpStatus.SC_CONFLICT)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            m_servletResponse.setStatus(HttpStatus.SC_CONFLICT);
            break;
        default:
            break;
        }

        m_servletResponse.setContentType("text/xml; charset=\"UTF-8\""); //$NON-NLS-1$
        m_servletResponse.setHeader("Server", "zenlatro-caldav-server"); //$NON-NLS-1$ //$NON-NLS-2$
        m_servletResponse.setHeader("Date", new Date().toString()); //$NON-NLS-1$

        // PUT replies carry no body, so the length is 0 and only an empty byte array is written.
        m_servletResponse.setContentLength(0);

        JettyCaldavLogger.log("Put response etag: " + eTag + "Response Code - " + responseCode); //$NON-NLS-1$ //$NON-NLS-2$

        try (OutputStream out = m_servletResponse.getOutputStream();) {
            out.write(emptyStringInBytes);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
