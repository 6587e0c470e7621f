// Stand-in for MPAndroidChart's Entry (the chart library is not served by Maven Central):
// one x/y point of a chart.
package com.github.mikephil.charting.data;

public class Entry {

    private final float mX;
    private final float mY;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    @Override
    public String toString() {
        return "Entry{x=" + mX + ", y=" + mY + "}";
    }
}
