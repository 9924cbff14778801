/*
 * Decides whether a PROPFIND asks for any property from two fixed name lists, one for the user
 * level and one for the calendar level. It then writes those names into a single propstat block
 * with a 404 status. Each contains method stores its request in a thread-local field and checks
 * names in turn, stopping at the first one requested. The matching append method reads the same
 * field and checks every name of its list again, writing an empty element for each hit in list
 * order. The calendar list is the user list minus calendar-order, displayname, getctag,
 * supported-calendar-component-set and sync-token.
 */
package de.zenlatro.caldav.jetty.utility;

/**
 * Builds the 404 propstat block that a PROPFIND reply uses for requested properties this server
 * does not supply. The request is held per thread, so each append call reports on the request
 * that the last contains call of the same thread stored.
 */
public class PropfindNotFoundPropUtility {

    /**
     * Shared by both method pairs, so any contains call sets the request that either append method
     * later reads. The value stays set after the call returns and is replaced only by the next
     * contains call on the same thread.
     */
    private static final ThreadLocal<CaldavJettyRequest.JettyCaldavRequestProcessor> m_processedRequest = new ThreadLocal<>();

    /**
     * Returns true as soon as one of its 30 names is in the request; the request it stores is also
     * the one the user-level append reads afterwards.
     */
    public static boolean containsDepthOneUserLevelNotFoundProperty(CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest) {

        // Stored before the first lookup because requestContainsProperty reads the request only
        // from this field, never from a parameter.
        m_processedRequest.set(processedRequest);

        // The order of checks does not change the result, only how many lookups run: a request for
        // only sync-token passes 29 misses and returns true at the last check.
        if(requestContainsProperty("add-member")) return true;
        if(requestContainsProperty("allowed-sharing-modes")) return true;
        if(requestContainsProperty("autoprovisioned")) return true;
        if(requestContainsProperty("bulk-requests")) return true;
        if(requestContainsProperty("calendar-alarm")) return true;
        if(requestContainsProperty("calendar-free-busy-set")) return true;
        if(requestContainsProperty("calendar-order")) return true;
        if(requestContainsProperty("calendar-timezone")) return true;
        if(requestContainsProperty("displayname")) return true;
        if(requestContainsProperty("getctag")) return true;
        if(requestContainsProperty("invite")) return true;
        if(requestContainsProperty("language-code")) return true;
        if(requestContainsProperty("location-code")) return true;
        if(requestContainsProperty("pre-publish-url")) return true;
        if(requestContainsProperty("publish-url")) return true;
        if(requestContainsProperty("push-transports")) return true;
        if(requestContainsProperty("pushkey")) return true;
        if(requestContainsProperty("quota-available-bytes")) return true;
        if(requestContainsProperty("quota-used-bytes")) return true;
        if(requestContainsProperty("refreshrate")) return true;
        if(requestContainsProperty("resource-id")) return true;
        if(requestContainsProperty("schedule-calendar-transp")) return true;
        if(requestContainsProperty("schedule-default-calendar-URL")) return true;
        if(requestContainsProperty("source")) return true;
        if(requestContainsProperty("subscribed-strip-alarms")) return true;
        if(requestContainsProperty("subscribed-strip-attachments")) return true;
        if(requestContainsProperty("subscribed-strip-todos")) return true;
        if(requestContainsProperty("supported-calendar-component-set")) return true;
        if(requestContainsProperty("supported-calendar-component-sets")) return true;
        if(requestContainsProperty("sync-token")) return true;

        // False means an append call would produce a prop element with no children, only the 404
        // status.
        return false;
    }

    /**
     * Precondition: a contains method has run for the current request on this thread, or none has
     * and the first lookup throws. A property is written only if it was requested, so
     * the block lists exactly the requested names from this list.
     */
    public static void appendDepthOneUserLevelNotFoundProperty(StringBuilder strBuilder) {

        // Opened unconditionally; the elements inside follow this method's check order, not the
        // order in which the client listed them.
        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");

        if(requestContainsProperty("add-member")) {
            // Each element is written empty, since a 404 propstat names a property without giving
            // a value.
            strBuilder.append("<D:add-member/>");
        }
        if(requestContainsProperty("allowed-sharing-modes")) {
            strBuilder.append("<CS:allowed-sharing-modes/>");
        }
        if(requestContainsProperty("autoprovisioned")) {
            strBuilder.append("<K:autoprovisioned/>");
        }
        if(requestContainsProperty("bulk-requests")) {
            // Only this element declares its own namespace; the D, C, CS and K prefixes used
            // elsewhere are not declared in this block, so an enclosing element must bind them for
            // the reply to parse as namespaced XML.
            strBuilder.append("<E:bulk-requests xmlns:E=\"http://me.com/_namespace/\"/>");
        }
        if(requestContainsProperty("calendar-alarm")) {
            strBuilder.append("<C:calendar-alarm/>");
        }
        if(requestContainsProperty("calendar-free-busy-set")) {
            strBuilder.append("<C:calendar-free-busy-set/>");
        }
        if(requestContainsProperty("calendar-order")) {
            strBuilder.append("<K:calendar-order/>");
        }
        if(requestContainsProperty("calendar-timezone")) {
            strBuilder.append("<C:calendar-timezone/>");
        }
        if(requestContainsProperty("displayname")) {
            strBuilder.append(" <D:displayname/>");
        }
        if(requestContainsProperty("getctag")) {
            strBuilder.append("<CS:getctag/>");
        }
        if(requestContainsProperty("invite")) {
            strBuilder.append("<CS:invite/>");
        }
        if(requestContainsProperty("language-code")) {
            strBuilder.append("<K:language-code/>");
        }
        if(requestContainsProperty("location-code")) {
            strBuilder.append("<K:location-code/>");
        }
        if(requestContainsProperty("pre-publish-url")) {
            strBuilder.append("<CS:pre-publish-url/>");
        }
        if(requestContainsProperty("publish-url")) {
            strBuilder.append("<CS:publish-url/>");
        }
        if(requestContainsProperty("push-transports")) {
            strBuilder.append("<CS:push-transports/>");
        }
        if(requestContainsProperty("pushkey")) {
            strBuilder.append("<CS:pushkey/>");
        }
        if(requestContainsProperty("quota-available-bytes")) {
            strBuilder.append("<D:quota-available-bytes/>");
        }
        if(requestContainsProperty("quota-used-bytes")) {
            strBuilder.append("<D:quota-used-bytes/>");
        }
        if(requestContainsProperty("refreshrate")) {
            strBuilder.append("<K:refreshrate/>");
        }
        if(requestContainsProperty("resource-id")) {
            strBuilder.append("<D:resource-id/>");
        }
        if(requestContainsProperty("schedule-calendar-transp")) {
            strBuilder.append("<C:schedule-calendar-transp/>");
        }
        if(requestContainsProperty("schedule-default-calendar-URL")) {
            strBuilder.append("<C:schedule-default-calendar-URL/>");
        }
        if(requestContainsProperty("source")) {
            strBuilder.append("<CS:source/>");
        }
        if(requestContainsProperty("subscribed-strip-alarms")) {
            strBuilder.append("<CS:subscribed-strip-alarms/>");
        }
        if(requestContainsProperty("subscribed-strip-attachments")) {
            strBuilder.append("<CS:subscribed-strip-attachments/>");
        }
        if(requestContainsProperty("subscribed-strip-todos")) {
            strBuilder.append("<CS:subscribed-strip-todos/>");
        }
        if(requestContainsProperty("supported-calendar-component-set")) {
            strBuilder.append("<C:supported-calendar-component-set/>");
        }
        if(requestContainsProperty("supported-calendar-component-sets")) {
            strBuilder.append("<C:supported-calendar-component-sets/>");
        }
        if(requestContainsProperty("sync-token")) {
            strBuilder.append("<D:sync-token/>");
        }


        // The single status line applies to every element written above, marking all of them as
        // not found.
        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 404 Not Found");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");
    }

    /**
     * Reads the request that this thread stored.
     */
    private static boolean requestContainsProperty(String propName) {
        // Called once per name, so an append pass over the user list makes 30 hasProperty calls
        // however many of them match.
        return m_processedRequest.get().hasProperty(propName);
    }

    /**
     * Same short-circuit check as the user-level variant but over 25 names. This list must stay
     * equal to the one in appendDepthOneCalendarLevelNotFoundProperty, or it can return true for a
     * block that lists nothing.
     */
    public static boolean containsDepthOneCalendarLevelNotFoundProperty(CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest) {

        m_processedRequest.set(processedRequest);

        if(requestContainsProperty("add-member")) return true;
        if(requestContainsProperty("allowed-sharing-modes")) return true;
        if(requestContainsProperty("autoprovisioned")) return true;
        if(requestContainsProperty("bulk-requests")) return true;
        if(requestContainsProperty("calendar-alarm")) return true;
        if(requestContainsProperty("calendar-free-busy-set")) return true;
        if(requestContainsProperty("calendar-timezone")) return true;
        if(requestContainsProperty("invite")) return true;
        if(requestContainsProperty("language-code")) return true;
        if(requestContainsProperty("location-code")) return true;
        if(requestContainsProperty("pre-publish-url")) return true;
        if(requestContainsProperty("publish-url")) return true;
        if(requestContainsProperty("push-transports")) return true;
        if(requestContainsProperty("pushkey")) return true;
        if(requestContainsProperty("quota-available-bytes")) return true;
        if(requestContainsProperty("quota-used-bytes")) return true;
        if(requestContainsProperty("refreshrate")) return true;
        if(requestContainsProperty("resource-id")) return true;
        if(requestContainsProperty("schedule-calendar-transp")) return true;
        if(requestContainsProperty("schedule-default-calendar-URL")) return true;
        if(requestContainsProperty("source")) return true;
        if(requestContainsProperty("subscribed-strip-alarms")) return true;
        if(requestContainsProperty("subscribed-strip-attachments")) return true;
        if(requestContainsProperty("subscribed-strip-todos")) return true;
        // The list ends here without supported-calendar-component-set and sync-token, which only
        // the user-level variant checks.
        if(requestContainsProperty("supported-calendar-component-sets")) return true;

        return false;
    }

    /**
     * Same precondition as the user-level append: it reads the request stored by the last contains
     * call on this thread, and the 404 status closes the block the same way.
     */
    public static void appendDepthOneCalendarLevelNotFoundProperty(StringBuilder strBuilder) {

        strBuilder.append("<D:propstat>");
        strBuilder.append("<D:prop>");

        // Unlike the user-level append, this one never writes calendar-order, displayname,
        // getctag, supported-calendar-component-set or sync-token, even when the request asks for
        // them.
        if(requestContainsProperty("add-member")) {
            strBuilder.append("<D:add-member/>");
        }
        if(requestContainsProperty("allowed-sharing-modes")) {
            strBuilder.append("<CS:allowed-sharing-modes/>");
        }
        if(requestContainsProperty("autoprovisioned")) {
            strBuilder.append("<K:autoprovisioned/>");
        }
        if(requestContainsProperty("bulk-requests")) {
            strBuilder.append("<E:bulk-requests xmlns:E=\"http://me.com/_namespace/\"/>");
        }
        if(requestContainsProperty("calendar-alarm")) {
            strBuilder.append("<C:calendar-alarm/>");
        }
        if(requestContainsProperty("calendar-free-busy-set")) {
            strBuilder.append("<C:calendar-free-busy-set/>");
        }
        if(requestContainsProperty("calendar-timezone")) {
            strBuilder.append("<C:calendar-timezone/>");
        }
        if(requestContainsProperty("invite")) {
            strBuilder.append("<CS:invite/>");
        }
        if(requestContainsProperty("language-code")) {
            strBuilder.append("<K:language-code/>");
        }
        if(requestContainsProperty("location-code")) {
            strBuilder.append("<K:location-code/>");
        }
        if(requestContainsProperty("pre-publish-url")) {
            strBuilder.append("<CS:pre-publish-url/>");
        }
        if(requestContainsProperty("publish-url")) {
            strBuilder.append("<CS:publish-url/>");
        }
        if(requestContainsProperty("push-transports")) {
            strBuilder.append("<CS:push-transports/>");
        }
        if(requestContainsProperty("pushkey")) {
            strBuilder.append("<CS:pushkey/>");
        }
        if(requestContainsProperty("quota-available-bytes")) {
            strBuilder.append("<D:quota-available-bytes/>");
        }
        if(requestContainsProperty("quota-used-bytes")) {
            strBuilder.append("<D:quota-used-bytes/>");
        }
        if(requestContainsProperty("refreshrate")) {
            strBuilder.append("<K:refreshrate/>");
        }
        if(requestContainsProperty("resource-id")) {
            strBuilder.append("<D:resource-id/>");
        }
        if(requestContainsProperty("schedule-calendar-transp")) {
            strBuilder.append("<C:schedule-calendar-transp/>");
        }
        if(requestContainsProperty("schedule-default-calendar-URL")) {
            strBuilder.append("<C:schedule-default-calendar-URL/>");
        }
        if(requestContainsProperty("source")) {
            strBuilder.append("<CS:source/>");
        }
        if(requestContainsProperty("subscribed-strip-alarms")) {
            strBuilder.append("<CS:subscribed-strip-alarms/>");
        }
        if(requestContainsProperty("subscribed-strip-attachments")) {
            strBuilder.append("<CS:subscribed-strip-attachments/>");
        }
        if(requestContainsProperty("subscribed-strip-todos")) {
            strBuilder.append("<CS:subscribed-strip-todos/>");
        }
        if(requestContainsProperty("supported-calendar-component-sets")) {
            strBuilder.append("<C:supported-calendar-component-sets/>");
        }

        strBuilder.append("</D:prop>");
        strBuilder.append("<D:status>");
        strBuilder.append("HTTP/1.1 404 Not Found");
        strBuilder.append("</D:status>");
        strBuilder.append("</D:propstat>");
    }
}
