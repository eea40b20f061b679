// Stand-in for the Branch deep-link SDK (hosted service): a plain stand-in. A session asks no
// server: when the launching intent carries a link, its query parameters are the link data handed to
// the init listener (a value written as a JSON object stays an object, as "params" is); without a
// link the listener is not called.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public class Branch {
    private static Branch instance;

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public static void enableLogging() {
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder();
    }

    public interface BranchReferralInitListener {
        void onInitFinished(org.json.JSONObject referringParams, BranchError error);
    }

    public static class InitSessionBuilder {
        private BranchReferralInitListener listener;
        private Uri data;

        public InitSessionBuilder withCallback(BranchReferralInitListener listener) {
            this.listener = listener;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        public void init() {
            if (listener == null || data == null || data.getQuery() == null) return;
            org.json.JSONObject params = new org.json.JSONObject();
            try {
                for (String name : data.getQueryParameterNames()) {
                    String value = data.getQueryParameter(name);
                    params.put(name, value != null && value.startsWith("{") ? new org.json.JSONObject(value) : value);
                }
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException("unreadable link data: " + data, e);
            }
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onInitFinished(params, null));
        }

        public void reInit() {
        }
    }
}
