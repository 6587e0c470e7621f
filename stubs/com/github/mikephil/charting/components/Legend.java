// Stand-in for MPAndroidChart's Legend (the chart library is not served by Maven Central):
// names each data set under the chart, after a square of its colour or after empty space.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm {
        SQUARE, EMPTY
    }

    private LegendForm mForm = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }
}
