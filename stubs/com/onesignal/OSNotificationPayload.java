// Stand-in for the OneSignal push SDK v3 (hosted service): a notification's payload.
package com.onesignal;

public class OSNotificationPayload {
    public org.json.JSONObject additionalData;
}
