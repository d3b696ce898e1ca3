// Stand-in for the DragLinearLayout library (com.jmedeisis:draglinearlayout), written from this
// app's calls.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical LinearLayout whose draggable children follow the finger up and down. When the leading
 * edge of the dragged child passes the middle of a neighbour, the two children change places.
 */
public class DragLinearLayout extends LinearLayout {

    /**
     * Told of each swap: first is the dragged view and second the neighbour, each with its index
     * from before the swap.
     */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private OnViewSwapListener swapListener;
    private ScrollView containerScrollView;

    private View dragged;
    // Where the dragged view was drawn, the finger was and the container was scrolled to when the
    // drag began; the view's wanted top is worked out from these.
    private int dragStartTop;
    private float dragStartRawY;
    private int dragStartScrollY;
    private float lastRawY;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (dragged == null || containerScrollView == null) {
                return;
            }
            int[] location = new int[2];
            containerScrollView.getLocationOnScreen(location);
            float y = lastRawY - location[1];
            int edge = containerScrollView.getHeight() / 8;
            int step = 0;
            if (y < edge) {
                step = -Math.max(1, edge / 4);
            } else if (y > containerScrollView.getHeight() - edge) {
                step = Math.max(1, edge / 4);
            }
            if (step != 0 && containerScrollView.canScrollVertically(step)) {
                containerScrollView.scrollBy(0, step);
                moveDragged();
                // Keeps scrolling while the finger rests near the edge.
                postOnAnimation(this);
            }
        }
    };

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Later setOrientation(HORIZONTAL) calls are accepted here, while the library rejects them
        // with an exception.
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * The scroll view holding this layout, scrolled when a drag comes near its top or bottom edge.
     */
    public void setContainerScrollView(ScrollView scrollView) {
        this.containerScrollView = scrollView;
    }

    /**
     * Lets child be dragged by touching dragHandle, which is child itself or a view inside it.
     */
    public void setViewDraggable(final View child, View dragHandle) {
        dragHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (dragged != null || indexOfChild(child) < 0) {
                            return false;
                        }
                        startDrag(child, event.getRawY());
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (dragged == child) {
                            lastRawY = event.getRawY();
                            moveDragged();
                            removeCallbacks(autoScroll);
                            autoScroll.run();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragged == child) {
                            endDrag();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void startDrag(View child, float rawY) {
        dragged = child;
        dragStartTop = child.getTop() + Math.round(child.getTranslationY());
        dragStartRawY = rawY;
        lastRawY = rawY;
        dragStartScrollY = containerScrollY();
        // Drawn above its neighbours while it moves over them.
        child.setTranslationZ(8 * getResources().getDisplayMetrics().density);
        // Keeps the scroll view from taking the gesture over.
        requestDisallowInterceptTouchEvent(true);
    }

    private void endDrag() {
        removeCallbacks(autoScroll);
        dragged.setTranslationY(0);
        dragged.setTranslationZ(0);
        dragged = null;
    }

    private int containerScrollY() {
        return containerScrollView == null ? 0 : containerScrollView.getScrollY();
    }

    private int draggedTop() {
        return dragStartTop + Math.round(lastRawY - dragStartRawY) + containerScrollY() - dragStartScrollY;
    }

    private void moveDragged() {
        int top = draggedTop();
        dragged.setTranslationY(top - dragged.getTop());
        // After a swap, positions are only right again once the layout has run.
        if (!isLayoutRequested()) {
            swapIfPassed(top);
        }
    }

    private void swapIfPassed(int draggedTop) {
        int index = indexOfChild(dragged);
        if (index + 1 < getChildCount()
                && draggedTop + dragged.getHeight() > middleOf(getChildAt(index + 1))) {
            swap(index, index + 1);
        } else if (index > 0 && draggedTop < middleOf(getChildAt(index - 1))) {
            swap(index, index - 1);
        }
    }

    private static int middleOf(View view) {
        return (view.getTop() + view.getBottom()) / 2;
    }

    /**
     * Moves the neighbour rather than the dragged view, which would lose its touch if removed.
     */
    private void swap(int draggedIndex, int neighbourIndex) {
        // Swaps take effect at once here, while the library animates the neighbour sliding into
        // place.
        View neighbour = getChildAt(neighbourIndex);
        removeViewAt(neighbourIndex);
        addView(neighbour, draggedIndex);
        if (swapListener != null) {
            swapListener.onSwap(dragged, draggedIndex, neighbour, neighbourIndex);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A swap moved the dragged view's slot; keep it drawn under the finger.
        if (dragged != null) {
            dragged.setTranslationY(draggedTop() - dragged.getTop());
        }
    }
}
