package ru.lanriza.simplebgc.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * Pixels for the given density-independent pixels on the context's display.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp
				* context.getResources().getDisplayMetrics().density);
	}

}
