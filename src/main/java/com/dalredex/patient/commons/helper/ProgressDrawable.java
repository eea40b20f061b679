/*
 * Draws a horizontal progress bar as 30 rounded segments with gaps between them, coloured from the
 * drawable's level, which runs from 0 to 10000. Segments before the level are painted in the
 * foreground colour and the segment holding the level is split in two. Every segment after the
 * split is painted in the background colour. A setLevel call reaches onLevelChange, which
 * schedules the redraw.
 */
package com.dalredex.patient.commons.helper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ProgressDrawable extends Drawable {

    private static final int NUM_SEGMENTS = 30;
    private final int mForeground;
    private final int mBackground;

    private final Paint mPaint = new Paint();
    private final RectF mSegment = new RectF();
    private final RectF mPart = new RectF();

    public ProgressDrawable(int foreground, int background) {
        mForeground = foreground;
        mBackground = background;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true reports that the change affects appearance, and invalidating makes draw
        // run again with the new level.
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Convert level to a fraction between 0 and 1
        final float percent = (float)getLevel() / 10000f;

        // Calculate segment geometry
        final Rect bounds = getBounds();
        // The gap scales with height: a bar 10 tall gets gaps of 4.
        final float gap = bounds.height() / 2.5f;
        // The gaps come off the width before dividing: with a width of 300 and 29 gaps of 4, each
        // segment is (300 - 116) / 30, about 6.13 wide.
        final float segmentWidth = (bounds.width() - (NUM_SEGMENTS - 1) * gap) / NUM_SEGMENTS;
        mSegment.set(0.0f, 0.0f, segmentWidth, bounds.height());

        // Draw segments
        mPaint.setColor(mForeground);
        for (int i = 0; i < NUM_SEGMENTS; ++i) {
            // If we've hit the split, draw the background
            final float start = (float)i / NUM_SEGMENTS;
            final float end = (float)(i + 1) / NUM_SEGMENTS;
            // Level 2500 gives 0.25, which falls in segment 7 (0.233 to 0.267), so that segment is
            // split halfway.
            if (start <= percent && percent <= end) {
                // Draw foreground up to the split
                final float split = mSegment.left + mSegment.width() * NUM_SEGMENTS * (percent - start);
                // The float overload of drawRoundRect needs API 21, so older versions fill the
                // mPart rectangle and use the RectF overload.
                if(Build.VERSION.SDK_INT >= 21)
                    canvas.drawRoundRect(mSegment.left, mSegment.top, split, mSegment.bottom, 6, 6, mPaint);
                else {
                    mPart.set(mSegment.left, mSegment.top, split, mSegment.bottom);
                    canvas.drawRoundRect(mPart, 6, 6, mPaint);
                }
                // The paint stays in the background colour for this segment's remainder and for
                // all later segments.
                mPaint.setColor(mBackground);

                if(Build.VERSION.SDK_INT >= 21)
                    canvas.drawRoundRect(split, mSegment.top, mSegment.right, mSegment.bottom, 6, 6, mPaint);
                else {
                    mPart.set(split, mSegment.top, mSegment.right, mSegment.bottom);
                    canvas.drawRoundRect(mPart, 6, 6, mPaint);
                }
            } else {
                canvas.drawRoundRect(mSegment, 6, 6, mPaint);
            }

            // This moves the reused rectangle one segment plus one gap to the right.
            mSegment.offset(mSegment.width() + gap, 0.0f);
        }
    }
}
