// Stand-in for the OneSignal push SDK v3 (hosted service): a received notification.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
