// Stand-in for the Facebook SDK's AccessToken (sign-in service, not used here): the token of a
// Facebook login; this build never logs in to Facebook, so none is ever issued.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
