// Stand-in for MPAndroidChart's BarChart (the chart library is not served by Maven Central):
// draws the bars of its BarData between a bottom or top x axis and a left and right y axis, with
// their formatters' labels and grid lines and a legend; a tap on a bar selects it, tells the
// listener its Entry and Highlight and shows the marker above it; pinch zoom and dragging move
// the view when enabled.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * Every pixel conversion and hit test rests on two shared states: calcRanges fills the whole value
 * range and resets the shown part to it, and calcContent recomputes the plotting rectangle from
 * the current labels, so each entry point calls calcContent before using xPx or yPx. A selection
 * made by a tap or setData goes through select, which notifies the listener and requests a layout
 * so that onLayout places the marker over the chosen bar.
 */
public class BarChart extends ViewGroup {

    private static final float MAX_ZOOM = 8f;

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    private BarData mData;
    private OnChartValueSelectedListener mListener;
    private MarkerView mMarker;
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private int mMaxVisibleCount = 100;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = false;
    private boolean mFitBars = false;
    private float mPhaseX = 1f;

    // selected bar, -1 when none
    private int mHighlightSet = -1;
    private int mHighlightIndex = -1;

    // the whole value range, and the part of it shown (smaller once zoomed)
    private float mXMin, mXMax, mYMin, mYMax;
    private float mViewXMin, mViewXMax, mViewYMin, mViewYMax;

    private final RectF mContent = new RectF();
    private final RectF mBar = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    private final ScaleGestureDetector mScaleDetector;
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mDensity = getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(10 * mDensity);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        calcRanges();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * Bar values are written only while there are no more entries than this.
     */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleCount = count;
    }

    /**
     * Enables zooming both axes together with two fingers, and dragging the zoomed view.
     */
    public void setPinchZoom(boolean enabled) {
        // Without this, this stub neither zooms nor drags at all. In MPAndroidChart, scaling and
        // dragging are on by default, and pinch zoom only makes the two axes scale together
        // instead of separately.
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Widens the x range by half a bar on each side, so the outer bars are whole.
     */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
        calcRanges();
    }

    /**
     * Lets the bars appear from left to right over the given milliseconds.
     */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            mPhaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * The marker becomes a hidden child of the chart, shown while a bar is selected.
     */
    public void setMarker(MarkerView marker) {
        // MPAndroidChart draws its marker onto the chart's canvas at the selected point and does
        // not add it as a child view. Here the marker is a real child, so it is measured in
        // onMeasure and placed by onLayout.
        if (mMarker != null) {
            removeView(mMarker);
        }
        mMarker = marker;
        if (marker != null) {
            marker.setVisibility(GONE);
            addView(marker);
        }
    }

    /**
     * Replaces the data and clears the selection.
     */
    public void setData(BarData data) {
        mData = data;
        select(-1, -1);
        notifyDataSetChanged();
    }

    public BarData getData() {
        return mData;
    }

    /**
     * Takes the ranges again from the data, which also ends any zoom.
     */
    public void notifyDataSetChanged() {
        calcRanges();
        requestLayout();
        invalidate();
    }

    /**
     * Fills bounds with the pixels that the entry's bar covers.
     */
    public void getBarBounds(BarEntry e, RectF bounds) {
        calcContent();
        barRect(e, bounds);
    }

    /**
     * The pixel point of the entry's value; hand it back with MPPointF.recycleInstance. Both y
     * axes share one range here.
     */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        calcContent();
        return MPPointF.getInstance(xPx(e.getX()), yPx(e.getY()));
    }

    private void calcRanges() {
        float half = mData != null && mFitBars ? mData.getBarWidth() / 2 : 0;
        mXMin = mData == null ? 0 : mData.getXMin() - half;
        mXMax = mData == null ? 1 : mData.getXMax() + half;
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1;
        }
        mYMin = mData == null ? 0 : Math.min(0, mData.getYMin());
        mYMax = mData == null ? 1 : Math.max(0, mData.getYMax());
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1;
        }
        // room above the highest bar
        mYMax += (mYMax - mYMin) * 0.1f;
        mViewXMin = mXMin;
        mViewXMax = mXMax;
        mViewYMin = mYMin;
        mViewYMax = mYMax;
    }

    /**
     * The area of the bars: the view less the room of the axis labels and the legend.
     */
    private void calcContent() {
        float pad = 4 * mDensity;
        float line = mTextPaint.getFontSpacing();
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float left = pad + labelWidth(mAxisLeft) + pad;
        float right = pad + labelWidth(mAxisRight) + pad;
        float top = pad + (bottom ? 0 : line);
        float bottomOffset = pad + (bottom ? line : 0) + (mData != null ? line + pad : 0);
        mContent.set(left, top, Math.max(left, getWidth() - right), Math.max(top, getHeight() - bottomOffset));
    }

    private float labelWidth(YAxis axis) {
        float width = 0;
        for (float v : axis.computeLabelValues(mViewYMin, mViewYMax)) {
            width = Math.max(width, mTextPaint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return width;
    }

    private float xPx(float x) {
        return mContent.left + (x - mViewXMin) / (mViewXMax - mViewXMin) * mContent.width();
    }

    private float yPx(float y) {
        return mContent.bottom - (y - mViewYMin) / (mViewYMax - mViewYMin) * mContent.height();
    }

    private float xValue(float px) {
        return mViewXMin + (px - mContent.left) / mContent.width() * (mViewXMax - mViewXMin);
    }

    private void barRect(Entry e, RectF out) {
        float half = mData == null ? 0 : mData.getBarWidth() / 2;
        out.set(xPx(e.getX() - half), yPx(Math.max(e.getY(), 0)), xPx(e.getX() + half), yPx(Math.min(e.getY(), 0)));
    }

    private BarEntry highlightedEntry() {
        if (mData == null || mHighlightSet < 0 || mHighlightSet >= mData.getDataSets().size()) {
            return null;
        }
        IBarDataSet set = mData.getDataSets().get(mHighlightSet);
        return mHighlightIndex < set.getEntryCount() ? set.getEntryForIndex(mHighlightIndex) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMarker != null) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mMarker.measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        BarEntry e = highlightedEntry();
        if (mMarker == null || e == null) {
            return;
        }
        calcContent();
        float x = xPx(e.getX());
        float y = yPx(e.getY());
        MPPointF offset = mMarker.getOffsetForDrawingAtPoint(x, y);
        int left = Math.round(x + offset.x);
        int top = Math.round(y + offset.y);
        mMarker.layout(left, top, left + mMarker.getMeasuredWidth(), top + mMarker.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        calcContent();
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);
        if (mData == null) {
            return;
        }

        List<IBarDataSet> sets = mData.getDataSets();
        int entries = 0;
        for (IBarDataSet set : sets) {
            entries += set.getEntryCount();
        }
        Paint values = new Paint(mTextPaint);
        values.setTextAlign(Paint.Align.CENTER);
        values.setTextSize(mData.getValueTextSize() * mDensity);
        values.setColor(mData.getValueTextColor());
        canvas.save();
        canvas.clipRect(mContent);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            int shown = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntryForIndex(i);
                barRect(e, mBar);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.argb(40, 0, 0, 0));
                    canvas.drawRect(mBar.left, mContent.top, mBar.right, mContent.bottom, mPaint);
                }
                mPaint.setColor(set.getColor());
                canvas.drawRect(mBar, mPaint);
                if (s == mHighlightSet && i == mHighlightIndex) {
                    mPaint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(mBar, mPaint);
                }
                // The entry limit is a plain count here and does not grow with zoom. In
                // MPAndroidChart, values are drawn while the entry count is below the limit
                // multiplied by the current x scale.
                if (set.isDrawValuesEnabled() && entries <= mMaxVisibleCount) {
                    float gap = 2 * mDensity;
                    float y = mDrawValueAboveBar ? mBar.top - gap : mBar.top + values.getTextSize() + gap;
                    canvas.drawText(mValueFormatter.getFormattedValue(e.getY()), mBar.centerX(), y, values);
                }
            }
        }
        canvas.restore();
        drawLegend(canvas, sets);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float pad = 4 * mDensity;
        float x = left ? mContent.left - pad : mContent.right + pad;
        for (float v : axis.computeLabelValues(mViewYMin, mViewYMax)) {
            float y = yPx(v);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, y + mTextPaint.getTextSize() / 3, mTextPaint);
        }
        mPaint.setColor(Color.GRAY);
        float lineX = left ? mContent.left : mContent.right;
        canvas.drawLine(lineX, mContent.top, lineX, mContent.bottom, mPaint);
    }

    private void drawXAxis(Canvas canvas) {
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = bottom ? mContent.bottom : mContent.top;
        float textY = bottom ? lineY + mTextPaint.getFontSpacing() : lineY - mTextPaint.descent() - 2 * mDensity;
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (float v : mXAxis.computeLabelValues(mViewXMin, mViewXMax)) {
            float x = xPx(v);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(v), x, textY, mTextPaint);
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mPaint);
    }

    private void drawLegend(Canvas canvas, List<IBarDataSet> sets) {
        float size = 8 * mDensity;
        float x = 4 * mDensity;
        float y = getHeight() - 4 * mDensity;
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (IBarDataSet set : sets) {
            if (mLegend.getForm() == Legend.LegendForm.SQUARE) {
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, y - size, x + size, y, mPaint);
            }
            x += size + 4 * mDensity;
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + 8 * mDensity;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPinchZoom) {
            mScaleDetector.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                if (isZoomed()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // several fingers make no tap, and the remaining finger drags from where it is
                mMoved = true;
                mLastX = -1;
                if (mPinchZoom) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mDownX) > mTouchSlop || Math.abs(y - mDownY) > mTouchSlop) {
                    mMoved = true;
                }
                if (event.getPointerCount() == 1 && mLastX >= 0 && mMoved && isZoomed()) {
                    pan(x - mLastX, y - mLastY);
                }
                mLastX = event.getPointerCount() == 1 ? x : -1;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    tap(x, y);
                }
                break;
        }
        return true;
    }

    /**
     * Selects the bar in whose column the tap falls, or clears the selection when there is none
     * or when the selected bar is tapped again.
     */
    private void tap(float px, float py) {
        calcContent();
        if (mData == null || !mContent.contains(px, py)) {
            select(-1, -1);
            return;
        }
        float x = xValue(px);
        float half = mData.getBarWidth() / 2;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (int i = 0; i < sets.get(s).getEntryCount(); i++) {
                if (Math.abs(sets.get(s).getEntryForIndex(i).getX() - x) <= half) {
                    boolean again = s == mHighlightSet && i == mHighlightIndex;
                    select(again ? -1 : s, again ? -1 : i);
                    return;
                }
            }
        }
        select(-1, -1);
    }

    private void select(int set, int index) {
        boolean had = mHighlightSet >= 0;
        mHighlightSet = set;
        mHighlightIndex = index;
        BarEntry e = highlightedEntry();
        if (e == null) {
            mHighlightSet = mHighlightIndex = -1;
            if (mMarker != null) {
                mMarker.setVisibility(GONE);
            }
            if (had && mListener != null) {
                mListener.onNothingSelected();
            }
        } else {
            Highlight h = new Highlight(e.getX(), e.getY(), set);
            if (mMarker != null) {
                mMarker.refreshContent(e, h);
                mMarker.setVisibility(VISIBLE);
            }
            if (mListener != null) {
                mListener.onValueSelected(e, h);
            }
        }
        requestLayout();
        invalidate();
    }

    private boolean isZoomed() {
        return mViewXMax - mViewXMin < mXMax - mXMin || mViewYMax - mViewYMin < mYMax - mYMin;
    }

    /**
     * Scales both axes about the focus point, between the whole range and an eighth of it.
     */
    private void zoom(float factor, float focusX, float focusY) {
        calcContent();
        float fx = (focusX - mContent.left) / mContent.width();
        float fy = (mContent.bottom - focusY) / mContent.height();
        // Zooming stops at MAX_ZOOM, an eighth of the full range, in this stub. By default
        // MPAndroidChart sets no such upper limit on scale. For example, with an x range of 0 to
        // 16, the shown width can shrink no further than 2.
        float w = clamp((mViewXMax - mViewXMin) / factor, (mXMax - mXMin) / MAX_ZOOM, mXMax - mXMin);
        float h = clamp((mViewYMax - mViewYMin) / factor, (mYMax - mYMin) / MAX_ZOOM, mYMax - mYMin);
        float xAtFocus = mViewXMin + fx * (mViewXMax - mViewXMin);
        float yAtFocus = mViewYMin + fy * (mViewYMax - mViewYMin);
        setView(xAtFocus - fx * w, w, yAtFocus - fy * h, h);
    }

    private void pan(float dxPx, float dyPx) {
        float w = mViewXMax - mViewXMin;
        float h = mViewYMax - mViewYMin;
        setView(mViewXMin - dxPx / mContent.width() * w, w, mViewYMin + dyPx / mContent.height() * h, h);
    }

    /**
     * Shows w by h of the values from (x, y), moved back inside the whole range where needed.
     */
    private void setView(float x, float w, float y, float h) {
        mViewXMin = clamp(x, mXMin, mXMax - w);
        mViewXMax = mViewXMin + w;
        mViewYMin = clamp(y, mYMin, mYMax - h);
        mViewYMax = mViewYMin + h;
        requestLayout();
        invalidate();
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
