// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): the camera publisher and
// its builder. Switching camera only changes which camera id it reports.
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

    public static class Builder {
        private final Context context;
        private boolean videoTrack = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder videoTrack(boolean videoTrack) {
            this.videoTrack = videoTrack;
            return this;
        }

        public Publisher build() {
            return new Publisher(context, videoTrack);
        }
    }

    private int cameraId = 1;

    protected Publisher(Context context, boolean videoTrack) {
        super(context, videoTrack);
    }

    /** Switches between the front (1) and back (0) camera. */
    public void cycleCamera() {
        cameraId = cameraId == 1 ? 0 : 1;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
