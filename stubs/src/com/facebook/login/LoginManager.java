// Stand-in for the Facebook Login SDK: signing out only; nothing signs in through it.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** No Facebook session is ever held here, so there is nothing to clear. */
    public void logOut() {
    }
}
