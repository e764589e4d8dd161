package it.performer.Utilities;

import android.content.Context;

public class Units {

    /**
     * Converts a size in dp to pixels for the screen's density.
     */
    public static int getScreenRatioForDP(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }
}
