// Stand-in for the platform's object query (not the platform's code): by class and external ID.
package de.zenlatro.jpa.helper;

import persistent.IObjectInfo;

public class ObjectQueryInfo extends QueryInfo {
    public void set_class(Class<?> klasse) {
        m_class = klasse;
    }

    public void set_external_uid(String external_uid) {
        m_external_uid = external_uid;
    }

    @Override
    protected boolean Matches(IObjectInfo object) {
        return true;
    }
}
