// Stand-in for the platform's import/export items (not the platform's code): properties by
// iCalendar name with text values, an external ID and a deleted mark.
package de.zenlatro.jpa.importexport;

import java.util.HashMap;
import java.util.Map;

abstract class ImportItem {
    private final Map<String, String> m_properties = new HashMap<>();
    private String m_extern_id = "";
    private boolean m_deleted = false;

    public void SetProperty(String key, String value) {
        m_properties.put(key, value);
    }

    /** "" if absent. */
    public String GetPropertyString(String key) {
        String value = m_properties.get(key);
        return value == null ? "" : value;
    }

    public String GetExternId() {
        return m_extern_id;
    }

    public void SetExternId(String extern_id) {
        m_extern_id = extern_id == null ? "" : extern_id;
    }

    public void SetDeleted(boolean deleted) {
        m_deleted = deleted;
    }

    boolean IsItemDeleted() {
        return m_deleted;
    }
}
