/*
 * Draws a horizontal track with one or two bitmap thumbs and turns touches into values of the
 * generic number type. A touch goes through toNormalized, which maps x to a fraction clamped to
 * 0..1. moveThumb then stores that fraction in the pressed thumb's field. The getters map
 * fractions back through toValue. onDraw places the lines and thumbs with toScreenX, the inverse
 * of toNormalized. The thumb chosen on ACTION_DOWN is the state that lets later MOVE and UP events
 * move anything.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;

/**
 * Seek bar over absoluteMin..absoluteMax with a min and a max thumb; a single bar has only the min
 * thumb. The thumbs are kept as fractions 0..1 of the range, so a new absolute max scales them.
 * While a thumb is dragged onChanges reports the values, on release onRangeSeekBarValuesChanged.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Which thumb a drag holds; null in mPressedThumb means no drag is in progress.
     */
    private enum Thumb {MIN, MAX}

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap mThumbImage;
    private final Bitmap mThumbPressedImage;
    /**
     * Side of the square thumb in pixels. It is also the view height, twice the inset of the track
     * at each end, and six times the stroke width of the lines.
     */
    private final float mThumbSize;
    private final T mAbsoluteMinValue;
    /**
     * Not final because setAbsoluteMaxValue replaces it, while the fractions stay put.
     */
    private T mAbsoluteMaxValue;
    /**
     * Both fractions stay ordered, 0 <= min <= max <= 1. moveThumb keeps this with toNormalized's
     * clamp, and setSelectedMinValue with its own clamp.
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    private boolean mIsSingle;
    private Thumb mPressedThumb = null;
    private OnRangeSeekBarChangeListener<T> mListener;

    /**
     * The bitmaps and the size are read once here; isSingle decides whether the max thumb is drawn
     * and touchable.
     */
    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context, boolean isSingle) {
        super(context);
        mAbsoluteMinValue = absoluteMinValue;
        mAbsoluteMaxValue = absoluteMaxValue;
        mIsSingle = isSingle;
        mThumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
        mThumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
        mThumbSize = getResources().getDimension(R.dimen.btn_seek_bar);
    }

    public void setIsSingle(boolean isSingle) {
        mIsSingle = isSingle;
        invalidate();
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    /**
     * Only the value changes, so each thumb reads a new value. For example, with absolute min 0, a
     * thumb at 0.5 reads 5 under max 10 and 10 after setAbsoluteMaxValue(20).
     */
    public void setAbsoluteMaxValue(T absoluteMaxValue) {
        mAbsoluteMaxValue = absoluteMaxValue;
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(mNormalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(mNormalizedMaxValue);
    }

    /**
     * Kept within the absolute minimum and the max thumb.
     */
    public void setSelectedMinValue(T value) {
        // Despite its name, max is the span of the range; a zero span gives fraction 0 rather than
        // dividing by zero. With range 0..60, a value of 15 gives 0.25, and 90 gives 1.5, which is
        // cut down to the max thumb's fraction.
        double max = mAbsoluteMaxValue.doubleValue() - mAbsoluteMinValue.doubleValue();
        double normalized = max == 0 ? 0d : (value.doubleValue() - mAbsoluteMinValue.doubleValue()) / max;
        mNormalizedMinValue = Math.max(0d, Math.min(normalized, mNormalizedMaxValue));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Linear interpolation. With range 0..60 and fraction 0.25 this gives 15.0. The result
        // type follows the absolute min's runtime class: Integer and Long are rounded, and any
        // other Number type comes back as a Double.
        double value = mAbsoluteMinValue.doubleValue() + normalized * (mAbsoluteMaxValue.doubleValue() - mAbsoluteMinValue.doubleValue());
        if (mAbsoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toScreenX(double normalized) {
        // For width 400 and thumb 40, fraction 0 lands at x 20 and fraction 1 at 380, so a thumb
        // at either end stays fully inside the view.
        return (float) (mThumbSize / 2 + normalized * (getWidth() - mThumbSize));
    }

    private double toNormalized(float x) {
        float width = getWidth() - mThumbSize;
        // Inverse of toScreenX: with width 400 and thumb 40, x 200 gives (200 - 20) / 360 = 0.5.
        // Before layout, when the width is zero or too small, every touch maps to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - mThumbSize / 2) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar asks for eight thumbs' width; the height is always one
        // thumb, whatever the height spec.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? (int) (mThumbSize * 8) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) mThumbSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        mPaint.setStrokeWidth(mThumbSize / 6);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_grey_light));
        // The full grey track is drawn first, so the azure selection line below paints over it.
        canvas.drawLine(toScreenX(0), y, toScreenX(1), y, mPaint);
        // the chosen part: up to the thumb of a single bar, between the thumbs of a range
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_azure));
        canvas.drawLine(toScreenX(mIsSingle ? 0 : mNormalizedMinValue), y, toScreenX(mIsSingle ? mNormalizedMinValue : mNormalizedMaxValue), y, mPaint);
        // The thumbs are drawn after both lines so they cover the line ends; the min thumb is
        // drawn in single mode too.
        drawThumb(canvas, mNormalizedMinValue, mPressedThumb == Thumb.MIN);
        if (!mIsSingle) {
            drawThumb(canvas, mNormalizedMaxValue, mPressedThumb == Thumb.MAX);
        }
    }

    private void drawThumb(Canvas canvas, double normalized, boolean pressed) {
        float x = toScreenX(normalized);
        // The bitmap is scaled into a thumb-sized square centred on x; the pressed image marks the
        // thumb being dragged.
        canvas.drawBitmap(pressed ? mThumbPressedImage : mThumbImage, null,
                new RectF(x - mThumbSize / 2, 0, x + mThumbSize / 2, mThumbSize), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the event unconsumed while the bar is disabled.
            return false;
        }
        double normalized = toNormalized(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb is taken; a single bar has only the min thumb
                mPressedThumb = (mIsSingle || normalized <= (mNormalizedMinValue + mNormalizedMaxValue) / 2) ? Thumb.MIN : Thumb.MAX;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over while a thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point at once, before any move.
                moveThumb(normalized);
                break;
            case MotionEvent.ACTION_MOVE:
                moveThumb(normalized);
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied before the release is reported by the shared code
                // below.
                moveThumb(normalized);
                // falls through
            case MotionEvent.ACTION_CANCEL:
                // The null check makes the release callback fire once per drag, and not for a
                // cancel that arrives with no thumb pressed.
                if (mPressedThumb != null) {
                    mPressedThumb = null;
                    if (mListener != null) {
                        mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            default:
                // Any other action returns unconsumed and causes no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private void moveThumb(double normalized) {
        if (mPressedThumb == null) {
            return;
        }
        if (mPressedThumb == Thumb.MIN) {
            // A min thumb dragged past the max stops at the max, and the reverse holds below, so
            // the thumbs can meet but never cross.
            mNormalizedMinValue = Math.min(normalized, mNormalizedMaxValue);
        } else {
            mNormalizedMaxValue = Math.max(normalized, mNormalizedMinValue);
        }
        if (mListener != null) {
            // Fires on every down and move, even when the fraction did not change.
            mListener.onChanges(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    /**
     * onChanges reports values during a drag; onRangeSeekBarValuesChanged reports them once on
     * release or cancel. Both always pass the max value, even for a single bar.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);

        void onChanges(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
