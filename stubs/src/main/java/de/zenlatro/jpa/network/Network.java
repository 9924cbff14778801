// Stand-in for the platform's network access (not the platform's code): hands out the in-memory
// client manager, whose users come from the stand-in's data file.
package de.zenlatro.jpa.network;

import de.zenlatro.config.local.Config;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Network {
    private static ClientManager sm_client_manager = null;

    public static boolean IsClientManager() {
        return ClientConnectHelper.IsConnectionAvailable();
    }

    public static synchronized ClientManager GetClientManager() {
        if (sm_client_manager == null) {
            ClientManager client_manager = new ClientManager();
            try {
                client_manager.LoadUsers(Config.ReadSettings());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sm_client_manager = client_manager;
        }
        return sm_client_manager;
    }
}
