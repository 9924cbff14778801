// Stand-in for the platform's RMI object cache switch (not the platform's code): kept and nothing
// more.
package de.zenlatro.jpa.network.rmi;

public class RMIObjectInfo {
    private static boolean sm_ignore_all_caches = false;

    public static void SetIgnoreAllCaches(boolean ignore) {
        sm_ignore_all_caches = ignore;
    }
}
