// Stand-in for the DiscreteSeekBar library widget, which no registry serves (listener `d` under
// its shrunk name). A plain SeekBar that reports to that listener.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar from 0 to android:max that tells its listener `d` each value, and when the user
 * touches it and lets it go.
 */
public class DiscreteSeekBar extends SeekBar {

    /** Hears the bar: each value, and the end and start of a drag. */
    public interface d {
        /** The value changed, by the user or by setProgress. */
        void a(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** The user let go of the bar: the value is final. */
        void a(DiscreteSeekBar seekBar);

        /** The user touched the bar. */
        void b(DiscreteSeekBar seekBar);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the one listener that hears this bar. */
    public void setOnProgressChangeListener(final d listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.a(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.b(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.a(DiscreteSeekBar.this);
            }
        });
    }
}
