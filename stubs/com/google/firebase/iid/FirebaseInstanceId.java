// Stand-in for Firebase Instance ID (hosted Google service): a plain stand-in; no push token is
// ever issued, so getToken() returns null as the real SDK does before registration.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public String getToken() {
        return null;
    }
}
