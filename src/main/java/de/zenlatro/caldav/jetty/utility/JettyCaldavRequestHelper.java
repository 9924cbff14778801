/*
 * Derives the href of a stored object from a request URI by cutting off everything up to and
 * including the configured calendar path. Also builds new hrefs for calendar and contact objects
 * from a client UID plus the matching file extension.
 */
package de.zenlatro.caldav.jetty.utility;

import de.zenlatro.core.helper.CaldavNameHelper;
import de.zenlatro.core.helper.StringHelper;

public class JettyCaldavRequestHelper {

    public static String getHrefFromRequest(CaldavJettyRequest caldavRequest) {
        // Collapses double slashes in one pass, the same way as the request path.
        String requestURIStr = caldavRequest.getRequestURI().toString().replaceAll("//", "/");
        return JettyCaldavRequestHelper.getHrefFromPathHref(requestURIStr);
    }

    /*
     * Gets the href of the object out of the complete path.
     */
    public static String getHrefFromPathHref(String completeHref) {
        // When the calendar path is absent, the begin index is 0, so the whole string is returned,
        // trimmed.
        String href = StringHelper.SubString(completeHref, getBeginIndexOfHrefFromURI(completeHref));
        return href.trim();
    }

    /*
     * Returns the index right after the calendar path,
     * or 0 if the calendar path is not contained.
     */
    private static int getBeginIndexOfHrefFromURI(String requestURIStr) {
        int firstIndexofCalendarPath = requestURIStr.indexOf(CaldavNameHelper.GetCaldavCalendarPath());
        if (firstIndexofCalendarPath < 0) {
            return 0;
        } else {
            int calendarPathLength = CaldavNameHelper.GetCaldavCalendarPath().length();
            // For example, a calendar path of length 10 found at index 5 makes the href start at
            // index 15.
            return firstIndexofCalendarPath + calendarPathLength;
        }
    }

    public static String constructCaldavNewHrefFromClientUID(String clientUID) {
        // Calendar hrefs carry no path prefix, unlike contact hrefs below, which start with the
        // address book path.
        return clientUID + CaldavNameHelper.getIcsFileExtension();
    }

    public static String ConstructContactsNewHrefFromClientUID(String clientUID) {
        return CaldavNameHelper.GetCarddavAddressBookPath() + clientUID + CaldavNameHelper.getVcfFileExtension();
    }
}
