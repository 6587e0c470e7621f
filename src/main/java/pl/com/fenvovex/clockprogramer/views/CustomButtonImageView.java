/*
 * Compound view pairing an icon with a text label, both filled from XML attributes. Construction
 * inflates the layout, looks up the two children, then applies the img, text and textSize
 * attributes to them; an absent image or text leaves what the layout already shows.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pl.com.fenvovex.clockprogramer.R;

public class CustomButtonImageView extends RelativeLayout{

    private final String TAG = CustomButtonImageView.class.getSimpleName();

    private ImageView mIvIcon;
    private CustomTextView mTvText;

    public CustomButtonImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomButtonImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_button_image,
                this, true);

        // Controls are looked up before the attributes are applied, because setAttr writes into
        // them.
        initControls();
        setAttr(context, attrs);

    }

    private void initControls() {
        mIvIcon = (ImageView)findViewById(R.id.ivIcon);
        mTvText = (CustomTextView)findViewById(R.id.tvText);
    }

    private void setAttr(Context context, AttributeSet attrs) {

        TypedArray attrTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomButtonImageView);

        Drawable drawable = attrTypedArray.getDrawable(R.styleable.CustomButtonImageView_img);
        String text = attrTypedArray.getString(R.styleable.CustomButtonImageView_text);
        // Without textSize the size falls back to the offset_medium dimension. Both come back
        // already converted to pixels, which is why the size is applied with the pixel unit.
        int textSize = attrTypedArray.getDimensionPixelSize(R.styleable.CustomButtonImageView_textSize, getContext().getResources().getDimensionPixelSize(R.dimen.offset_medium));

        if (drawable != null) {
            mIvIcon.setImageDrawable(drawable);
        }

        if (text != null) {
            mTvText.setText(text);
        }

        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        attrTypedArray.recycle();
    }

}
