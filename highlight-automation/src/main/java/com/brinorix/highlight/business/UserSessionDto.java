/*
 * Plain holder for one login session's login and logout dates and client IP address. Session keeps
 * a list of these as its history, and no field is checked or derived.
 */
package com.brinorix.highlight.business;

public class UserSessionDto {
    private BusinessDate loginDate;
    private BusinessDate logoutDate;
    private String IP;

    public UserSessionDto() {
    }

    public BusinessDate getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(BusinessDate loginDate) {
        this.loginDate = loginDate;
    }

    public BusinessDate getLogoutDate() {
        return logoutDate;
    }

    public void setLogoutDate(BusinessDate logoutDate) {
        this.logoutDate = logoutDate;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }
}
