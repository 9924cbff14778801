// Stand-in for the platform's core helpers (not the platform's code): the names of the CalDAV and
// CardDAV paths and file extensions.
package de.zenlatro.core.helper;

public class CaldavNameHelper {
    public static String GetCaldavCalendarPath() {
        return "/calendar/";
    }

    public static String GetCarddavAddressBookPath() {
        return "/addressbook/";
    }

    public static String getIcsFileExtension() {
        return ".ics";
    }

    public static String getVcfFileExtension() {
        return ".vcf";
    }
}
