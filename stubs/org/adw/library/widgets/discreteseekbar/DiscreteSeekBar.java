// Stand-in for the DiscreteSeekBar library widget, which no registry serves. A plain SeekBar that
// reports to its OnProgressChangeListener.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar from 0 to android:max that tells its OnProgressChangeListener each value, and when
 * the user touches it and lets it go.
 */
public class DiscreteSeekBar extends SeekBar {

    /** Hears the bar: each value, and the start and end of a drag. */
    public interface OnProgressChangeListener {
        /** The value changed, by the user or by setProgress. */
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** The user let go of the bar: the value is final. */
        void onStopTrackingTouch(DiscreteSeekBar seekBar);

        /** The user touched the bar. */
        void onStartTrackingTouch(DiscreteSeekBar seekBar);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the one listener that hears this bar. */
    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        // Passing null stores a wrapper that throws at its first callback in this stub, whereas
        // the library's DiscreteSeekBar accepts null and then notifies no one.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }
}
