/*
 * Only the constructor that receives an AttributeSet applies the font, so a view created in code
 * keeps the default typeface. If the attribute is missing or the asset cannot be loaded, the
 * default typeface stays and an error is logged.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import pl.com.fenvovex.clockprogramer.R;

/**
 * TextView that takes its typeface from the customFont attribute, a font file under assets/.
 */
public class CustomTextView extends TextView {

    private final String TAG = CustomTextView.class.getSimpleName();

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String font = a.getString(R.styleable.CustomTextView_customFont);
        // Recycled before the font is loaded, since only the string value is needed from it.
        a.recycle();
        if (font == null) {
            return;
        }
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), font));
        } catch (Exception e) {
            // A bad path or a bad font file is logged, and the default typeface is kept.
            Log.e(TAG, "Could not get typeface: " + font, e);
        }
    }
}
