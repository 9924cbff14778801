/*
 * Handles a DELETE for the logged-in user. It takes the user's UID and the item href from the
 * request and passes both to the shared CaldavInterface, which performs the deletion and returns a
 * status line and an href. That status line is mapped to an HTTP status. A small multistatus XML
 * body echoing the href and status is then written. Only exact matches of the 200 and 403 status
 * lines are recognised; any other value becomes 404.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.caldav.database.param.CalCardReturnParam;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.caldav.jetty.utility.JettyCaldavRequestHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

public class JettyCaldavDeleteMethod {

	private static final String UTF_8 = "UTF-8";
	private HttpServletRequest m_servletRequest = null;
	private HttpServletResponse m_servletResponse = null;
	private CaldavJettyRequest m_caldavRequest = null;
	/**
	 * The field is static, so every instance shares it, and each constructor call reassigns it
	 * from CaldavInterfaceImpl.getInstance().
	 */
	protected static CaldavInterface sm_caldavInterface;

	public JettyCaldavDeleteMethod(HttpServletRequest servletRequest, HttpServletResponse servletResponse, CaldavJettyRequest caldavRequest) {
		m_servletRequest = servletRequest;
		m_servletResponse = servletResponse;
		m_caldavRequest = caldavRequest;
		sm_caldavInterface = CaldavInterfaceImpl.getInstance();
	}
	
	/**
	 * An exception from the delete call is not caught here and reaches the request handler, which
	 * answers with a 500.
	 */
	public void deleteUserItem() throws Exception {
		ZenlatroUID loginUserUID = m_caldavRequest.getCaldavUsersZenlatroUID();
		String hrefOfItem = JettyCaldavRequestHelper.getHrefFromRequest(m_caldavRequest);
		
		CalCardReturnParam return_param = sm_caldavInterface.deleteUsersItem(loginUserUID, hrefOfItem);
		sendDeleteUserItemResponse(return_param);
	}	

	private void sendDeleteUserItemResponse(CalCardReturnParam return_param) {
		String statusCode = return_param.getExecutionStatusCode();
		String href = return_param.getHref();

		m_servletResponse.setContentType("text/xml; charset=\"UTF-8\"");

		m_servletResponse.setHeader("Server", "example-caldav-server");
		m_servletResponse.setHeader("Date", new Date().toString());

		// Statuses are compared as whole status-line strings. A null status fails both equals
		// checks and ends in the 404 branch.
		if ("HTTP/1.1 200 OK".equals(statusCode)) {
			m_servletResponse.setHeader(m_caldavRequest.getProtocol(), HttpStatus.SC_OK + " " + HttpStatus.getStatusText(HttpStatus.SC_OK));
			m_servletResponse.setStatus(HttpStatus.SC_OK);

		} else if ("HTTP/1.1 403 Forbidden".equals(statusCode)) {
			m_servletResponse.setHeader(m_caldavRequest.getProtocol(), HttpStatus.SC_FORBIDDEN + " " + HttpStatus.getStatusText(HttpStatus.SC_FORBIDDEN));
			m_servletResponse.setStatus(HttpStatus.SC_FORBIDDEN);

		} else {
			// The status string is rebuilt so that the body agrees with the HTTP status. For
			// example, protocol "HTTP/1.1" gives "HTTP/1.1 404 Not Found".
			statusCode = m_caldavRequest.getProtocol() + " " + HttpStatus.SC_NOT_FOUND + " " + HttpStatus.getStatusText(HttpStatus.SC_NOT_FOUND);
			m_servletResponse.setHeader(m_caldavRequest.getProtocol(), HttpStatus.SC_NOT_FOUND + " " + HttpStatus.getStatusText(HttpStatus.SC_NOT_FOUND));
			m_servletResponse.setStatus(HttpStatus.SC_NOT_FOUND);
		}

		String responseBody = getDeleteResponseBody(href, statusCode);
		// The length is counted in UTF-8 bytes, not characters, so a non-ASCII href adds more than
		// one byte per character. It is set before any body byte is written.
		m_servletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);

		// A write failure is printed and swallowed, so the log line below still runs.
		try (OutputStream out = m_servletResponse.getOutputStream()) {
			out.write(responseBody.getBytes(StandardCharsets.UTF_8));
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This line is logged for 403 and 404 outcomes as well.
		JettyCaldavLogger.log("Users Item Deleted!!");
	}	

	/**
	 * The href and status are inserted exactly as given, inside a single response element.
	 */
	private String getDeleteResponseBody(String href, String statusCode) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("<?xml version='1.0' encoding='utf-8'?>");

		strBuilder.append("<D:multistatus xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:E=\"urn:ietf:params:xml:ns:carddav\" xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" >");
		strBuilder.append("<D:response>");
		strBuilder.append("<D:href>");
		strBuilder.append(href);
		strBuilder.append("</D:href>");
		strBuilder.append("<D:status>");
		strBuilder.append(statusCode);
		strBuilder.append("</D:status>");
		strBuilder.append("</D:response>");
		strBuilder.append("</D:multistatus>");

		return strBuilder.toString();
	}

	
}
