// Plain stand-in of the maker's old speech SDK (com.iflytek.speech, not served by any registry; no
// speech engine here): the recognizer, which hears nothing: each recognition ends at once through onEnd with the
// no-engine error, on the main thread.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecognizerListener mListener;

    public static SpeechRecognizer createRecognizer(Context context, String params) {
        return new SpeechRecognizer();
    }

    public void startListening(final RecognizerListener listener, String grammar, String params, String data) {
        mListener = listener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == listener) {
                    mListener = null;
                    listener.onEnd(SpeechError.noEngine());
                }
            }
        });
    }

    public void stopListening() {
    }

    public void cancel() {
        RecognizerListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onCancel();
        }
    }
}
