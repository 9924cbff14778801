/*
 * Provides static debug-logging helpers for CalDAV traffic, all writing through LogHelper.
 * printRequestDetails logs the method and URI first, then each header and the raw body. Other
 * helpers dump a response body, a ctag entry or response headers. Only log writes to the normal
 * log as well as the debug log. Lines holding a single space serve as visual separators in the
 * output.
 */
package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.config.local.LogHelper;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class JettyCaldavLogger
{
	protected static LogHelper logger;
	
	public static void printRequestDetails(HttpServletRequest servletRequest, CaldavJettyRequest request)
	{
		printRequestMethodDetails(request);
		printRequestHeaderAndBodyDetails(servletRequest, request);
	}

	/**
	 * Headers are logged in the container's enumeration order. Only the first value of each header
	 * is printed, because getHeader returns that one value.
	 */
	private static void printRequestHeaderAndBodyDetails(HttpServletRequest servletRequest, CaldavJettyRequest request)
	{
		Enumeration<String> headerNames = servletRequest.getHeaderNames();
		
		LogHelper.LogDebug(" <------------- Request Headers ---------------->");
		LogHelper.LogDebug(" ");
		while (headerNames.hasMoreElements()) {
			String header = headerNames.nextElement();
			String completeHeader;
			// credentials must not end up in the log
			if ("authorization".equalsIgnoreCase(header)) {
				completeHeader = header + " ***";
			} else {
				completeHeader = header + " " + servletRequest.getHeader(header);
			}
			LogHelper.LogDebug(completeHeader);
		}
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(new Date().toString());
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" <------------- Request Body ----------------->");
		LogHelper.LogDebug(" Printing body");
		String requestBody = request.getRequestBody();
		    	
		// The body is logged as returned, without pretty-printing.
		LogHelper.LogDebug(requestBody);
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");

	}

	/**
	 * Pretty-prints XML with two-space indentation. Setting both access attributes to "" stops the
	 * transformer from loading external DTDs or stylesheets named in the input. Any failure prints
	 * a stack trace and returns "".
	 */
	private static String xmlFormat(String inputString)
	{
		String xmlString = "";
		try {
			Source xmlInput = new StreamSource(new StringReader(inputString));
			StreamResult result = new StreamResult(new StringWriter());
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty("indent", "yes");
			// This Xalan output key, which the JDK transformer honours, sets the indent per
			// nesting level; for example, a grandchild element starts four spaces in.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(xmlInput, result);
			xmlString = result.getWriter().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlString;
	}

	public static void printRequestMethodDetails(CaldavJettyRequest request)
	{
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" <------------------------------- Request Method Details ----------------------------------->");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(request.getRequestMethod());
		LogHelper.LogDebug(request.getRequestURI().toString());
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
	}

	public static void printResponse(String responseString) {
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" <------------------------------- Response String ----------------------------------->");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(responseString);
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
	}

	/**
	 * Unlike the other helpers, this also writes to the regular log, followed by a newline entry
	 * in the debug log.
	 */
	public static void log(String logContent)
	{
		LogHelper.Log(logContent);
		LogHelper.LogDebug(logContent);
		LogHelper.LogDebug("\n");
	}
	
	public static void printCTAG(String bearbeiter_name, String cTag, Date cTagDate)
	{
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" <------------------------------- Ctag String ----------------------------------->");
		// The values are joined with spaces; a null date or tag prints as "null".
		LogHelper.LogDebug(" "+bearbeiter_name+" "+cTag+" "+cTagDate);
		LogHelper.LogDebug(" ");
	}
	
	/**
	 * Only the first value of each response header is printed, and no header value is masked here.
	 */
	public static void printResponseHeaders(HttpServletResponse httpServletResponse)
	{
		Collection<String> headerNames = httpServletResponse.getHeaderNames();
		LogHelper.LogDebug(" <-------------Printing Response Headers ---------------->");
		LogHelper.LogDebug(" ");
		for(String header: headerNames)
		{
			LogHelper.LogDebug(header+" --> "+httpServletResponse.getHeader(header));
		}
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(" ");
		LogHelper.LogDebug(new Date().toString());
		LogHelper.LogDebug(" ");
	}
	
}
