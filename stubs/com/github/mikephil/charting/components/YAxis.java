// Stand-in for MPAndroidChart's YAxis (the chart library is not served by Maven Central):
// a vertical axis on the left or right side of the bars.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mSide;

    public YAxis(AxisDependency side) {
        mSide = side;
    }

    public AxisDependency getAxisDependency() {
        return mSide;
    }
}
