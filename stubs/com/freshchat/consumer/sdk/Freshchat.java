// Stand-in for the Freshchat SDK (hosted support chat, not served): a plain stand-in that keeps
// the configuration and user it is given in memory and reaches no service.
package com.freshchat.consumer.sdk;

import android.content.Context;

public class Freshchat {
    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig();
    private FreshchatUser user = new FreshchatUser();
    private String pushRegistrationToken;
    private String externalId;
    private String restoreId;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    /** Forgets the signed-in user, as on logout. */
    public static synchronized void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = new FreshchatUser();
        freshchat.externalId = null;
        freshchat.restoreId = null;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    public FreshchatNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) {
        this.user = user;
    }

    public void identifyUser(String externalId, String restoreId) {
        this.externalId = externalId;
        this.restoreId = restoreId;
    }

    /** Would open the hosted support conversations; there is no service here, so nothing opens. */
    public static void showConversations(Context context) {
        getInstance(context);
    }
}
