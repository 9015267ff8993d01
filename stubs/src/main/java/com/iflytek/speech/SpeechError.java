// Plain stand-in of the maker's old speech SDK (com.iflytek.speech, not served by any registry; no
// speech engine here): the error every call reports.
package com.iflytek.speech;

public class SpeechError {

    /** The code of "no speech engine on this device". */
    public static final int ERROR_NO_ENGINE = 21001;

    private final int mCode;
    private final String mDesc;

    public SpeechError(int code, String desc) {
        mCode = code;
        mDesc = desc;
    }

    static SpeechError noEngine() {
        return new SpeechError(ERROR_NO_ENGINE, "no speech engine");
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getErrorDesc() {
        return mDesc;
    }
}
