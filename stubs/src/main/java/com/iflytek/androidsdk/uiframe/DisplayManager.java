// Stand-in of the maker's SDK class com.iflytek.androidsdk.uiframe.DisplayManager (not served by any
// registry): only the members the app calls. Sizes laid out for a 480 x 800 screen are scaled to the
// real one.
package com.iflytek.androidsdk.uiframe;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayManager {

    private static final int BASE_WIDTH = 480;
    private static final int BASE_HEIGHT = 800;

    private static DisplayMetrics sMetrics = Resources.getSystem().getDisplayMetrics();

    public static void updateDisplayInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        sMetrics = metrics;
    }

    public static int getDisplayWidth() {
        return sMetrics.widthPixels;
    }

    public static int getRealWidth(int width) {
        return width * sMetrics.widthPixels / BASE_WIDTH;
    }

    public static int getRealHeight(int height) {
        return height * sMetrics.heightPixels / BASE_HEIGHT;
    }
}
