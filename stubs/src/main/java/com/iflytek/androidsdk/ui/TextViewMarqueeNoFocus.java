// Stand-in of the maker's SDK widget com.iflytek.androidsdk.ui.TextViewMarqueeNoFocus (not served by any
// registry): a one-line TextView whose text scrolls as a marquee without holding the focus.
package com.iflytek.androidsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMarqueeNoFocus extends TextView {

    public TextViewMarqueeNoFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
