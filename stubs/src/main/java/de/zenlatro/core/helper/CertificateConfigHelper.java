// Stand-in for the platform's core helpers (not the platform's code): the certificate settings of the
// stand-in's data file.
package de.zenlatro.core.helper;

import de.zenlatro.config.local.Config;

import java.io.File;
import java.io.IOException;

public class CertificateConfigHelper {
    private static String GetSetting(String key, String default_value) {
        try {
            return Config.ReadSettings().getProperty(key, default_value).trim();
        } catch (IOException e) {
            return default_value;
        }
    }

    public static String GetCertificatePath() {
        return GetSetting("caldav.certificate.path", "");
    }

    public static String GetCaldavCertificatePassword() {
        return GetSetting("caldav.certificate.password", "");
    }

    public static String GetCaldavKeyStorePassword() {
        return GetSetting("caldav.keystore.password", "");
    }

    public static String GetCaldavKeyStoreType() {
        return GetSetting("caldav.keystore.type", "PKCS12");
    }

    public static boolean isCertificateWithValidNameFound() {
        String path = GetCertificatePath();
        return !path.isEmpty() && new File(path).isFile();
    }

    public static boolean isZenlatroCaldavSupportedCertFormat() {
        String type = GetCaldavKeyStoreType();
        return "PKCS12".equalsIgnoreCase(type) || "JKS".equalsIgnoreCase(type);
    }
}
