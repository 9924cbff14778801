// Stand-in for the platform's DataInfo (not the platform's code): wraps one value.
package de.zenlatro.jpa.network.helper;

import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.importexport.TaskItem;

public class DataInfo {
    private final Object m_value;

    public DataInfo(Object value) {
        m_value = value;
    }

    public Object GetValue() {
        return m_value;
    }

    public KalenderItem GetKalenderItem() {
        return (KalenderItem) m_value;
    }

    public TaskItem GetTaskItem() {
        return (TaskItem) m_value;
    }

    public AddressItem GetAddressItem() {
        return (AddressItem) m_value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
