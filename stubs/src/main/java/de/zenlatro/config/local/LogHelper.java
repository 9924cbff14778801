// Stand-in for the platform's log helper (not the platform's code): console logging, and debug
// lines into a file once one is set.
package de.zenlatro.config.local;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogHelper {
    public static boolean LOG_DEBUG = false;

    private static File sm_out_file = null;

    /** Reads log.debug from the data file; without a readable file debug logging stays off. */
    public static void Init() {
        try {
            LOG_DEBUG = Boolean.parseBoolean(Config.ReadSettings().getProperty("log.debug", "false").trim());
        } catch (IOException e) {
            LOG_DEBUG = false;
        }
    }

    public static void SetOutFile(File file) {
        sm_out_file = file;
    }

    public static void Log(String text) {
        System.out.println(text);
    }

    public static void Out(String text) {
        System.out.println(text);
    }

    public static void Test(String text) {
        System.out.println(text);
    }

    public static void Error(Throwable e) {
        e.printStackTrace();
    }

    public static void Error1(Exception e) {
        e.printStackTrace();
    }

    public static synchronized void LogDebug(String text) {
        if (!LOG_DEBUG) {
            return;
        }
        if (sm_out_file == null) {
            System.out.println(text);
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(sm_out_file, true))) {
            out.println(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
