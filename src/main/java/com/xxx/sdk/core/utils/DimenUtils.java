/*
 * Converts dp to pixels at the screen's density, rounding half up: 3 dp at 1.5 gives 5.
 */
package com.xxx.sdk.core.utils;

import android.content.res.Resources;

public class DimenUtils {

    public static int dp2px(Resources resources, int dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
