/* Stand-in for the IndicatorSeekBar library's SeekParams (not served here): carries the current progress. */
package com.warkiz.widget;

public class SeekParams {

    public int progress;

    public SeekParams(int progress) {
        this.progress = progress;
    }
}
