/*
 * Holds a username and password that are fixed at construction, because both setters are private
 * and nothing else in the class changes them.
 */
package de.zenlatro.caldav.jetty.utility;

public class JettyCaldavUser {

    private String m_username = "";
    private String m_password = "";

    public JettyCaldavUser(String username, String password) {
        setM_username(username);
        setM_password(password);
    }


    public String getM_username() {
        return m_username;
    }

    private void setM_username(String username) {
        this.m_username = username;
    }

    public String getM_password() {
        return m_password;
    }

    private void setM_password(String password) {
        this.m_password = password;
    }

}
