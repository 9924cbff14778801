/*
 * Starts and stops a CalDAV HTTP service through one lazily created instance. Starting registers
 * the login service with the client manager for QPtBearbeiter when one exists, loads ports and
 * certificate settings from configuration, and then launches either the SSL server or the plain
 * HTTP server, depending on whether a usable certificate is found. Stopping shuts down the
 * matching server and removes the registration. A failed start runs the stop path before
 * rethrowing.
 */
package de.zenlatro.caldav.start;

import de.zenlatro.caldav.jetty.server.JettyCaldavHttpSSLServer;
import de.zenlatro.caldav.jetty.server.JettyCaldavHttpServer;
import de.zenlatro.caldav.jetty.utility.ZenlatroCaldavLoginService;
import de.zenlatro.config.database.CaldavConfig;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroException;
import de.zenlatro.core.helper.CertificateConfigHelper;
import de.zenlatro.jpa.network.Network;

import persistent.QPtBearbeiter;

public class CaldavServer {
    private static CaldavServer m_caldav_server = null; 
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static public CaldavServer getInstance() {
        if (m_caldav_server == null) {
            m_caldav_server = new CaldavServer();  
        }
        return m_caldav_server;
    } 

    private CaldavServer(){ 
    }
     
    /**
     * These defaults hold only until ReadParamFile overwrites them with configured values.
     */
    private int m_http_port = 8080;
    private int m_httpSecure_port = 8443;
    private String m_certificatePath = "";
    private String m_keyOrcertificatePassword = "";
    private String m_keyStorePassword = "";
    private String m_keyStoreType = "PKCS12";
    
    /**
     * Start_Jetty_Server reads the port and certificate fields, so ReadParamFile must run before
     * it.
     */
    public void StartCaldavServer() throws Exception{
        InitCallback();
        ReadParamFile();
        Start_Jetty_Server();
    }
    
    public void StopCaldavServer(){
        Stop_Jetty_Caldav_HTTP_Server();
        ExitCallback();
    }
    
    private void InitCallback() {
        if (Network.IsClientManager()){
           Network.GetClientManager().ConnectClassStateChanged(ZenlatroCaldavLoginService.getInstance(),  new Class<?>[]{QPtBearbeiter.class});    
        } 
    }
    
    private void ExitCallback() {
        if (Network.IsClientManager()){
           Network.GetClientManager().Disconnect(ZenlatroCaldavLoginService.getInstance());    
        } 
    }
    
    
    private void ReadParamFile() throws ZenlatroException{
        CaldavConfig caldav_config = CaldavConfig.GetConfig(1000, 5); 
        m_http_port = caldav_config.GetCaldavHttpPort();
        m_httpSecure_port = caldav_config.GetCaldavHttpsPort();
        
        // Read Certificate Data
        m_certificatePath = CertificateConfigHelper.GetCertificatePath();
        m_keyOrcertificatePassword = CertificateConfigHelper.GetCaldavCertificatePassword();
        m_keyStorePassword = CertificateConfigHelper.GetCaldavKeyStorePassword();
        m_keyStoreType = CertificateConfigHelper.GetCaldavKeyStoreType();
        // If keystore password is missing use key password
        if(m_keyStorePassword.trim().isEmpty()){
            m_keyStorePassword = m_keyOrcertificatePassword;
        }
    }
 
    
    private void Start_Jetty_Server() throws Exception{
        LogHelper.LogDebug("Zenlatro-CalDAV Server Started");
        try {  
            //Only if SSL is configured
            if(isSSLConfigured()){
                // Receives both ports, so the SSL server is also given the plain HTTP port.
                JettyCaldavHttpSSLServer.StartJettyServer(m_http_port, m_httpSecure_port, m_certificatePath, m_keyStoreType, m_keyOrcertificatePassword, m_keyStorePassword);
            }else{ 
                JettyCaldavHttpServer.StartJettyServer(m_http_port); 
            }
        } 
        catch (Exception ex) {
            LogHelper.LogDebug("Error starting Zenlatro-CalDAV Server" + ex.getMessage());
            ex.printStackTrace();
            // Releases what the failed start holds; the caller starts the server again later.
            StopCaldavServer();
            // Rethrows after cleanup so the caller still sees the original failure.
            throw ex;
        }
    }
    
    
    // SSL only if a certificate with a valid name and a supported format is found
    private boolean isSSLConfigured(){
        // The format is checked only after a certificate with a valid name is found; both checks
        // must pass.
        if(!CertificateConfigHelper.isCertificateWithValidNameFound()){
           return false; 
        }
        return CertificateConfigHelper.isZenlatroCaldavSupportedCertFormat();
    }
    
    
    private void Stop_Jetty_Caldav_HTTP_Server(){
        // Shutdown Jetty CalDav
        if(isSSLConfigured()){
           JettyCaldavHttpSSLServer.Stop();
        }else{
          JettyCaldavHttpServer.Stop();
        }
    }
    
}
