/*
 * Edit box that keeps emoticon codes in its text as typed but shows them as images. After every
 * change, the watcher removes all ImageSpans and asks EmoUtils to parse the whole text. It then
 * copies each resulting ImageSpan onto the same range of the edited text.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.iflytek.im.utils.EmoUtils;

/**
 * 表情输入框：文字中的表情码（如[微笑]）显示为表情图，文字本身不变
 */
public class EmoEditText extends EditText {
	/** 表情图的边长（dp） */
	private static final int EMO_SIZE = 20;

	public EmoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Old spans go first, so images for codes that were just edited or partly deleted
				// don't stay behind.
				for (ImageSpan span : s.getSpans(0, s.length(), ImageSpan.class)) {
					s.removeSpan(span);
				}
				CharSequence parsed = EmoUtils.parseEmoSpans(getContext(), s.toString(), EMO_SIZE);
				// Only a Spanned result can carry spans; for any other result nothing is added.
				if (parsed instanceof Spanned) {
					Spanned spanned = (Spanned) parsed;
					for (ImageSpan span : spanned.getSpans(0, spanned.length(), ImageSpan.class)) {
						// Exclusive at both ends keeps text typed right at either edge of a code
						// outside its image span.
						s.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		});
	}
}
