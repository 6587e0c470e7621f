/*
 * Styles a row of tab labels: the selected one gets a light background with the text colour, and
 * every other one gets an azure background with light text.
 */
package pl.com.fenvovex.clockprogramer.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.com.fenvovex.clockprogramer.R;
import pl.com.fenvovex.clockprogramer.views.CustomTextView;

public class PageTabUtils {

	public static void setSelectedOpt(Context context, CustomTextView select,
			CustomTextView[] unselect) {

        select.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white_dark));

        select.setTextColor(ContextCompat.getColor(context, R.color.color_text));

		// The loop runs after the selected tab is styled, so a view passed in both places ends up
		// unselected; an empty array styles only the selected one.
		for (CustomTextView tv : unselect) {
			tv.setBackgroundColor(ContextCompat.getColor(context, R.color.color_azure));
			tv.setTextColor(ContextCompat.getColor(context, R.color.color_white_dark));
		}
	}

	/**
	 * colorId is a colour resource id, not an ARGB value.
	 */
	public static void setBackground(Context context, View v, int colorId) {
		v.setBackgroundColor(ContextCompat.getColor(context, colorId));
	}
}
