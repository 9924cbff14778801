// Stand-in for the platform's core helpers (not the platform's code).
package de.zenlatro.core.helper;

public class ZenlatroParseException extends ZenlatroException {
    public ZenlatroParseException(String message) {
        super(message);
    }
}
