// Stand-in for the platform's local configuration (not the platform's code): the service's home
// folder and the stand-in's data file in it.
package de.zenlatro.config.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config {
    private static String sm_home_dir = null;

    /** The home folder is the system property zenlatro.home, else "stubs". */
    public static void ConfigCaldavServiceDirs() {
        sm_home_dir = System.getProperty("zenlatro.home", "stubs");
    }

    public static String GetHomeDir() {
        return sm_home_dir != null ? sm_home_dir : System.getProperty("zenlatro.home", "stubs");
    }

    /** Reads <home>/zenlatro-server.properties, the stand-in server's data. */
    public static Properties ReadSettings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(GetHomeDir(), "zenlatro-server.properties"))) {
            settings.load(in);
        }
        return settings;
    }

    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
