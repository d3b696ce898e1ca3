package com.zentanex.Magnet;

import android.view.View;

/**
 * Receives what happens to a floating icon shown by {@link Magnet}. Positions are offsets of the
 * icon's centre from the screen centre, in pixels.
 */
public interface IconCallback {

    // The icon was released at fling speed; it has already been destroyed when this is called.
    void onFlingAway();

    // The icon moved to a new position, by a drag or by sticking to a wall.
    void onMove(float x, float y);

    // The icon was tapped without being dragged.
    void onIconClick(View view, float x, float y);

    // The icon's window was removed.
    void onIconDestroyed();
}
