// Stand-in for the platform's core helpers (not the platform's code).
package de.zenlatro.core.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListHelper {
    @SafeVarargs
    public static <T> List<T> GetList(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }
}
