// Stand-in for the OpenTok Android SDK (com.opentok.android, not served): the plain view each
// publisher and subscriber shows in place of video. It is a GLSurfaceView, as the app casts it to
// one, but it runs no GL thread: its surface is filled with one solid colour.
package com.opentok.android;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

class VideoSurfaceView extends GLSurfaceView {
    private final int color;

    VideoSurfaceView(Context context, int color) {
        super(context);
        this.color = color;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        fill(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        fill(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private void fill(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(color);
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
