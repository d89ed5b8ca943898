// Stand-in for IndicatorSeekBar's SeekParams: the progress handed to onSeeking, rounded to an int.
package com.warkiz.widget;

public class SeekParams {
    public int progress;
}
