// Stand-in for the platform's signal core (not the platform's code): a process-wide switch, kept
// and nothing more.
package de.zenlatro.core.signal;

public class SignalCore {
    private static boolean sm_ignore_event_thread = false;

    public static void SetGenerallyIgnoreEventThread(boolean ignore) {
        sm_ignore_event_thread = ignore;
    }
}
