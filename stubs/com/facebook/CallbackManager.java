// Stand-in for the Facebook SDK's CallbackManager (sign-in service, not used here): holds the
// callbacks a LoginButton registers; activity results are not Facebook's, so none are consumed.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
