// Stand-in for the platform's service base (not the platform's code): a start delay and a wait
// until the service is stopped.
package de.zenlatro.jpa.jms.services;

import de.zenlatro.config.local.Config;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public abstract class XZenlatroBasicService {
    private final CountDownLatch m_stopped = new CountDownLatch(1);

    public XZenlatroBasicService() throws Exception {
    }

    public void Init() throws Exception {
    }

    public void Exit() {
    }

    /** Sleeps service.start.delay.ms of the data file. */
    public void WaitServerDelay() throws IOException {
        Config.Sleep(Long.parseLong(Config.ReadSettings().getProperty("service.start.delay.ms", "0").trim()));
    }

    public void WaitUntilStopped() throws InterruptedException {
        m_stopped.await();
    }

    public void StopRunning() {
        m_stopped.countDown();
    }
}
