// Stand-in for the platform's core helpers (not the platform's code): the platform's thread pool; the
// stand-in has none, so Init and Exit only mark the state.
package de.zenlatro.core.helper;

public class ZenlatroThreadPoolHelper {
    private static boolean sm_initialized = false;

    public static void Init() {
        sm_initialized = true;
    }

    public static void Exit() {
        sm_initialized = false;
    }
}
