// Stand-in for the OpenTok Android SDK (com.opentok.android, not served; a video service and a
// camera device): a publisher of this device's audio and video. Its view is a plain coloured view;
// the session calls its listener when its stream is created or destroyed, or on an error.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);
        void onStreamDestroyed(PublisherKit publisher, Stream stream);
        void onError(PublisherKit publisher, OpentokError error);
    }

    private final Context context;
    private final boolean videoTrack;
    private final BaseVideoRenderer renderer = new BaseVideoRenderer();
    private View view;
    private PublisherListener publisherListener;
    private boolean publishAudio = true;
    private Stream stream;

    protected PublisherKit(Context context, boolean videoTrack) {
        this.context = context;
        this.videoTrack = videoTrack;
    }

    public void setPublisherListener(PublisherListener listener) {
        this.publisherListener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    /** The preview of this device's camera: a plain dark view (black when audio only). */
    public View getView() {
        if (view == null) {
            view = new VideoSurfaceView(context, videoTrack ? Color.DKGRAY : Color.BLACK);
        }
        return view;
    }

    public void setPublishAudio(boolean publishAudio) {
        this.publishAudio = publishAudio;
    }

    public boolean getPublishAudio() {
        return publishAudio;
    }

    public Stream getStream() {
        return stream;
    }

    void notifyStreamCreated(Stream stream) {
        this.stream = stream;
        if (publisherListener != null) publisherListener.onStreamCreated(this, stream);
    }

    void notifyStreamDestroyed() {
        Stream old = stream;
        stream = null;
        if (old != null && publisherListener != null) publisherListener.onStreamDestroyed(this, old);
    }

    void notifyError(OpentokError error) {
        if (publisherListener != null) publisherListener.onError(this, error);
    }
}
