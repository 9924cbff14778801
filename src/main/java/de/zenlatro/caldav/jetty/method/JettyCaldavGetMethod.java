/*
 * Answers a GET for one calendar item or one contact. The request path chooses the branch: the
 * calendar path is tested first, then the address-book path. Each branch looks up the item by the
 * href taken from the request and hands it to a response builder. The finished body is sent as
 * text/xml with status 207, and both the request and the body are logged.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.caldav.jetty.utility.JettyCaldavRequestHelper;
import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.helper.CaldavNameHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

import persistent.IObjectInfo;

public class JettyCaldavGetMethod
{
	private static final String UTF_8 = "UTF-8";
	private HttpServletRequest m_servletRequest = null;
	private HttpServletResponse m_servletResponse = null;
	private CaldavJettyRequest m_caldavRequest = null;
	/**
	 * The field is static, so every instance shares it, and each constructor call reassigns it.
	 */
	protected static CaldavInterface sm_caldavInterface;

	public JettyCaldavGetMethod(HttpServletRequest servletRequest, HttpServletResponse servletResponse, CaldavJettyRequest caldavRequest)
	{
		m_servletRequest = servletRequest;
		m_servletResponse = servletResponse;
		m_caldavRequest = caldavRequest;
		sm_caldavInterface = CaldavInterfaceImpl.getInstance();
	}

	public void GetItem() throws Exception {
		JettyCaldavLogger.printRequestDetails(m_servletRequest, m_caldavRequest);

		// The body is built before any header is set so that its byte length is known for
		// Content-Length.
		String responseBody = buildResponseBody();

		m_servletResponse.setContentType("text/xml; charset=\"UTF-8\"");
		m_servletResponse.setHeader("Server", "example-caldav-server");
		m_servletResponse.setHeader("Connection", " keep-alive");
		m_servletResponse.setHeader("Date", new Date().toString());
		m_servletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
		// The status is 207 in every case, including an empty body when neither path matches.
		m_servletResponse.setStatus(HttpStatus.SC_MULTI_STATUS);

		// A write failure is printed and swallowed, and the response is still logged afterward.
		try (OutputStream out = m_servletResponse.getOutputStream()) {
			out.write(responseBody.getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		JettyCaldavLogger.printResponse(responseBody);
	}
	
	private String buildResponseBody() throws IOException, ZenlatroParseException {
		String responsebody = "";

		// The test is a substring match anywhere in the path. A path containing both segments
		// takes the calendar branch because it is tested first.
		if (pathContains(CaldavNameHelper.GetCaldavCalendarPath())) {
			responsebody = buildCalendarItemResponsebody();
		} else if (pathContains(CaldavNameHelper.GetCarddavAddressBookPath())) {
			responsebody = buildAddressBookItemResponsebody();
		}
		// When neither path matches, this stays "", and the client receives a zero-length body.
		return responsebody;
	}

	private String buildAddressBookItemResponsebody() {
		String href = JettyCaldavRequestHelper.getHrefFromRequest(m_caldavRequest);
		// No contact under the href gives null, and multigetReportResponse then writes a
		// multistatus without a response.
		List<IObjectInfo> contacts = sm_caldavInterface.GetContactItemsByHref(new HashSet<>(Collections.singleton(href)));
		return JettyAddressBookReportResponse.multigetReportResponse(sm_caldavInterface, m_caldavRequest, contacts);
	}
	
	private String buildCalendarItemResponsebody() {
		String href = JettyCaldavRequestHelper.getHrefFromRequest(m_caldavRequest);
		// The lookup is scoped to the logged-in user's UID as well as the href.
		IObjectInfo item = sm_caldavInterface.GetBearbeitersCalendarItemByHref(href, m_caldavRequest.getCaldavUsersZenlatroUID());
		
		return JettyGetCalendarItemResponse.composeResponseBody(sm_caldavInterface, m_caldavRequest, item);
	}
	
	private boolean pathContains(String subPath) {
		String path = m_caldavRequest.getRequestPath();
		return path.contains(subPath);
	}
}
