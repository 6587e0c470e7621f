/*
 * Checkbox built from an image and a text label that keeps its own checked flag and swaps the
 * image's background to show it. A click on the whole view flips the flag and then notifies the
 * registered listener, while a direct setChecked call only updates the flag and image. Text and
 * text size are read through the CustomButtonImageView styleable.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import pl.com.fenvovex.clockprogramer.R;

public class CustomCheckBox extends LinearLayout {

    private CustomTextView mTvText;
    private ImageView mIvIcon;

    private boolean mChecked;

    private OnCheckedChangeListener mChangeListener;

    /**
     * The listener sees the flag after the toggle, so clicking an unchecked box reports true.
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setChecked(!mChecked);

            if (mChangeListener != null) {
                mChangeListener.onCheckedChange(mChecked);
            }
        }
    };

    /**
     * Unlike the other constructors, this one does not inflate the layout or attach the click
     * handler.
     */
    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_checkbox,
                this, true);

        mTvText = (CustomTextView)findViewById(R.id.tvText);
        mIvIcon = (ImageView)findViewById(R.id.ivCheckBox);
        // Starts unchecked, but the image keeps whatever background the layout gives it until
        // setChecked is called.
        mChecked = false;

        setAttr(context, attrs);

        setOnClickListener(onClickListener);
    }

    private void setAttr(Context context, AttributeSet attrs) {

        TypedArray attrTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonImageView);

        String text = attrTypedArray.getString(R.styleable.CustomButtonImageView_text);
        // Without textSize the default is the font_small dimension, in pixels.
        int textSize = attrTypedArray.getDimensionPixelSize(R.styleable.CustomButtonImageView_textSize, getContext().getResources().getDimensionPixelSize(R.dimen.font_small));

        if (text != null) {
            mTvText.setText(text);
        }

        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        attrTypedArray.recycle();
    }


    public void setChecked(boolean checked) {

        mChecked = checked;

        if (mChecked) {
            mIvIcon.setBackgroundResource(R.drawable.checkbox_check);
        } else {
            mIvIcon.setBackgroundResource(R.drawable.checkbox_uncheck);
        }

    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Holds one listener at a time; a later call replaces it, and null stops notification.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mChangeListener = listener;
    }


    public interface OnCheckedChangeListener {
        public void onCheckedChange(boolean checked);
    }

}
