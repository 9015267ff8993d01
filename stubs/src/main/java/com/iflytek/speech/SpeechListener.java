// Plain stand-in of the maker's old speech SDK (com.iflytek.speech, not served by any registry; no
// speech engine here): the listener of a login.
package com.iflytek.speech;

import android.os.Bundle;

public interface SpeechListener {
    void onEvent(int eventType, Bundle params);

    void onData(byte[] buffer);

    void onEnd(SpeechError error);
}
