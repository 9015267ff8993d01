// Plain stand-in of the maker's old speech SDK (com.iflytek.speech, not served by any registry; no
// speech engine here): the login to the speech service, which always ends with the no-engine error and leaves the user
// logged out.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

    public enum Login_State {
        Unlogin, Logined
    }

    private static final SpeechUser sUser = new SpeechUser();

    public static SpeechUser getUser() {
        return sUser;
    }

    public Login_State getLoginState() {
        return Login_State.Unlogin;
    }

    public void login(Context context, String user, String password, String params,
            final SpeechListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd(SpeechError.noEngine());
            }
        });
    }
}
