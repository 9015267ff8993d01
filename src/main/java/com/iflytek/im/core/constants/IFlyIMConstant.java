/*
 * Shared string constants: directory paths under external storage and reflection class names for
 * the app's resources.
 */
package com.iflytek.im.core.constants;

import android.os.Environment;

public class IFlyIMConstant {

    //==拼接用字符串==
    public static final String CONFERENCE_FIELD = "@conference";

    public static final String DB_SEPARTOR = ",";

    /**
     * Evaluated once at class load, so every directory below sits under the external storage root
     * plus /iflytek/.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iflytek/";

    /**
     * Holds a %s placeholder for String.format: format(USER_PATH, "u1") gives ROOT_PATH + "u1/".
     */
    public static final String USER_PATH = ROOT_PATH + "%s/";

    public static final String LOG_DIR = ROOT_PATH + "log/";

    public static final String IMG_DIR = ROOT_PATH + "img/";

    public static final String VOICE_DIR = ROOT_PATH + "voice/";

    public static final String TMP_DIR = ROOT_PATH + "tmp/";

    //== 程序包相关==
    private static final String R = "com.iflytek.im.R";

    /**
     * Binary name of the nested drawable class, in the form Class.forName expects.
     */
    public static final String DRAWABLE_R = R + "$drawable";

    public static final String STRING_R = R + "$string";

}
