/* Stand-in for the IndicatorSeekBar library's seek bar (not served here): a tinted platform SeekBar built in code. */
package com.warkiz.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    public IndicatorSeekBar(Context context) {
        super(context);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void setOnSeekChangeListener(final OnSeekChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the progress reaches the listener; the library's SeekParams also reports
                // fromUser and more, which this stub leaves out.
                listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private int min;
        private int max = 100;
        private int progress;
        private int thumbColor;
        private int indicatorColor;
        private int trackProgressColor;

        Builder(Context context) {
            this.context = context;
        }

        public Builder min(int min) {
            this.min = min;
            return this;
        }

        public Builder max(int max) {
            this.max = max;
            return this;
        }

        public Builder progress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder thumbColor(int color) {
            this.thumbColor = color;
            return this;
        }

        /** Accepted for compatibility; this stand-in draws no indicator. */
        public Builder indicatorColor(int color) {
            this.indicatorColor = color;
            return this;
        }

        public Builder trackProgressColor(int color) {
            this.trackProgressColor = color;
            return this;
        }

        public IndicatorSeekBar build() {
            IndicatorSeekBar seekBar = new IndicatorSeekBar(context);
            seekBar.setMax(max);
            seekBar.setMin(min);
            seekBar.setProgress(progress);
            // Colours never set stay 0, so the tint makes the thumb or track transparent, unlike
            // the library, which has default colours.
            seekBar.setThumbTintList(ColorStateList.valueOf(thumbColor));
            seekBar.setProgressTintList(ColorStateList.valueOf(trackProgressColor));
            return seekBar;
        }
    }
}
