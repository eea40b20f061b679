// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): a subscriber to another
// party's stream. Its view is a plain coloured view; the session tells its video listener when
// video data arrives.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);
        void onVideoDisabled(SubscriberKit subscriber, String reason);
        void onVideoEnabled(SubscriberKit subscriber, String reason);
        void onVideoDisableWarning(SubscriberKit subscriber);
        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final Context context;
    private final Stream stream;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private View view;
    private VideoListener videoListener;

    protected SubscriberKit(Context context, Stream stream) {
        this.context = context;
        this.stream = stream;
    }

    public Stream getStream() {
        return stream;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /** The other party's video: a plain grey view. */
    public View getView() {
        if (view == null) {
            view = new VideoSurfaceView(context, Color.GRAY);
        }
        return view;
    }

    public VideoListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    void notifyVideoDataReceived() {
        if (videoListener != null) videoListener.onVideoDataReceived(this);
    }
}
