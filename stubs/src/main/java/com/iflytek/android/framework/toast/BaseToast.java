// Stand-in of the maker's framework class com.iflytek.android.framework.toast.BaseToast (not served by any
// registry): only the members the app calls, written from its callers.
package com.iflytek.android.framework.toast;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/** Shows a toast, unless the same text is still showing from an earlier call. */
public class BaseToast {

    private static Toast sToast;
    private static String sText;
    private static long sUntil;

    public static void showToastNotRepeat(Context context, int resId, int durationMs) {
        showToastNotRepeat(context, context.getString(resId), durationMs);
    }

    public static void showToastNotRepeat(Context context, String text, int durationMs) {
        long now = SystemClock.uptimeMillis();
        if (sToast != null && text.equals(sText) && now < sUntil) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text,
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sText = text;
        sUntil = now + durationMs;
        sToast.show();
    }
}
