package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.helper.CaldavNameHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpStatus;

/**
 * <p>
 * The method sends OPTIONS to the client
 * </p>
 */
public class JettyCaldavOptionMethod {
	private static final String UTF_8 = "UTF-8"; // $NON-NLS-1$

	private final CaldavJettyRequest request;
	private final HttpServletResponse servletResponse;
	private final HttpServletRequest servletRequest;

	private String[] requestPathArray;
	private int pathLength = 0;

	/**
	 * @param servRequest
	 * @param servResponse
	 * @param caldavRequest
	 */
	public JettyCaldavOptionMethod(HttpServletRequest servRequest, HttpServletResponse servResponse,
			CaldavJettyRequest caldavRequest) {
		servletRequest = servRequest;
		servletResponse = servResponse;

		request = caldavRequest;

		requestPathArray = caldavRequest.getPathElements();
		pathLength = requestPathArray.length;
	}

	/**
	 * compose the OPTION response
	 * 
	 * @throws Exception
	 */
	public void composeResponse() throws Exception {

		if (permitted()) {
			sendOptions();
		} else {
			JettyCaldavLogger.log("-->Forbidden Options<--"); //$NON-NLS-1$
			JettyCaldavLogger.log("-->Forbidden Options<--"); //$NON-NLS-1$
			JettyCaldavLogger.printRequestDetails(servletRequest, request);
			forbidden();
		}
	}

	/**
	 * <p>
	 * check if request is allowed
	 * </p>
	 * 
	 * @return true if the request is allowed
	 */
	private boolean permitted() {
		if (pathLength == 0) {
			JettyCaldavLogger.log("-->Sending Options<--"); //$NON-NLS-1$
			return true;
		}

		if (!isUser() && !isCalendar()) {
			return false;
		}

		JettyCaldavLogger.log("-->Sending Options<--"); //$NON-NLS-1$
		return true;
	}

	/**
	 * checks if the path points to the user's calendar
	 * 
	 * @return boolean
	 */
	private boolean isCalendar() {
		if (pathLength == 3) {
			String secondEle = requestPathArray[2];
			return isUsersCalendar(secondEle);
		}
		return false;
	}

	/**
	 * 
	 * compare ids ignoring the case
	 * 
	 * @param requestedCalendarId
	 * @return comparing the two strings ignoring the case
	 */
	private boolean isUsersCalendar(String requestedCalendarId) {
		String userCalendarId = getUserCalendarID();
		return userCalendarId.equalsIgnoreCase(requestedCalendarId);
	}

	/**
	 * returns Users Calendar ID by removing the leading and trailing '/'
	 * 
	 * @return String
	 */
	private String getUserCalendarID() {
		String calendar_path = CaldavNameHelper.GetCaldavCalendarPath();
		int length = calendar_path.length();
		return calendar_path.substring(1, length - 1);
	}

	private boolean isUser() {
		return pathLength > 1 && isUserZenlatroUIDInPlainText();
	}

	/**
	 * compare plaintext from UID value with the element at index 1 of pathArray
	 * 
	 * @return boolean
	 */
	private boolean isUserZenlatroUIDInPlainText() {
		ZenlatroUID caldavUserUID = request.getCaldavUsersZenlatroUID();
		String caldavUserUIDInPlainText = caldavUserUID.GetPlaintextFromUID();
		return requestPathArray[1].equalsIgnoreCase(caldavUserUIDInPlainText);
	}

	/**
	 * <p>
	 * compose the Option response
	 * </p>
	 */
	private void sendOptions() {
		String responseBody = "Options Response"; //$NON-NLS-1$

		Date now = MyCalendar.currentDate().GetDate();
		String nowStr = now.toString();

		servletResponse.setHeader(request.getProtocol(), HttpStatus.SC_OK + " " + HttpStatus.getStatusText(HttpStatus.SC_OK)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		servletResponse.setHeader("Date", nowStr); //$NON-NLS-1$
		servletResponse.setHeader("Server", "zenlatro-caldav-server"); //$NON-NLS-1$ //$NON-NLS-2$
		servletResponse.setContentType("text/plain; charset=\"utf-8\""); //$NON-NLS-1$
		servletResponse.setHeader("Allow", //$NON-NLS-1$
				"DELETE, GET, HEAD, MKCALENDAR, MKCOL, MOVE, OPTIONS, PROPFIND, PROPPATCH, PUT, REPORT"); //$NON-NLS-1$
		servletResponse.setHeader("DAV", "1, 2, 3, calendar-access, addressbook"); //$NON-NLS-1$

		servletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
		servletResponse.setStatus(HttpStatus.SC_OK);

		JettyCaldavLogger.printResponseHeaders(servletResponse);

		try (OutputStream out = servletResponse.getOutputStream();) {

			byte[] byteResponse = responseBody.getBytes(StandardCharsets.UTF_8);

			out.write(byteResponse);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * if nothing else fits 403 forbidden is send
	 * </p>
	 */
	private void forbidden() {
		String responseBody = "Access to the requested resource forbidden"; //$NON-NLS-1$

		Date now = MyCalendar.currentDate().GetDate();
		String nowStr = now.toString();

		servletResponse.setHeader(request.getProtocol(), HttpStatus.SC_FORBIDDEN + " " + HttpStatus.getStatusText(HttpStatus.SC_FORBIDDEN)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		servletResponse.setHeader("Date", nowStr); //$NON-NLS-1$
		servletResponse.setHeader("Server", "zenlatro-caldav-server"); //$NON-NLS-1$ //$NON-NLS-2$
		servletResponse.setContentType("text/plain; charset=\"utf-8\""); //$NON-NLS-1$
		servletResponse.setContentLength(responseBody.getBytes(StandardCharsets.UTF_8).length);
		servletResponse.setStatus(HttpStatus.SC_FORBIDDEN);

		try (OutputStream out = servletResponse.getOutputStream();) {
			out.write(responseBody.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
