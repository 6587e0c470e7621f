/*
 * Hosts a RangeSeekBar built in code inside an inflated layout, with text labels that follow its
 * two thumbs. Values are kept on the bar shifted by mDiffValue, so setValue with an offset maps a
 * signed value in [-diff, diff] onto [0, 2*diff], and labels subtract the offset again. Only the
 * final change callback stores the values and notifies OnDataSeekChange; the other callback just
 * redraws labels. Labels show h:mm when setTimeFormat was called and the bar's maximum exceeds 10.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;

public class SeekView extends LinearLayout {

    private final String TAG = SeekView.class.getSimpleName();

    private LinearLayout mLayout;
    private RangeSeekBar<Integer> mSeekBar;
    private CustomTextView mTvMin;
    private CustomTextView mTvMax;
    /**
     * These hold bar values with mDiffValue included, and the getters return them unshifted.
     */
    private int mMinValue = 0;
    private int mMaxValue;
    private int mDiffValue;
    private boolean isTimeFormat = false;
    private OnDataSeekChange mOnDataSeekChange;

    RangeSeekBar.OnRangeSeekBarChangeListener<Integer> seekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            Log.e("IMP", "User selected new range values: MIN=" + minValue + ", MAX=" + maxValue);
            mMinValue = minValue;
            mMaxValue = maxValue;
            drawTextTime(minValue, maxValue);
            if (mOnDataSeekChange != null)
                mOnDataSeekChange.onChangeValue(minValue, maxValue);
        }

        @Override
        public void onChanges(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            drawTextTime(minValue, maxValue);
        }
    };

    public SeekView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SeekView(Context context) {
        super(context);
        init();
    }

    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_seek, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {
        // The initial range is 0 to 6 until setMaxValue replaces the upper bound.
        mSeekBar = new RangeSeekBar<>(0, 6, getContext(), false);

        mLayout = (LinearLayout) findViewById(R.id.llMain);
        mLayout.addView(mSeekBar);

        mTvMin = (CustomTextView) findViewById(R.id.txtMin);
        mTvMax = (CustomTextView) findViewById(R.id.txtMax);
    }

    public void setSingleSeekBar() {
        // drawTextTime still sets the hidden max label's text and position.
        mSeekBar.setIsSingle(true);
        mTvMax.setVisibility(GONE);
    }

    public void setTimeFormat() {
        isTimeFormat = true;
    }

    public void setOnDataSeekChange(OnDataSeekChange onDataSeekChange) {
        mOnDataSeekChange = onDataSeekChange;
    }

    public void setMaxValue(Integer value) {
        mMaxValue = value;
        mSeekBar.setAbsoluteMaxValue(value);
        // Redraws the labels as if the whole range from 0 to the new maximum were selected.
        drawTextTime(0, value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Label positions depend on the layout width, which is known only after measuring, so they
        // are redrawn here.
        drawTextTime(mSeekBar.getSelectedMinValue(), mSeekBar.getSelectedMaxValue());
    }

    public void setValue(int value, int diffValue) {
        // Clamps to [-diffValue, diffValue] and then shifts by diffValue: with diffValue 30, value
        // 45 becomes 30 and bar value 60, and value -50 becomes -30 and bar value 0.
        if (value > diffValue) {
            value = diffValue;
        } else if (value < (diffValue * -1)) {
            value = (diffValue * -1);
        }

        Log.d(TAG, "value " + value);
        mDiffValue = diffValue;

        mMinValue = value + mDiffValue;

        mSeekBar.setSelectedMinValue(value + mDiffValue);
        drawTextTime(value + mDiffValue, mSeekBar.getAbsoluteMaxValue());
        // Overwrites the formatted min label with the plain clamped value.
        mTvMin.setText(String.valueOf(value));
    }

    /**
     * Same as the two-argument version, with no offset and no clamping.
     */
    public void setValue(int value) {
        Log.d(TAG, "value " + value);
        mDiffValue = 0;

        mMinValue = value + mDiffValue;

        mSeekBar.setSelectedMinValue(value + mDiffValue);
        drawTextTime(value + mDiffValue, mSeekBar.getAbsoluteMaxValue());
        mTvMin.setText(String.valueOf(value));
    }

    public int getMinValue() {
        return mMinValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    private void initEvents() {
        // Set the new listener to the seekbar
        mSeekBar.setOnRangeSeekBarChangeListener(seekBarChangeListener);
    }

    private void drawTextTime(int min, int max) {
        mTvMax.setText(getTimeFromInt(max));
        mTvMin.setText(getTimeFromInt(min));
        mTvMax.setX(getXPosition(max));
        mTvMin.setX(getXPosition(min));
    }

    private int getXPosition(int value) {
        // Pixels per bar unit: a width of 600 with maximum 1440 gives about 0.4167, so value 720
        // lands at 300; the result is then held between 0 and width minus 100.
        float oneEl = (float) mLayout.getWidth() / mSeekBar.getAbsoluteMaxValue();
        int ret = (int) (value * oneEl);
        if (ret >= (mLayout.getWidth() - 100)) {
            ret = (mLayout.getWidth() - 100);
        }
        if (ret < 0) {
            return 0;
        }
        return ret;
    }

    private String getTimeFromInt(int val) {
        if (isTimeFormat) {
            // Removes the offset before formatting; with a maximum above 10, i = -75 gives
            // "-1:15", since the quotient and remainder are taken as absolute values and the sign
            // is added once.
            int i = val - mDiffValue;
            if (mSeekBar.getAbsoluteMaxValue() > 10) {
                int h = Math.abs(i / 60);
                int m = Math.abs(i % 60);
                return ((i < 0) ? "-" : "") + h + ":" + ((m < 10) ? "0" + m : m);
            } else {
                return String.valueOf(i);
            }
        }
        return String.valueOf(val - mDiffValue);
    }

    public interface OnDataSeekChange {
        void onChangeValue(int min, int max);
    }
}
