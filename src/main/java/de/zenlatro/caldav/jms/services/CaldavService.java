/*
 * Entry point of the CalDAV service process: main sets up logging and the thread pool, creates the
 * service, waits the server delay, starts a CaldavManager on a minimum-priority thread and blocks
 * until the service is stopped. Exit then cancels the manager, and main shuts down the pool and
 * ends the JVM.
 */
package de.zenlatro.caldav.jms.services;

import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.jpa.jms.services.XZenlatroBasicService;
import de.zenlatro.jpa.selftest.SelfTestParam;

public class CaldavService extends XZenlatroBasicService {

    private CaldavManager m_caldav_manager = null;

    static {
        // Runs once when the class loads, before any statement of main.
        Config.ConfigCaldavServiceDirs();
    }

    public CaldavService() throws Exception {

    }

    public static void main(String[] args) throws Exception {

        LogHelper.Log("start caldav service");

        LogHelper.Init();

        ZenlatroThreadPoolHelper.Init();

        CaldavService receiver = null;
        try {
            receiver = new CaldavService();
            receiver.WaitServerDelay();

            receiver.StartCaldavService();
            receiver.WaitUntilStopped();
        } catch (Exception e) {
            LogHelper.Log("cancel: " + e.getLocalizedMessage());

            LogHelper.Error(e);
        } finally {
            if(receiver != null) {
                // Runs after a normal stop or after any exception; receiver stays null only if the
                // constructor threw.
                receiver.Exit();
            }
        }

        ZenlatroThreadPoolHelper.Exit();

        System.out.println("end caldav service");
        // Ends the process with status 0 even when an exception was logged above, and regardless
        // of threads still running.
        System.exit(0);
    }

    @Override
    public void Init() throws Exception {
        super.Init();
    }

    @Override
    public void Exit() {
        // Null when Exit runs before StartCaldavService has created the manager.
        if(m_caldav_manager != null) {
            m_caldav_manager.Cancel();
        }

        super.Exit();

        LogHelper.Out("exit caldav service.");
    }

    public void StartCaldavService() throws Exception {
        m_caldav_manager = new CaldavManager(this);

        Thread caldav_thread = new Thread(m_caldav_manager);
        caldav_thread.setName("caldav Manager");
        caldav_thread.setPriority(Thread.MIN_PRIORITY);
        caldav_thread.start();
    }

    public String GetServiceName() {
        return "Zenlatro Caldav Service";
    }

    public String GetService() {
        return "SERVICE_CALDAV";
    }

    protected String GetQueue() {
        return "";
    }

    protected SelfTestParam GetSelfTest() {
        return null;
    }
}
