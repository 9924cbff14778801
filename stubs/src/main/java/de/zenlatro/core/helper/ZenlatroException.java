// Stand-in for the platform's core helpers (not the platform's code).
package de.zenlatro.core.helper;

public class ZenlatroException extends Exception {
    public ZenlatroException(String message) {
        super(message);
    }
}
