package com.dravilix.recorder.core.preview;

import com.dravilix.base.utils.Log;

import java.math.BigDecimal;

public class PreviewUtils {

    public static double round(double value) {
        // Truncates toward zero to three decimals, so 3.33333 becomes 3.333.
        return new BigDecimal(value).setScale(3,BigDecimal.ROUND_DOWN).doubleValue();
    }
	public static double computeSpacedPosition(int index, int count,
			double duration) {
		// Spreads count points evenly, including both ends: index 2 of 5 over 8 s gives 4.0. With
		// count 1 the single point is placed at 0.
		double result = count == 1 ? 0 : index * duration / (count - 1);
		Log.d("PreviewUtils", "index=" + index + " duration = " + duration
				+ " pos = " + result + " result=" + round(result));
		return round(result);
	}
}
