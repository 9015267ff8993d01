// Stand-in of the maker's SDK class com.iflytek.androidsdk.common.PreferenceHelper (not served by any
// registry): a named SharedPreferences file, only the members the app calls.
package com.iflytek.androidsdk.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private final SharedPreferences mPrefs;

    public PreferenceHelper(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
