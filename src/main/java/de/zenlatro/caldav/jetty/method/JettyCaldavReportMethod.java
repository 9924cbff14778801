/*
 * Answers a REPORT with a 207 multistatus whose XML body is chosen by the request path and the
 * parsed report type. Calendar reports gather items by href, by sync level or by component filter.
 * Those items are then rendered by JettyReportCalendarItemResponse. Address book reports go to
 * JettyAddressBookReportResponse. The body is fully built before the headers so that
 * Content-Length matches it.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.helper.ZenlatroParseException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

import persistent.IObjectInfo;

/**
 * <p>
 * Handle "REPORT" requests
 * </p>
 */
public class JettyCaldavReportMethod {
    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    private static final String ADDRESSBOOK_PATH = "addressbook"; //$NON-NLS-1$
    private static final String CALENDAR_PATH = "calendar"; //$NON-NLS-1$

    private HttpServletRequest m_servletRequest = null;
    private HttpServletResponse m_servletResponse = null;
    private CaldavJettyRequest m_caldavRequest = null;
    private final CaldavJettyRequest.JettyCaldavRequestProcessor m_processedRequest;

    /**
     * Static and reassigned by every constructor call, so all instances use the same interface
     * object.
     */
    protected static CaldavInterface sm_caldavInterface;

    /**
     * initialize the values from the constructor call
     * 
     * @param caldavRequest
     * @param servletResponse
     * @param servletRequest
     */
    public JettyCaldavReportMethod(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            CaldavJettyRequest caldavRequest) {

        m_servletRequest = servletRequest;
        m_servletResponse = servletResponse;

        m_caldavRequest = caldavRequest;
        m_processedRequest = caldavRequest.getProcessedRequest();
        sm_caldavInterface = CaldavInterfaceImpl.getInstance();
    }

    /**
     * <p>
     * prepare the REPORT response
     * </p>
     * 
     * @throws IOException
     * @throws ZenlatroParseException
     */
    public void report() throws IOException, ZenlatroParseException {

        // Building the body first is required because sendResponseHeader sets Content-Length from
        // its UTF-8 byte count.
        String responseBody = buildResponseBody();

        sendResponseHeader(responseBody);

        try (OutputStream out = m_servletResponse.getOutputStream();) {

            out.write(responseBody.getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        JettyCaldavLogger.printResponse(responseBody);
    }

    private void sendResponseHeader(String responseBody) throws IOException {
        m_servletResponse.setContentType("text/xml; charset=utf-8"); //$NON-NLS-1$
        m_servletResponse.setHeader("Server", "zenlatro-caldav-server"); //$NON-NLS-1$ //$NON-NLS-2$
        String now = new Date().toString();
        m_servletResponse.setHeader("Date", now); //$NON-NLS-1$
        m_servletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
        // The status is always 207, even when the body is empty because no branch matched.
        m_servletResponse.setStatus(HttpStatus.SC_MULTI_STATUS);
    }

    /**
     * Because the checks are substring matches, "calendar" wins over "addressbook" when a path
     * contains both. Any other path containing "/" is treated as a calendar report. A path with
     * neither word and no slash produces an empty body.
     */
    private String buildResponseBody() throws IOException, ZenlatroParseException {
        String responsebody = ""; //$NON-NLS-1$

        JettyCaldavLogger.printRequestDetails(m_servletRequest, m_caldavRequest);

        // check for calendar or address book.
        if (pathContains(CALENDAR_PATH)) {
            responsebody = buildCalendarItemResponsebody();

        } else if (pathContains(ADDRESSBOOK_PATH)) {
            responsebody = buildAddressBookItemResponsebody();
        } else if (pathContains("/")) { //$NON-NLS-1$
            responsebody = buildCalendarItemResponsebody();
        }

        return responsebody;
    }

    /**
     * Handle CalenderItems
     * 
     * @throws ZenlatroParseException
     */
    private String buildCalendarItemResponsebody() throws ZenlatroParseException {
        // Report types are tested in priority order: calendar-multiget, then sync-collection, then
        // comp-filter. If none applies, an empty list is still passed to the composer, so a
        // response is produced either way.
        List<IObjectInfo> itemList = new ArrayList<>();

        if (m_processedRequest.isCalendarMultiGet()) {

            itemList = JettyReportCalendarItem.getItemsByHref(m_caldavRequest, sm_caldavInterface);

        } else if (m_processedRequest.isSyncCollection()) {

            itemList = JettyReportCalendarItem.getItemsBySynchronizeLevel(m_caldavRequest, sm_caldavInterface);

        } else if (m_processedRequest.isCompFilter()) {
            itemList = JettyReportCalendarItem.getItemsByComponentFilter(m_caldavRequest, sm_caldavInterface);
        } else {
            JettyCaldavLogger.log(" ReportMethod.CalendarReportItem : check request"); //$NON-NLS-1$
        }

        return JettyReportCalendarItemResponse.composeResponseBody(sm_caldavInterface, m_caldavRequest, itemList);
    }

    /**
     * Handle AddressBook
     * 
     * @throws ZenlatroParseException
     */
    private String buildAddressBookItemResponsebody() throws ZenlatroParseException {
        List<IObjectInfo> itemList = null;
        String responsebody = ""; //$NON-NLS-1$

        // The query branch passes itemList while it is still null, leaving item selection to
        // addressbookQuery. A request that is neither a multiget nor a query returns an empty
        // string.
        if (m_processedRequest.isAddressBookMultiGet()) {

            itemList = sm_caldavInterface.GetContactItemsByHref(m_processedRequest.getRequestResourceHrefs());
            responsebody = JettyAddressBookReportResponse.multigetReportResponse(sm_caldavInterface, m_caldavRequest,
                    itemList);
        } else if (m_processedRequest.isAddressBookQuery()) {
            responsebody = JettyAddressBookReportResponse.addressbookQuery(sm_caldavInterface, m_caldavRequest,
                    itemList);
        }

        return responsebody;
    }

    /**
     * returns the boolean value for the clientPath Contains subPath
     * 
     * @param subPath
     * @return clientPath.contains(subPath)
     */
    private boolean pathContains(String subPath) {
        // This is a plain substring test, not a path-segment match. For example, "/calendars/x/"
        // contains "calendar" and so takes the calendar branch.
        String path = m_caldavRequest.getRequestPath();
        return path.contains(subPath);
    }

}
