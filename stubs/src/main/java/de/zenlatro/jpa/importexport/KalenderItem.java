// Stand-in for the platform's appointment item (not the platform's code): the date properties are
// epoch-millisecond text, as CalendarDataConverter stores them.
package de.zenlatro.jpa.importexport;

import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.Date;

public class KalenderItem extends ImportItem {
    public static final Date BEGIN_OF_TIMELINE = MyCalendar.Beginn().GetDate();

    private ZenlatroUID m_bearbeiter_uid = ZenlatroUID.NullID();
    private String m_bearbeiter_name = "";

    public String GetStringFormOfDateTimeInMilliSeconds(Date date) {
        return Long.toString(date.getTime());
    }

    /** DTSTART, else BEGIN_OF_TIMELINE. */
    public Date GetBegin() {
        String begin = GetPropertyString("DTSTART");
        return begin.isEmpty() ? BEGIN_OF_TIMELINE : new Date(Long.parseLong(begin));
    }

    public void SetBearbeiterUIDAndName(ZenlatroUID uid, String name) {
        m_bearbeiter_uid = uid;
        m_bearbeiter_name = name;
    }

    public ZenlatroUID GetBearbeiterUID() {
        return m_bearbeiter_uid;
    }

    public boolean is_Deleted() {
        return IsItemDeleted();
    }
}
