// Stand-in for the platform's core helpers (not the platform's code).
package de.zenlatro.core.helper;

public class ZenlatroLockException extends ZenlatroException {
    public ZenlatroLockException(String message) {
        super(message);
    }
}
