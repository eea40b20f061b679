// Stand-in for the SwipeLayout library (com.daimajia.swipe, not served): a working row that slides its
// top (surface) child sideways by touch to show the child or children beneath it (the actions).
// The last child is the surface; the others are the bottom views. A bottom view whose layout_gravity
// is left/start shows when the surface slides right (left swipe); any other shows when it slides left
// (right swipe). LayDown keeps the bottom views in place; PullOut slides them in with the surface.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    /** Told when the row comes to rest open or closed; used by {@link SwipeItemManager}. */
    interface StateListener {
        void onStateChanged(SwipeLayout layout, boolean open);
    }

    private ShowMode showMode = ShowMode.PullOut;
    private boolean rightSwipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private StateListener stateListener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode == null ? ShowMode.PullOut : mode;
        applyOffset(currentOffset());
    }

    public boolean isRightSwipeEnabled() {
        return rightSwipeEnabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
        if (!enabled && currentOffset() < 0) close(false);
    }

    public boolean isLeftSwipeEnabled() {
        return leftSwipeEnabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
        if (!enabled && currentOffset() > 0) close(false);
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    boolean isOpen() {
        return currentOffset() != 0f;
    }

    /** Opens towards whichever side is enabled and has a bottom view (the right side first). */
    void open(boolean animate) {
        float target = 0f;
        if (rightSwipeEnabled && rightBottom() != null) {
            target = -rightBottom().getWidth();
        } else if (leftSwipeEnabled && leftBottom() != null) {
            target = leftBottom().getWidth();
        }
        settle(target, animate);
    }

    void close(boolean animate) {
        settle(0f, animate);
    }

    // ---- children ----

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Only left and right edges exist here; the library also supports top and bottom drag edges.
     */
    private static boolean isLeftGravity(View child) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int g = Gravity.getAbsoluteGravity(lp.gravity, child.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return lp.gravity != LayoutParams.UNSPECIFIED_GRAVITY && g == Gravity.LEFT;
    }

    private View leftBottom() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            if (isLeftGravity(getChildAt(i))) return getChildAt(i);
        }
        return null;
    }

    private View rightBottom() {
        for (int i = 0; i < getChildCount() - 1; i++) {
            if (!isLeftGravity(getChildAt(i))) return getChildAt(i);
        }
        return null;
    }

    // ---- offset ----

    private float currentOffset() {
        View s = surface();
        return s == null ? 0f : s.getTranslationX();
    }

    private float clamp(float offset) {
        View right = rightBottom();
        View left = leftBottom();
        float min = (rightSwipeEnabled && right != null) ? -right.getWidth() : 0f;
        float max = (leftSwipeEnabled && left != null) ? left.getWidth() : 0f;
        return Math.max(min, Math.min(max, offset));
    }

    private void applyOffset(float offset) {
        View s = surface();
        if (s == null || getChildCount() < 2) return;
        s.setTranslationX(offset);
        View right = rightBottom();
        View left = leftBottom();
        if (right != null) {
            right.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            right.setTranslationX(showMode == ShowMode.PullOut ? right.getWidth() + offset : 0f);
        }
        if (left != null && left != right) {
            left.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            left.setTranslationX(showMode == ShowMode.PullOut ? -left.getWidth() + offset : 0f);
        }
    }

    private void settle(final float target, boolean animate) {
        final View s = surface();
        if (s == null) return;
        s.animate().cancel();
        if (!animate || s.getTranslationX() == target) {
            applyOffset(target);
            notifyState(target);
            return;
        }
        s.animate().translationX(target).setDuration(200)
                .setUpdateListener(a -> applyOffset(s.getTranslationX()))
                .withEndAction(() -> {
                    applyOffset(target);
                    notifyState(target);
                })
                .start();
    }

    private void notifyState(float offset) {
        if (stateListener != null) stateListener.onStateChanged(this, offset != 0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset(clamp(currentOffset()));
    }

    // ---- touch ----

    private boolean canSwipe() {
        return getChildCount() >= 2 && (rightSwipeEnabled || leftSwipeEnabled);
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = currentOffset();
                dragging = false;
                if (surface() != null) surface().animate().cancel();
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDragIfHorizontal(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = currentOffset();
                dragging = false;
                // Let the row's own click handling see the touch too; the moves still come here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfHorizontal(ev)) {
                    // The touch became a swipe: the row must not also report a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    applyOffset(clamp(startTranslation + ev.getX() - downX));
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float offset = currentOffset();
                    View side = offset < 0 ? rightBottom() : leftBottom();
                    float full = side == null ? 0f : side.getWidth();
                    // This settles by distance alone: past half the bottom view's width opens,
                    // otherwise it closes. With a 120-pixel action view, a release at -70 opens to
                    // -120 and a release at -50 closes. The library also takes fling speed into
                    // account.
                    settle(Math.abs(offset) > full / 2f ? Math.signum(offset) * full : 0f, true);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOpen()) {
                    // A tap on an open row closes it instead of clicking it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    close(true);
                } else {
                    super.onTouchEvent(ev);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
