// Stand-in for the platform's task item (not the platform's code).
package de.zenlatro.jpa.importexport;

import de.zenlatro.core.network.helper.ZenlatroUID;

public class TaskItem extends ImportItem {
    ZenlatroUID m_haupt_bearbeiter = ZenlatroUID.NullID();

    public boolean isDeleted() {
        return IsItemDeleted();
    }
}
