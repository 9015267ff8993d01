// Plain stand-in of the maker's old speech SDK (com.iflytek.speech, not served by any registry; no
// speech engine here): one piece of recognized text.
package com.iflytek.speech;

public class RecognizerResult {
    public String text;
}
