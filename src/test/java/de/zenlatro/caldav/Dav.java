/*
 * Sends WebDAV requests to the local service and hands back status, body and headers. Method lets
 * any verb, such as PROPFIND, REPORT or PROPPATCH, go out with an optional body; the short Send
 * fills in http and TestPlatform.HTTP_PORT, and Propfind with DAV_NS builds request bodies whose
 * prefixes match those the tests look for in answers. Each call makes its own HttpClient, so no
 * connection or credential state carries over between requests.
 */
package de.zenlatro.caldav;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

/**
 * WebDAV requests over commons-httpclient 3.1, which accepts the service's protocol header.
 */
public class Dav {
    /**
     * Namespace declarations for the prefixes D, C, CS, K and E; a request body using these
     * prefixes must carry this string on its root element.
     */
    public static final String DAV_NS = "xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" "
            + "xmlns:CS=\"http://calendarserver.org/ns/\" xmlns:K=\"http://apple.com/ns/ical/\" "
            + "xmlns:E=\"urn:ietf:params:xml:ns:carddav\"";

    public static class Response {
        public final int status;
        public final String body;
        private final Header[] m_headers;

        Response(int status, String body, Header[] headers) {
            this.status = status;
            this.body = body;
            m_headers = headers;
        }

        /**
         * Compares names ignoring case and returns the first match, or null when the header is
         * absent.
         */
        public String header(String name) {
            for (Header header : m_headers) {
                if (header.getName().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
            return null;
        }
    }

    /**
     * EntityEnclosingMethod can carry a body; overriding getName puts the given verb on the
     * request line.
     */
    private static class Method extends EntityEnclosingMethod {
        private final String m_name;

        Method(String name, String uri) {
            super(uri);
            m_name = name;
        }

        @Override
        public String getName() {
            return m_name;
        }
    }

    /** Sends a request; user null sends none; headers come as name, value pairs. */
    public static Response Send(String scheme, int port, String user, String password, String method, String path,
            String body, String... headers) throws IOException {
        HttpClient client = new HttpClient();
        if (user != null) {
            // Preemptive authentication sends the Basic header with the first request instead of
            // waiting for a 401 challenge.
            client.getParams().setAuthenticationPreemptive(true);
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
        }
        Method request = new Method(method, scheme + "://localhost:" + port + path);
        // With automatic authentication off, a 401 is handed back to the caller as it is rather
        // than retried.
        request.setDoAuthentication(false);
        // An odd number of header strings would read past the array end.
        for (int i = 0; i < headers.length; i += 2) {
            request.setRequestHeader(headers[i], headers[i + 1]);
        }
        if (body != null) {
            // The body goes out as UTF-8 text/xml, which also carries the iCalendar and vCard
            // bodies.
            request.setRequestEntity(new StringRequestEntity(body, "text/xml", "UTF-8"));
        }
        try {
            int status = client.executeMethod(request);
            // The body is read into a string before the finally block releases the connection.
            return new Response(status, request.getResponseBodyAsString(), request.getResponseHeaders());
        } finally {
            request.releaseConnection();
        }
    }

    public static Response Send(String user, String password, String method, String path, String body,
            String... headers) throws IOException {
        return Send("http", TestPlatform.HTTP_PORT, user, password, method, path, body, headers);
    }

    /**
     * True only means something accepts TCP connections on the port; no HTTP is exchanged.
     */
    public static boolean Answers(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Each property is written as an empty element, such as <D:getetag/>, inside one D:prop.
     */
    public static String Propfind(String... properties) {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><D:propfind " + DAV_NS + "><D:prop>");
        for (String property : properties) {
            body.append('<').append(property).append("/>");
        }
        return body.append("</D:prop></D:propfind>").toString();
    }
}
