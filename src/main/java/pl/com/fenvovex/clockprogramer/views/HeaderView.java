/*
 * Compound view that inflates the view_header layout into itself as its children. Its control and
 * event setup steps are empty, so it holds no state and registers no listeners. All of its content
 * and appearance come from that layout file.
 */
package pl.com.fenvovex.clockprogramer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import pl.com.fenvovex.clockprogramer.R;

public class HeaderView extends LinearLayout {

    private final String TAG = "HeaderView";

    public HeaderView(Context context) {
        super(context);
        init();
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_header, this, true);
        initControls();
        initEvents();
    }

    private void initControls() {


    }
    private void initEvents() {

    }


}
