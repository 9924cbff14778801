// Stand-in for the platform's CalDAV settings (not the platform's code): read from the stand-in's
// data file.
package de.zenlatro.config.database;

import de.zenlatro.config.local.Config;
import de.zenlatro.core.helper.ZenlatroException;

import java.io.IOException;
import java.util.Properties;

public class CaldavConfig {
    private final Properties m_settings;

    private CaldavConfig(Properties settings) {
        m_settings = settings;
    }

    public static CaldavConfig GetConfig() {
        try {
            return GetConfig(1000, 5);
        } catch (ZenlatroException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the data file, trying up to tries times with wait_ms between the tries. */
    public static CaldavConfig GetConfig(int wait_ms, int tries) throws ZenlatroException {
        IOException last = null;
        for (int i = 0; i < tries; i++) {
            try {
                return new CaldavConfig(Config.ReadSettings());
            } catch (IOException e) {
                last = e;
                Config.Sleep(wait_ms);
            }
        }
        throw new ZenlatroException("caldav settings not readable: " + last);
    }

    private int GetInt(String key, int default_value) {
        String value = m_settings.getProperty(key, "").trim();
        return value.isEmpty() ? default_value : Integer.parseInt(value);
    }

    public int GetCaldavHttpPort() {
        return GetInt("caldav.http.port", 8080);
    }

    public int GetCaldavHttpsPort() {
        return GetInt("caldav.https.port", 8443);
    }

    public String GetRemoteServerHost() {
        return m_settings.getProperty("remote.server.host", "localhost").trim();
    }

    public int GetRemoteServerPort() {
        return GetInt("remote.server.port", 0);
    }

    public int GetReconnectionTimeMillisec() {
        return GetInt("caldav.reconnection.time.ms", 5000);
    }

    public int GetWaitTimeMillisec() {
        return GetInt("caldav.wait.time.ms", 5000);
    }
}
