// Stand-in for the platform's appointment query (not the platform's code).
package de.zenlatro.jpa.helper;

import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.network.helper.DataInfo;

import java.util.Date;

import persistent.IObjectInfo;
import persistent.QPtTermin;

public class DatumQueryInfo extends QueryInfo {
    private ZenlatroUID m_user = null;
    private boolean m_also_participant = false;
    private Date m_begin_from = null;
    private Date m_range_from = null;
    private Date m_range_to = null;

    public void SetTermin() {
        m_class = QPtTermin.class;
    }

    public void SetBearbeiterUid(ZenlatroUID user) {
        m_user = user;
    }

    /** With true the user may also be a participant. */
    public void SetAuchTeilnehmer(boolean also_participant) {
        m_also_participant = also_participant;
    }

    /** Begin at or after the date. */
    public void SetVonDate(Date from) {
        m_begin_from = from;
    }

    /** Overlaps from..to; the end is DTEND, else the begin. */
    public void SetZeitraum(Date from, Date to) {
        m_range_from = from;
        m_range_to = to;
    }

    public void SetDescendingSortOrder() {
        Descending();
    }

    @Override
    protected boolean Matches(IObjectInfo termin) {
        if (m_user != null && !(m_also_participant
                ? termin.GetDatenBool(4818, new DataInfo(ListHelper.GetList(m_user)))
                : m_user.equals(termin.GetDatenZenlatroUID(5205)))) {
            return false;
        }
        Date begin = termin.GetDatenDate(5200).GetDate();
        if (!Within(begin, m_begin_from, null)) {
            return false;
        }
        if (m_range_from != null) {
            Date end;
            try {
                String dtend = termin.GetDataInfo(4810).GetKalenderItem().GetPropertyString("DTEND");
                end = dtend.isEmpty() ? begin : new Date(StringHelper.Long(dtend));
            } catch (ZenlatroParseException e) {
                end = begin;
            }
            return !begin.after(m_range_to) && !end.before(m_range_from);
        }
        return true;
    }
}
