/*
 * Draws a view in its own window above other apps and turns touches on it into taps, drags, flings
 * and wall snaps. Builder gathers the view, the optional callback, the wall flag and the start
 * offset; the constructor turns them into window layout params, show adds the window and makes
 * this object the view's touch listener, and destroy removes it. onTouch records the finger and
 * the window offset on down, drags through drag and moveTo while moving, and on up picks a tap, a
 * fling or a wall snap. params is the one position record that dragging, snapping and the window
 * share.
 */
package com.zentanex.Magnet;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Shows a view as a floating icon over other apps. The icon can be dragged, tapped, or flung away;
 * x and y are offsets of the icon's centre from the screen centre.
 */
public class Magnet implements View.OnTouchListener {

    private final WindowManager windowManager;
    private final View iconView;
    private final IconCallback callback;
    private final boolean shouldStickToWall;
    private final WindowManager.LayoutParams params;
    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Guards show and destroy so the window is added and removed at most once each, and tells
     * moveTo whether there is a window to update.
     */
    private boolean shown;

    // Touch state of the current gesture
    private VelocityTracker velocityTracker;
    /**
     * Finger position in screen pixels at the last down; drag measures the movement from here.
     */
    private float downRawX, downRawY;
    /**
     * Window offset at the last down, the base each drag step adds the finger movement to, so the
     * icon does not jump to the finger.
     */
    private int downX, downY;
    /**
     * Set once the finger passes touchSlop and kept until the next down; on up it alone decides
     * between a tap and a drag.
     */
    private boolean dragging;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private Magnet(Builder builder) {
        windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
        iconView = builder.iconView;
        callback = builder.callback;
        shouldStickToWall = builder.shouldStickToWall;

        // Before O, TYPE_PHONE was the type that draws over other apps.
        @SuppressWarnings("deprecation")
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and FLAG_LAYOUT_NO_LIMITS
        // lets the window be placed partly off screen.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With centre gravity, x and y are offsets from the screen centre.
        params.gravity = Gravity.CENTER;
        // Offsets set before show are where the window first appears; without setInitialPosition
        // both are 0, the screen centre.
        params.x = builder.initialX;
        params.y = builder.initialY;

        ViewConfiguration vc = ViewConfiguration.get(builder.context);
        // Both are scaled to the screen density; the fling limit is in pixels per second, the unit
        // the velocity is computed in on up.
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public void show() {
        if (shown) {
            return;
        }
        // The listener is set before the window is added, so the first touch already reaches
        // onTouch.
        iconView.setOnTouchListener(this);
        windowManager.addView(iconView, params);
        shown = true;
    }

    public void destroy() {
        // Only the first call removes the window and reports it.
        if (!shown) {
            return;
        }
        // Cleared before the window is removed, so a later moveTo only updates params and leaves
        // the removed view alone.
        shown = false;
        clearTracker();
        windowManager.removeView(iconView);
        if (callback != null) {
            callback.onIconDestroyed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tracker left from a gesture that got neither up nor cancel is recycled before
                // a new one is taken.
                clearTracker();
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = params.x;
                downY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Without a down first there is no start point, so the event is consumed and
                // ignored.
                if (velocityTracker == null) {
                    return true;
                }
                velocityTracker.addMovement(event);
                drag(event);
                return true;
            case MotionEvent.ACTION_UP:
                if (velocityTracker == null) {
                    return true;
                }
                velocityTracker.addMovement(event);
                // The up point is applied as a last drag step, so the icon ends exactly under the
                // finger.
                drag(event);
                // 1000 gives pixels per second; a release at vx 300 and vy 400 has a speed of 500,
                // which is compared against minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                float vy = velocityTracker.getYVelocity();
                // The tracker is released before any callback runs, so a callback that calls
                // destroy finds nothing left to recycle.
                clearTracker();
                if (!dragging) {
                    if (callback != null) {
                        // A tap is reported with the current offset, which equals the offset at
                        // down because nothing moved.
                        callback.onIconClick(v, params.x, params.y);
                    }
                } else if (Math.hypot(vx, vy) >= minFlingVelocity) {
                    // destroy runs first, so onIconDestroyed is called before onFlingAway.
                    destroy();
                    if (callback != null) {
                        callback.onFlingAway();
                    }
                } else if (shouldStickToWall) {
                    // A slow release with the wall flag off leaves the icon where it was dropped.
                    goToWall();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearTracker();
                return true;
        }
        // Other actions, such as a second finger going down, are not consumed.
        return false;
    }

    // Moves the window with the finger once it has passed the touch slop.
    private void drag(MotionEvent event) {
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // The slop test uses the straight distance: 3 pixels right and 4 down is 5, which starts a
        // drag only if touchSlop is below 5.
        if (!dragging && Math.hypot(dx, dy) > touchSlop) {
            dragging = true;
        }
        if (dragging) {
            // The finger delta is cut to whole pixels: downX 100 and dx 30.7 place the window at
            // 130.
            moveTo(downX + (int) dx, downY + (int) dy);
        }
    }

    // Sends the icon to the nearer side edge, fully on screen.
    private void goToWall() {
        int screenWidth = iconView.getResources().getDisplayMetrics().widthPixels;
        // The offset that puts the icon's edge on the screen edge: a 1080 pixel screen and a 150
        // pixel icon give 465.
        int wallX = (screenWidth - iconView.getWidth()) / 2;
        // An icon exactly at the centre, x 0, goes to the right wall.
        moveTo(params.x >= 0 ? wallX : -wallX, params.y);
    }

    private void moveTo(int x, int y) {
        // Every position change goes through here: params first, the window only while shown, and
        // the callback each time, including the snap after a drag.
        params.x = x;
        params.y = y;
        if (shown) {
            windowManager.updateViewLayout(iconView, params);
        }
        if (callback != null) {
            callback.onMove(x, y);
        }
    }

    private void clearTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Fields left unset keep their defaults: no callback, no wall snap and the start offset 0,0.
     */
    public static class Builder {

        private final Context context;
        private View iconView;
        private IconCallback callback;
        private boolean shouldStickToWall;
        private int initialX, initialY;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setIconView(View iconView) {
            this.iconView = iconView;
            return this;
        }

        public Builder setIconCallback(IconCallback callback) {
            this.callback = callback;
            return this;
        }

        // No remove view is ever drawn, so the value is not used.
        public Builder setShouldShowRemoveView(boolean shouldShowRemoveView) {
            return this;
        }

        public Builder setShouldStickToWall(boolean shouldStickToWall) {
            this.shouldStickToWall = shouldStickToWall;
            return this;
        }

        public Builder setInitialPosition(int x, int y) {
            initialX = x;
            initialY = y;
            return this;
        }

        public Magnet build() {
            return new Magnet(this);
        }
    }
}
