/*
 * Null-tolerant visibility setters: a null view is ignored. GONE also removes the view from
 * layout.
 */
package pl.melraro.utils;

import android.view.View;

public final class UiUtils {

    private UiUtils() {
    }

    public static void setViewVisible(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setViewGone(final View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
