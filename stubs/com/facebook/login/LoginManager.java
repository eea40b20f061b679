// Stand-in for the Facebook SDK's LoginManager (sign-in service, not used here): there is never
// a Facebook session to log out of.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
