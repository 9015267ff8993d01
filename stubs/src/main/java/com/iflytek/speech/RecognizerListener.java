// Plain stand-in of the maker's old speech SDK (com.iflytek.speech, not served by any registry; no
// speech engine here): the listener of a recognition.
package com.iflytek.speech;

import java.util.ArrayList;

public interface RecognizerListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResults(ArrayList<RecognizerResult> results, boolean isLast);

    void onVolumeChanged(int volume);

    void onEnd(SpeechError error);

    void onCancel();
}
