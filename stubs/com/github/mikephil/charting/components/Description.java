// Stand-in for MPAndroidChart's Description (the chart library is not served by Maven Central):
// the switch for the text in the chart's corner; the callers set no text, so an enabled
// description draws nothing either.
package com.github.mikephil.charting.components;

public class Description {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
