package com.ixvario.utils;

import android.content.Context;

public class DensityUtil {

	/** dp -> px for the display of the context, rounded */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values, e.g. 10 dp at density 2.75 is 27.5 + 0.5, giving 28
		// px.
		return (int) (dp * density + 0.5f);
	}
}
