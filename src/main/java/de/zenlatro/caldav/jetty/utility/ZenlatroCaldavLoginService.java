package de.zenlatro.caldav.jetty.utility;

import de.zenlatro.caldav.database.CalCardInterfaceHelper;
import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.database.CaldavInterfaceImpl;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.helper.ZenlatroReadOnlyRunnable;
import de.zenlatro.jpa.network.ICallbackListener;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Credential;

/**
 * Zenlatro CalDav Login Service
 * The login service creates a user store for all active CalDAV users.
 * Additional methods:
 * 1) loadCalDAVUsers(): loads all active CalDAV users into the user store.
 * 2) login: called from Jetty authentication to check user credentials.
 */
public class ZenlatroCaldavLoginService extends HashLoginService implements ICallbackListener {
    private static final String[] default_roles = new String[]{"user"};
    private static ZenlatroCaldavLoginService LoginService = null;

    private ZenlatroCaldavLoginService() {

    }

    // lazily created singleton
    public static ZenlatroCaldavLoginService getInstance() {
        if (LoginService == null)
            LoginService = new ZenlatroCaldavLoginService();
        return LoginService;
    }


    /**
     * Loads all active CalDAV users and registers them with the default role.
     */
    public void loadCalDAVUsers() {
        CaldavInterface caldavInterface = CaldavInterfaceImpl.getInstance();
        // The result is copied into its own list before iterating.
        Collection<JettyCaldavUser> caldavUsers = new LinkedList<JettyCaldavUser>(caldavInterface.GetActiveCaldavUsers());
        // build user store
        UserStore userStore = new UserStore();

        for (JettyCaldavUser user : caldavUsers) {
            // Jetty's Credential parses prefixed forms such as "MD5:" or "CRYPT:", and otherwise
            // treats the text as a plain password.
            Credential credential = Credential.getCredential(user.getM_password());
            // Uses the same name mapping as login(), so stored and presented usernames match.
            String username = CalCardInterfaceHelper.GetLoginUsername(user.getM_username());
            userStore.addUser(username, credential, default_roles);
        }
        // Swaps the filled store in, also when it is empty, so deactivated users can no longer
        // log in.
        setUserStore(userStore);
    }


    @Override
    public void OnClassStateChanged(Collection<String> klasse) {
        // Reloads users on a low-priority daemon thread, so the callback returns at once and does
        // not keep the JVM alive.
        ZenlatroReadOnlyRunnable runner = new ZenlatroReadOnlyRunnable() {
            @Override
            public void RunThreadSafe() {
                loadCalDAVUsers();
            }
        };
        Thread t = new Thread(runner);
        t.setPriority(Thread.MIN_PRIORITY);
        t.setName("fetch user thread");
        t.setDaemon(true);
        t.start();
    }


    @Override
    public void OnObjectStateChanged(Collection<ZenlatroUID> uid) {

    }

    @Override
    public void OnObjectDeletedChanged(Collection<ZenlatroUID> uid) {

    }

    @Override
    public void OnObjectLockChanged(Collection<ZenlatroUID> lock_list, boolean lock) {

    }

    @Override
    public void OnCallbackMessage(Collection<String> messages) {

    }


    /**
     * login is called from Jetty authentication.
     * Returns the valid user, or null when the credentials are wrong or an error occurs.
     */
    @Override
    public UserIdentity login(String username, Object password, ServletRequest servletRequest)
    {
        try
        {
            // map the given name to the login username
            username = CalCardInterfaceHelper.GetLoginUsername(username);
            return super.login(username, password, servletRequest);
        } catch (Exception ex)
        {
            // Any exception counts as a failed login, because the method returns null.
            ex.printStackTrace();
        }
        return null;
    }
}
