/*
 * Message names and reply strings for the service's network messages; CaldavManager's listener
 * answers CALDAV_SERVICE_ME_STOP with CALDAV_SERVICE_RESPONSE_OK.
 */
package de.zenlatro.caldav.jms.services;

public class CaldavServiceConstants {
    public static final String CALDAV_SERVICE_RESPONSE_OK = "CALDAV_SERVICE_RESPONSE_OK";
    public static final String CALDAV_SERVICE_RESPONSE_FAILURE = "CALDAV_SERVICE_RESPONSE_FAILURE";

    public static final String CALDAV_SERVICE_ME_STOP = "CALDAV_SERVICE_ME_STOP";
}
