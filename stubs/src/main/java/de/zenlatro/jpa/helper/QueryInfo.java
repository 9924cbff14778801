// Stand-in for the platform's queries (not the platform's code): what all queries share. By
// default a query finds objects that are not deleted, in creation order.
package de.zenlatro.jpa.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import persistent.IObjectInfo;

public abstract class QueryInfo implements IQueryInfo {
    private boolean m_with_deleted = false;
    private int m_max_result = Integer.MAX_VALUE;
    private boolean m_order_by_change = false;
    private boolean m_descending = false;

    protected Class<?> m_class = null;
    protected String m_external_uid = null;
    private Date m_changed_since = null;

    @Override
    public void look_for_deleted_and_not_deleted_objects() {
        m_with_deleted = true;
    }

    @Override
    public void SetMaxResult(int max_result) {
        m_max_result = max_result;
    }

    public void SetExternalUID(String external_uid) {
        m_external_uid = external_uid;
    }

    /** Changed (1902) at or after the date. */
    public void SetVonLetzteAenderung(Date changed_since) {
        m_changed_since = changed_since;
    }

    /** Orders by the change date 1902. */
    public void SetReihenfolgeAenderungsDatum() {
        m_order_by_change = true;
    }

    protected void Descending() {
        m_descending = true;
    }

    /** The conditions of the query beyond class, external ID and change date. */
    protected abstract boolean Matches(IObjectInfo object);

    protected static boolean Within(Date date, Date from, Date to) {
        return (from == null || !date.before(from)) && (to == null || !date.after(to));
    }

    @Override
    public List<IObjectInfo> Select(List<IObjectInfo> objects, Predicate<IObjectInfo> is_deleted) {
        List<IObjectInfo> found = new ArrayList<>();
        for (IObjectInfo object : objects) {
            if ((m_with_deleted || !is_deleted.test(object))
                    && (m_class == null || object.IsInstanceOf(m_class))
                    && (m_external_uid == null || m_external_uid.equals(object.GetDatenText(1229)))
                    && (m_changed_since == null || Within(object.GetDatenDate(1902).GetDate(), m_changed_since, null))
                    && Matches(object)) {
                found.add(object);
            }
        }
        if (m_order_by_change) {
            found.sort(Comparator.comparingLong(object -> object.GetDatenDate(1902).GetTime()));
        }
        if (m_descending) {
            java.util.Collections.reverse(found);
        }
        return found.size() > m_max_result ? new ArrayList<>(found.subList(0, m_max_result)) : found;
    }
}
