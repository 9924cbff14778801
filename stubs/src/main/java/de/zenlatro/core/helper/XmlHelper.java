// Stand-in for the platform's core helpers (not the platform's code).
package de.zenlatro.core.helper;

public class XmlHelper {
    /** XML-escaped text, "" for null. */
    public static String GetEconsultXmlString(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
