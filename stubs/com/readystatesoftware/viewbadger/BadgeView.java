// Stand-in for the Android ViewBadger library (com.readystatesoftware.viewbadger), written from this
// app's calls.
package com.readystatesoftware.viewbadger;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text label drawn over a corner of a target view. It stays hidden until show().
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMargin;
    private final float cornerRadius;

    /**
     * Puts target inside a FrameLayout, in target's place in its parent and with its layout
     * params, and adds this badge over it. A target already wrapped by a badge gets no second
     * wrapper. A target with no parent leaves the badge unattached.
     */
    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        badgeMargin = Math.round(5 * density);
        cornerRadius = 8 * density;
        int padding = Math.round(5 * density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setBadgeBackgroundColor(Color.RED);
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyPosition();
        attachTo(target);
    }

    private void attachTo(View target) {
        ViewParent parent = target.getParent();
        // A second badge joins the existing wrapper here, while the library wraps the target again
        // for each badge.
        if (parent instanceof BadgeContainer) {
            ((BadgeContainer) parent).addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            group.removeView(target);
            BadgeContainer container = new BadgeContainer(getContext());
            group.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            container.addView(this);
        }
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    /**
     * @param margin distance in pixels from the corner of the target
     */
    public void setBadgeMargin(int margin) {
        badgeMargin = margin;
        applyPosition();
    }

    /**
     * Sets a rounded background of this colour.
     */
    public void setBadgeBackgroundColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(cornerRadius);
        setBackground(background);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    private int positionGravity() {
        // Only two corners exist here, so any other value gives top right; the library also has
        // bottom corners and centre.
        return Gravity.TOP | (badgePosition == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = positionGravity();
        params.setMargins(badgeMargin, badgeMargin, badgeMargin, badgeMargin);
        setLayoutParams(params);
    }

    /**
     * The badge sits in a FrameLayout, so other params are turned into FrameLayout ones, keeping
     * the gravity of android.app.ActionBar.LayoutParams or else the badge position.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params != null && !(params instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams frameParams = params instanceof ViewGroup.MarginLayoutParams
                    ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params)
                    : new FrameLayout.LayoutParams(params);
            frameParams.gravity = params instanceof ActionBar.LayoutParams
                    ? ((ActionBar.LayoutParams) params).gravity : positionGravity();
            params = frameParams;
        }
        super.setLayoutParams(params);
    }

    /**
     * The FrameLayout put in the target's place, told apart so a second badge can join it.
     */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
