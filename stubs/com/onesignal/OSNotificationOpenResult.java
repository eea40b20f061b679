// Stand-in for the OneSignal push SDK v3 (hosted service): what an opened notification carries.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
