// Stand-in for the platform's task query (not the platform's code).
package de.zenlatro.jpa.helper;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.Date;

import persistent.IObjectInfo;
import persistent.QPtAufgabe;

public class AufgabeQueryInfo extends QueryInfo {
    private ZenlatroUID m_user = null;
    private Date m_planned_from = null;
    private Date m_planned_to = null;

    public AufgabeQueryInfo() {
        m_class = QPtAufgabe.class;
    }

    public void SetAufgabeFuerUID(ZenlatroUID user) {
        m_user = user;
    }

    /** Planned date (12405) at or after the date. */
    public void SetAusführenGeplantVonDatum(Date from) {
        m_planned_from = from;
    }

    /** Planned date (12405) at or before the date. */
    public void SetAusführenGeplantBisDatum(Date to) {
        m_planned_to = to;
    }

    public void SetSortDescending() {
        Descending();
    }

    @Override
    protected boolean Matches(IObjectInfo aufgabe) {
        return (m_user == null || m_user.equals(aufgabe.GetDatenZenlatroUID(12408)))
                && Within(aufgabe.GetDatenDate(12405).GetDate(), m_planned_from, m_planned_to);
    }
}
