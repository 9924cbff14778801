/*
 * Answers a CalDAV PROPPATCH with a 207 multistatus that lists each supported property found in
 * the parsed request. Only the calendar color is written to storage, through the static CalDAV
 * interface. The timezone and order properties are listed in the reply but not stored. The body is
 * built completely before any header is set, so the Content-Length always matches the bytes that
 * are written.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

public class JettyCaldavProppatchMethod {
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    private final CaldavJettyRequest m_request;
    private final HttpServletResponse m_servletResponse;
    private final HttpServletRequest m_servletRequest;
    /**
     * Parsed form of the request body, read once in the constructor; all property checks and
     * lookups in this class go through it.
     */
    private final CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest;

    /**
     * Static, so every construction of this class or a subclass reassigns it for all instances to
     * whatever CaldavInterfaceImpl.getInstance() returns.
     */
    protected static CaldavInterface caldavInterface;

    public JettyCaldavProppatchMethod(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            CaldavJettyRequest caldavRequest) {

        m_servletRequest = servletRequest;
        m_servletResponse = servletResponse;

        m_request = caldavRequest;
        processedRequest = m_request.getProcessedRequest();
        caldavInterface = CaldavInterfaceImpl.getInstance();
    }

    public void composeResponse() throws Exception {

        JettyCaldavLogger.printRequestDetails(m_servletRequest, m_request);
        // The body must exist before the headers because its UTF-8 byte length becomes the
        // Content-Length; building it also stores a requested calendar color.
        String responseBody = preparePROPPATCHResponse();

        m_servletResponse.setHeader(m_request.getProtocol(),
                HttpStatus.SC_MULTI_STATUS + " " + HttpStatus.getStatusText(HttpStatus.SC_MULTI_STATUS)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        m_servletResponse.setContentType("text/xml; charset=\"UTF-8\""); //$NON-NLS-1$
        m_servletResponse.setHeader("Server", "zenlatro-caldav-server"); //$NON-NLS-1$ //$NON-NLS-2$
        m_servletResponse.setHeader("Connection", " keep-alive");//$NON-NLS-1$ //$NON-NLS-2$
        String now = new Date().toString();
        m_servletResponse.setHeader("Date", now); //$NON-NLS-1$
        // The length is taken from the UTF-8 bytes rather than from String.length(), so any
        // multi-byte characters in the href are counted correctly.
        m_servletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
        m_servletResponse.setStatus(HttpStatus.SC_MULTI_STATUS);

        try (OutputStream out = m_servletResponse.getOutputStream();) {
            out.write(responseBody.getBytes(StandardCharsets.UTF_8));

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one D:response for the request path with a single propstat whose status is always 200
     * OK. Each supported property the client sent appears as an empty element. For example, a
     * request carrying calendar-order and calendar-color yields K:calendar-order and
     * K:calendar-color inside D:prop. A request with none of the three properties yields an empty
     * D:prop that still reports 200.
     */
    private String preparePROPPATCHResponse() {
        StringBuilder strBuilder = new StringBuilder();
        String href = m_request.getRequestPath();

        // response status result of patch
        strBuilder.append("<?xml version='1.0' encoding='utf-8'?>"); //$NON-NLS-1$
        strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" " + "xmlns:C=\"urn:ietf:params:xml:ns:caldav\" " //$NON-NLS-1$ //$NON-NLS-2$
                + "xmlns:E=\"urn:ietf:params:xml:ns:carddav\" " //$NON-NLS-1$
                + "xmlns:CS=\"http://calendarserver.org/ns/\" " //$NON-NLS-1$
                + "xmlns:K=\"http://apple.com/ns/ical/\" " //$NON-NLS-1$
                + ">");//$NON-NLS-1$

        strBuilder.append("<D:response>"); //$NON-NLS-1$
        strBuilder.append("<D:href>"); //$NON-NLS-1$
        strBuilder.append(href);
        strBuilder.append("</D:href>"); //$NON-NLS-1$

        strBuilder.append("<D:propstat>"); //$NON-NLS-1$
        strBuilder.append("<D:prop>"); //$NON-NLS-1$

        if (requestContainsProperty("calendar-timezone")) { //$NON-NLS-1$
            strBuilder.append("<C:calendar-timezone/>"); //$NON-NLS-1$

        }

        if (requestContainsProperty("calendar-order")) { //$NON-NLS-1$
            strBuilder.append("<K:calendar-order/>"); //$NON-NLS-1$
        }

        // Only this branch has a side effect: the new color is saved for the requesting user
        // before the property is acknowledged.
        if (requestContainsProperty("calendar-color")) { //$NON-NLS-1$
            ZenlatroUID bearbeiterUID = m_request.getCaldavUsersZenlatroUID();
            String newColor = getRequestProperty("calendar-color"); //$NON-NLS-1$
            caldavInterface.setUsersCalendarColor(bearbeiterUID, newColor);
            strBuilder.append("<K:calendar-color xmlns:K=\"http://apple.com/ns/ical/\"/>"); //$NON-NLS-1$
        }
        strBuilder.append("</D:prop>"); //$NON-NLS-1$
        strBuilder.append("<D:status>"); //$NON-NLS-1$
        strBuilder.append("HTTP/1.1 200 OK"); //$NON-NLS-1$
        strBuilder.append("</D:status>"); //$NON-NLS-1$
        strBuilder.append("</D:propstat>"); //$NON-NLS-1$

        strBuilder.append("</D:response>"); //$NON-NLS-1$
        strBuilder.append("</D:multistatus>"); //$NON-NLS-1$

        return strBuilder.toString();
    }

    private boolean requestContainsProperty(String propertyName) {
        return processedRequest.hasProperty(propertyName);
    }

    private String getRequestProperty(String propertyName) {
        return processedRequest.getProperty(propertyName);
    }

}
