// Stand-in for the platform's connection helper (not the platform's code): connects to the
// in-memory platform of the stand-in.
package de.zenlatro.jpa.network.helper;

import de.zenlatro.config.local.Config;
import de.zenlatro.jpa.network.Network;

public class ClientConnectHelper {
    private static volatile boolean sm_connected = false;

    private volatile boolean m_stop_waiting = false;

    public ClientConnectHelper(String host, int port, String service) {
    }

    /** Connects the in-memory platform; its users are loaded from the data file the first time. */
    public boolean Connect(boolean wait, boolean retry) {
        Network.GetClientManager();
        sm_connected = true;
        return true;
    }

    public void WaitForConnect() {
        while (!m_stop_waiting && !Connect(true, true)) {
            Config.Sleep(1000);
        }
    }

    public void StopWaiting() {
        m_stop_waiting = true;
    }

    public static boolean IsConnectionAvailable() {
        return sm_connected;
    }

    public void Disconnect() {
        sm_connected = false;
    }
}
