// Stand-in for MPAndroidChart's BarEntry (the chart library is not served by Maven Central):
// one bar, at x, of height y.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
