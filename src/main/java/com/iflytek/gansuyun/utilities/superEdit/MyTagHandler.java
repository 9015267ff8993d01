/*
 * Accepts tags that Html.fromHtml does not handle and does nothing with them, so their inner text
 * passes through unstyled. The constructor arguments are not kept.
 */
package com.iflytek.gansuyun.utilities.superEdit;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * 动态内容中 Html 不认识的标签：保留其文字，不另作处理
 */
public class MyTagHandler implements Html.TagHandler {

	public MyTagHandler(Context context, String html) {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}
}
