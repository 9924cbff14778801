// Stand-in for the platform's appointment item reader (not the platform's code): each getter gives
// the property of that name, "" if absent.
package de.zenlatro.jpa.importexport;

public class CaldavKalenderItemHelper {
    private final KalenderItem m_item;

    public CaldavKalenderItemHelper(KalenderItem item) {
        m_item = item;
    }

    public String getVERSION() { return m_item.GetPropertyString("VERSION"); }

    public String getPRODID() { return m_item.GetPropertyString("PRODID"); }

    public String getCALSCALE() { return m_item.GetPropertyString("CALSCALE"); }

    public String getUID() { return m_item.GetPropertyString("UID"); }

    public String getDTSTART() { return m_item.GetPropertyString("DTSTART"); }

    public String getDTEND() { return m_item.GetPropertyString("DTEND"); }

    public String getDURATION() { return m_item.GetPropertyString("DURATION"); }

    public String getDTSTAMP() { return m_item.GetPropertyString("DTSTAMP"); }

    public String getCREATED() { return m_item.GetPropertyString("CREATED"); }

    public String getLAST_MODIFIED() { return m_item.GetPropertyString("LAST-MODIFIED"); }

    public String getDESCRIPTION() { return m_item.GetPropertyString("DESCRIPTION"); }

    public String getCOMMENT() { return m_item.GetPropertyString("COMMENT"); }

    public String getSUMMARY() { return m_item.GetPropertyString("SUMMARY"); }

    public String getLOCATION() { return m_item.GetPropertyString("LOCATION"); }

    public String getNAME() { return m_item.GetPropertyString("NAME"); }
}
