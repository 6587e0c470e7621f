/*
 * Shows usage statistics taken from the application's device model: four totals as text and a bar
 * chart with one bar per entry in the month list. onCreateView inflates the layout and calls
 * initControls, which finds the views and configures the chart once. It then calls bindData, which
 * fills the text fields and passes the month list to setChartData, so the chart is always set up
 * before data reaches it. Each total is split into hours and minutes by 60, and a field the device
 * did not report keeps whatever the layout shows. Tapping a bar shows a BarValueView marker with
 * that bar's value as hours:minutes.
 */
package pl.com.fenvovex.clockprogramer.pcz528.page;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.com.fenvovex.clockprogramer.PczConfiguratorApp;
import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.pcz528.formatters.MonthAxisValueFormatter;
import pl.com.fenvovex.clockprogramer.pcz528.formatters.ValueAxisValueFormatter;
import pl.com.fenvovex.clockprogramer.pcz528.model.Statistic;
import pl.com.fenvovex.clockprogramer.pcz528.views.BarValueView;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class StatisticFragment extends BasePczFragment {

    private CustomTextView tvAll;
    private CustomTextView tvDay;
    private CustomTextView tvMonth;
    private CustomTextView tvRemaining;
    private CustomTextView tvUser;

    private BarChart barChart;

    /**
     * Caps the chart at twelve values drawn and twelve x-axis labels.
     */
    private final int MONTH_COUNT = 12;

    /**
     * initControls must run before bindData, because bindData writes into the views and chart that
     * initControls looks up and configures.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistic, container, false);

        initControls(v);
        bindData();

        return v;
    }

    private void initControls(View v) {
        tvAll = v.findViewById(R.id.statistic_tv_all);
        tvDay = v.findViewById(R.id.statistic_tv_day);
        tvMonth = v.findViewById(R.id.statistic_tv_month);
        tvRemaining = v.findViewById(R.id.statistic_tv_remaining);
        tvUser = v.findViewById(R.id.statistic_tv_user);
        barChart = v.findViewById(R.id.chart);

        confBarChart();
    }

    private void bindData() {
        // With no statistic loaded, every text view keeps its layout text and the chart gets no
        // data.
        Statistic statistic = PczConfiguratorApp.getInstance().getDeviceModel().getStatistic();
        if (statistic == null) return;

        // -1 marks a value not reported by the device
        if (statistic.day != -1) {
            confTime(tvDay, statistic.day / 60, 60);
        }
        if (statistic.all != -1) {
            confTime(tvAll, statistic.all, 60);
        }
        if (statistic.user != -1) {
            confTime(tvUser, statistic.user, 60);
        }

        // This check is stricter than the -1 checks above, so a zero or negative remaining time
        // also leaves the text unchanged.
        if (statistic.remainingTime > 0) {
            confTime(tvRemaining, statistic.remainingTime, 60);
        }

        // Calendar.MONTH is zero-based, so in January this reads index 0 and in December index 11.
        if (statistic.months != null && !statistic.months.isEmpty()) {
            Calendar now = Calendar.getInstance();
            confTime(tvMonth, statistic.months.get(now.get(Calendar.MONTH)), 60);
        }

        setChartData(statistic.months);
    }

    /**
     * Splits a count into whole units of div and a remainder: 135 with div 60 gives h = 2 and m =
     * 15, which the statistic_time_format string then renders.
     */
    private void confTime(TextView tv, int mins, int div) {
        int h = mins / div;
        int m = mins % div;
        tv.setText(getString(R.string.statistic_time_format, h, m));
    }

    private void confBarChart() {
        barChart.setOnChartValueSelectedListener(onChartValueSelectedListener);

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);

        barChart.getDescription().setEnabled(false);

        barChart.setMaxVisibleValueCount(MONTH_COUNT);

        barChart.setPinchZoom(true);

        barChart.setDrawGridBackground(false);

        barChart.setDrawValueAboveBar(false);

        barChart.setFitBars(true);

        // Animates the bars along the x axis for 250 milliseconds when the chart is first drawn.
        barChart.animateX(250);

        XAxis xl = barChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawGridLines(false);
        // Granularity 1 stops the axis from placing labels between whole month positions.
        xl.setGranularity(1f); // one label per month
        xl.setLabelCount(MONTH_COUNT);
        xl.setValueFormatter(new MonthAxisValueFormatter());

        IndexAxisValueFormatter iavf = new IndexAxisValueFormatter();

        YAxis yl = barChart.getAxisRight();
        yl.setDrawGridLines(false);
        // The right-axis formatter below has no labels, so it formats each value as an empty
        // string and hides the right-axis numbers.
        yl.setLabelCount(0, false);
        yl.setValueFormatter(iavf);

        yl = barChart.getAxisLeft();
        yl.setValueFormatter(new ValueAxisValueFormatter());

        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.EMPTY);

        // The marker shows the tapped bar's Y value as hours:minutes, 125 becoming "2:05", and is
        // offset so it sits centred above the touch point.
        BarValueView mv = new BarValueView(getContext());
        mv.setChartView(barChart); // For bounds control
        barChart.setMarker(mv); // Set the marker to the chart

    }

    private void setChartData(List<Integer> months) {
        // A null or empty list leaves the chart without data.
        if (months == null || months.isEmpty()) return;

        ArrayList<BarEntry> yVals1 = new ArrayList<>();

        // Positions start at 1, so the first list element sits at x = 1 and a twelve-element list
        // covers x = 1 to 12.
        for (int i = 0; i < months.size(); i++) {
            float val = months.get(i);
            yVals1.add(new BarEntry(i + 1, val));
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "");
        set1.setColor(ContextCompat.getColor(getContext(), R.color.color_green_dark));
        set1.setDrawIcons(false);
        set1.setDrawValues(false);

        List<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueTextColor(ContextCompat.getColor(getContext(), R.color.color_white));
        // Adjacent bars are one x unit apart, so a width of 0.9 leaves a gap of 0.1 between
        // neighbouring months.
        data.setBarWidth(0.9f);

        barChart.setData(data);
        // The data object recalculates its min and max first, then the chart recalculates its axes
        // from them; the order matters because the chart reads the data's bounds.
        barChart.getData().notifyDataChanged();
        barChart.notifyDataSetChanged();
    }

    private final RectF onValueSelectedRectF = new RectF();

    private final OnChartValueSelectedListener onChartValueSelectedListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            if (e == null) return;

            // A single RectF is reused on every selection, so no new one is created per tap.
            RectF bounds = onValueSelectedRectF;
            barChart.getBarBounds((BarEntry) e, bounds);
            MPPointF position = barChart.getPosition(e, YAxis.AxisDependency.RIGHT);
            MPPointF.recycleInstance(position);
        }

        @Override
        public void onNothingSelected() {

        }
    };

    /**
     * Returns a string resource id rather than the text itself.
     */
    @Override
    public int getPageTitle() {
        return R.string.tab_statistic;
    }

}
