// Stand-in for the platform's read-only runnable (not the platform's code).
package de.zenlatro.jpa.helper;

public abstract class ZenlatroReadOnlyRunnable implements Runnable {
    public abstract void RunThreadSafe();

    @Override
    public void run() {
        RunThreadSafe();
    }
}
