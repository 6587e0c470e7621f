/*
 * Stand-in for WheelVerticalView of the android-spinnerwheel library, which no Maven registry
 * serves: the vertical wheel that the layouts place.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelVerticalView extends AbstractWheel {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
