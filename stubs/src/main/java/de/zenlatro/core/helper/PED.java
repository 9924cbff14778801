// Stand-in for the platform's core helpers (not the platform's code): the stand-in keeps CalDAV
// passwords Base64-encoded, and DP decodes them.
package de.zenlatro.core.helper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class PED {
    public static String DP(String encoded) {
        return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
