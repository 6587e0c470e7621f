// Stand-in for MPAndroidChart's MPPointF (the chart library is not served by Maven Central):
// a point in pixels, with a small pool that getInstance takes from and recycleInstance returns to.
package com.github.mikephil.charting.utils;

import java.util.ArrayDeque;

public class MPPointF {

    private static final int POOL_SIZE = 16;
    private static final ArrayDeque<MPPointF> POOL = new ArrayDeque<>();

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        MPPointF point = POOL.poll();
        if (point == null) {
            return new MPPointF(x, y);
        }
        point.x = x;
        point.y = y;
        return point;
    }

    public static void recycleInstance(MPPointF instance) {
        if (instance != null && POOL.size() < POOL_SIZE && !POOL.contains(instance)) {
            POOL.push(instance);
        }
    }
}
