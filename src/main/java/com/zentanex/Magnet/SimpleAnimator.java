/*
 * Plays an animation resource on a view that is held only through a weak reference, so this helper
 * does not keep the view alive.
 */
package com.zentanex.Magnet;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.ref.WeakReference;

public class SimpleAnimator {

    /**
     * Animation resource id passed to AnimationUtils.loadAnimation.
     */
    protected int animation;
    protected WeakReference<View> viewRef;

    protected SimpleAnimator(View view, int animation) {
        this.animation = animation;
        viewRef = new WeakReference<>(view);
    }

    protected void startAnimation() {
        startAnimation(null);
    }

    protected void startAnimation(@Nullable Animation.AnimationListener animationListener) {
        View view = viewRef.get();
        // The view may already be gone; there is nothing to animate then.
        if (view == null) return;
        // Any running animation is cleared, so the new one starts from scratch.
        view.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animation);
        if (animationListener != null) {
            anim.setAnimationListener(animationListener);
        }
        // The view keeps the animation's final transform after it ends.
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

}
