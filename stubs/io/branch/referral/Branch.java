// Stand-in for the Branch deep-link SDK (hosted service): a plain stand-in. Sessions start no
// request, so no deep link ever arrives and the init listener is not called.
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
        }

        public void reInit() {
        }
    }
}
