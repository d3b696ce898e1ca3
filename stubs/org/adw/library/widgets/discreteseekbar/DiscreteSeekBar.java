// Stand-in for the DiscreteSeekBar library (org.adw.library.widgets:discreteseekbar), written from
// this app's calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar with a listener that is handed this class. A value given to setProgress before
 * setMin or setMax widen the range is kept and applied once it fits.
 */
public class DiscreteSeekBar extends SeekBar {

    /**
     * Told of value changes and of the start and end of a drag on the thumb.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private OnProgressChangeListener listener;
    // No initialiser: the SeekBar constructor already sets this through setProgress.
    private int wantedValue;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    wantedValue = progress;
                }
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The library clamps the value to the current range at once instead of keeping it for
        // later.
        wantedValue = progress;
        super.setProgress(progress);
    }

    @Override
    public synchronized void setMin(int min) {
        super.setMin(min);
        applyWantedValue();
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        applyWantedValue();
    }

    private void applyWantedValue() {
        if (wantedValue >= getMin() && wantedValue <= getMax() && wantedValue != getProgress()) {
            super.setProgress(wantedValue);
        }
    }

    /**
     * Colour of the track between the start and the thumb.
     */
    public void setScrubberColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    /**
     * Colour of the track behind the thumb.
     */
    public void setTrackColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * @param thumbColor     colour of the thumb at rest
     * @param indicatorColor colour of the thumb while it is pressed
     */
    public void setThumbColor(int thumbColor, int indicatorColor) {
        // The library colours a value bubble shown while dragging with indicatorColor; this stub
        // has no bubble and uses it for the pressed thumb.
        setThumbTintList(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{indicatorColor, thumbColor}));
    }
}
