/*
 * Holds one public boolean, loggedIn, set at construction and read back through a getter.
 */
package com.altavan.user.event;

public class LoginEvent {

    public boolean loggedIn;

    public LoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }
}
