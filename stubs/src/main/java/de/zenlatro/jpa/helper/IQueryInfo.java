// Stand-in for the platform's query interface (not the platform's code).
package de.zenlatro.jpa.helper;

import java.util.List;
import java.util.function.Predicate;

import persistent.IObjectInfo;

public interface IQueryInfo {
    void look_for_deleted_and_not_deleted_objects();

    void SetMaxResult(int max_result);

    /** The objects, given in creation order, that the query finds, in its order. */
    List<IObjectInfo> Select(List<IObjectInfo> objects, Predicate<IObjectInfo> is_deleted);
}
