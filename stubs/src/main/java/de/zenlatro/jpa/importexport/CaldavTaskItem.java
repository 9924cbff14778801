// Stand-in for the platform's CalDAV task wrapper (not the platform's code): wraps one TaskItem;
// each getter gives the property of that name, "" if absent.
package de.zenlatro.jpa.importexport;

import de.zenlatro.core.network.helper.ZenlatroUID;

import java.util.Date;

public class CaldavTaskItem {
    private TaskItem m_task_item = new TaskItem();

    public TaskItem getTaskItem() { return m_task_item; }

    public void setTaskItem(TaskItem task_item) { m_task_item = task_item; }

    /** A null key is ignored. */
    public void setTaskItemProperty(String key, String value) {
        if (key != null) {
            m_task_item.SetProperty(key, value);
        }
    }

    public String getVERSION() { return m_task_item.GetPropertyString("VERSION"); }

    public String getPRODID() { return m_task_item.GetPropertyString("PRODID"); }

    public String getCALSCALE() { return m_task_item.GetPropertyString("CALSCALE"); }

    public String getCaldavUID() { return m_task_item.GetPropertyString("UID"); }

    public String getSUMMARY() { return m_task_item.GetPropertyString("SUMMARY"); }

    public String getDTSTART() { return m_task_item.GetPropertyString("DTSTART"); }

    public String getDUE() { return m_task_item.GetPropertyString("DUE"); }

    public String getDURATION() { return m_task_item.GetPropertyString("DURATION"); }

    public String getCREATED() { return m_task_item.GetPropertyString("CREATED"); }

    public String getDTSTAMP() { return m_task_item.GetPropertyString("DTSTAMP"); }

    public String getLAST_MODIFIED() { return m_task_item.GetPropertyString("LAST-MODIFIED"); }

    public String getCOMPLETED() { return m_task_item.GetPropertyString("COMPLETED"); }

    public String getDESCRIPTION() { return m_task_item.GetPropertyString("DESCRIPTION"); }

    public String getCOMMENT() { return m_task_item.GetPropertyString("COMMENT"); }

    public String getLOCATION() { return m_task_item.GetPropertyString("LOCATION"); }

    public String getNAME() { return m_task_item.GetPropertyString("NAME"); }

    public String getExternID() { return m_task_item.GetExternId(); }

    public void setExternID(String extern_id) { m_task_item.SetExternId(extern_id); }

    public void setTaskHauptBearbeiter(ZenlatroUID uid) { m_task_item.m_haupt_bearbeiter = uid; }

    public ZenlatroUID getHauptBearbeiterUID() { return m_task_item.m_haupt_bearbeiter; }

    public String getDateString(Date date) {
        return Long.toString(date.getTime());
    }
}
