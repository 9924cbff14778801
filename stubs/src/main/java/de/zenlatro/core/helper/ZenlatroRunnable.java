// Stand-in for the platform's core helpers (not the platform's code): a Runnable that can be cancelled
// and waits in steps that a cancel ends early.
package de.zenlatro.core.helper;

public abstract class ZenlatroRunnable implements Runnable {
    private volatile boolean m_canceled = false;

    public void Cancel() {
        synchronized (this) {
            m_canceled = true;
            notifyAll();
        }
    }

    public boolean IsCanceled() {
        return m_canceled;
    }

    public synchronized void WaitSynchronized(long ms) {
        if (m_canceled) {
            return;
        }
        try {
            wait(Math.max(1, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
