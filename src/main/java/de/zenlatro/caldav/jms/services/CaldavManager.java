/*
 * Keeps the CalDAV HTTP server running while the network connection is up, on its own thread
 * started by CaldavService. run first blocks until a connection exists and installs a message
 * listener. It then loops: while connected it starts the server once and waits the configured wait
 * time, while disconnected it stops the server and waits the reconnect time. The flag m_init
 * records whether the server is started, so repeated start or stop calls do nothing. Cancelling,
 * directly or through the listener's stop message, ends the loop, after which the server is
 * stopped, the network disconnected and the owning service told to stop.
 */
package de.zenlatro.caldav.jms.services;

import de.zenlatro.caldav.start.CaldavServer;
import de.zenlatro.config.database.CaldavConfig;
import de.zenlatro.config.local.Config;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroRunnable;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.signal.SignalCore;
import de.zenlatro.jpa.network.IMessageListener;
import de.zenlatro.jpa.network.Network;
import de.zenlatro.jpa.network.helper.ClientConnectHelper;
import de.zenlatro.jpa.network.helper.DataInfo;
import de.zenlatro.jpa.network.rmi.RMIObjectInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class CaldavManager extends ZenlatroRunnable {
    /**
     * True from the start attempt until the next stop; compareAndSet lets every connected round
     * call start while the server is started only once.
     */
    AtomicBoolean m_init = new AtomicBoolean(false);

    CaldavService m_caldav_service = null;

    ClientConnectHelper m_network_connection_helper = null;

    public CaldavManager(CaldavService caldav_service) {
        m_caldav_service = caldav_service;

        m_network_connection_helper = new ClientConnectHelper(GetRemoteServerHost(), GetRemoteServerPort(),
                GetServiceName());

        // Both are static settings on other classes, so they take effect for the whole process,
        // not just for this manager.
        RMIObjectInfo.SetIgnoreAllCaches(true);

        SignalCore.SetGenerallyIgnoreEventThread(true);
    }

    private int GetRemoteServerPort() {
        return CaldavConfig.GetConfig().GetRemoteServerPort();
    }

    private String GetRemoteServerHost() {
        return CaldavConfig.GetConfig().GetRemoteServerHost();
    }

    private String GetServiceName() {
        return "SERVICE_CALDAV";
    }

    private int GetReconnectTime() {
        return CaldavConfig.GetConfig().GetReconnectionTimeMillisec();
    }

    private int GetCaldavWaitTime() {
        return CaldavConfig.GetConfig().GetWaitTimeMillisec();
    }

    public void StopManager() {
        this.Cancel();
    }

    // runs the caldav server while the network connection is available
    // and stops it while the connection is lost
    @Override
    public void run() {
        LogHelper.Log("caldav manager started ...");

        LogHelper.Log("first connect to network ");

        m_network_connection_helper.WaitForConnect();

        LogHelper.Log("connected");
        LogHelper.LogDebug("caldav wait time msek: " + GetCaldavWaitTime());

        // Installed only once, after the first connection; the loop does not install it again
        // after a reconnect.
        InstallMessageListener();

        while (!IsCanceled()) {
            if (ClientConnectHelper.IsConnectionAvailable()) {
                try {
                    StartCaldavHttp();
                } catch (Throwable e) {
                    LogHelper.Error(e);
                }

                // With a wait time of 5000 ms the connection is checked again after each 5000 ms
                // wait; once m_init is true the start call does nothing on these rounds.
                this.WaitSynchronized(GetCaldavWaitTime());

            } else {
                try {
                    StopCaldavHttp();
                } catch (Throwable e) {
                    LogHelper.Error(e);
                }

                this.WaitSynchronized(GetReconnectTime());
            }
        }

        StopCaldavHttp();

        DisconnectNetwork();

        StopCaldavService();

        LogHelper.Log("caldav manager ended ...");
    }

    private void StartCaldavHttp() {

        if(m_init.compareAndSet(false, true)) {
            try {

                CaldavServer.getInstance().StartCaldavServer();
                LogHelper.Log("Caldav Server Started and is running : ");

            } catch (Exception e) {
                LogHelper.Log("Error Starting running CaldavServer");
                e.printStackTrace();

                // Resetting lets the next connected round try to start the server again.
                m_init.set(false); // Reset if there was an issue.
            }
        }
    }

    private void StopCaldavHttp() {

        // Clears the flag before stopping, so it stays false even if StopCaldavServer throws, and
        // a later connected round starts the server again.
        if(m_init.compareAndSet(true, false)) {
            try {

                CaldavServer.getInstance().StopCaldavServer();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void StopCaldavService() {
        m_caldav_service.StopRunning();
    }

    class CaldavServiceListener implements IMessageListener {

        public DataInfo GetMessage(String message, DataInfo data) throws Exception {
            switch (message) {

                case CaldavServiceConstants.CALDAV_SERVICE_ME_STOP:
                    DoCaldavServiceStop();

                    return new DataInfo(CaldavServiceConstants.CALDAV_SERVICE_RESPONSE_OK);

                default:
                    return new DataInfo(StringHelper.Format("Message %s not implemented", message));
            }
        }

        /**
         * Runs the stop on a new thread after Config.Sleep(1000), so GetMessage returns the OK
         * reply first and the listener's own thread is not the one that cancels.
         */
        private void DoCaldavServiceStop() {
            Runnable runner = new Runnable() {

                @Override
                public void run() {
                    Config.Sleep(1000);

                    StopManager();
                }
            };

            new Thread(runner).start();
        }
    }

    private void InstallMessageListener() {
        Network.GetClientManager().InstallMessageListener(new CaldavServiceListener());
    }

    private void DisconnectNetwork() {
        m_network_connection_helper.Disconnect();
    }

    @SuppressWarnings("unused")
    private boolean IsNetworkConnectionAvailable() {
        return ClientConnectHelper.IsConnectionAvailable();
    }

    @SuppressWarnings("unused")
    private boolean TryConnectNetwork() {
        return m_network_connection_helper.Connect(true, true);
    }

    @Override
    public void Cancel() {
        // Besides setting the canceled state, also calls StopWaiting on the same connection helper
        // that run waits on in WaitForConnect.
        super.Cancel();

        m_network_connection_helper.StopWaiting();
    }
}
