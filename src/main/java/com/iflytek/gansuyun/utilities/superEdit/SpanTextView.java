package com.iflytek.gansuyun.utilities.superEdit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.iflytek.gansuyun.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTextView extends TextView {

	private Context context;
	private String oraginaltext;
	
	public SpanTextView(Context context) {
		super(context);
		this.context = context;
	}

	public SpanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SpanTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setHtmlText(CharSequence text) {
		String txt = text.toString();
		if (txt.contains("[SITE_URL]")) {
			txt = txt.substring(0, txt.indexOf("[SITE_URL]"));
		}
		if(txt.contains("http://")){
			txt = txt.substring(0, txt.indexOf("http://"));
		}
		oraginaltext = txt;
		//解析html并加载其中的图片
		Spanned watchText = Html.fromHtml(txt,
				new MyImageGetter(context, this),
				new MyTagHandler(context, txt));
		//获取自定义图片表情
		watchText = getpic(watchText);
		super.setText(watchText);
		setClickable(true);
		// LinkMovementMethod is needed for link spans from the HTML to react to taps.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public String getHtmlText() {
		return oraginaltext;
	}
	
	/**
	 * 将文本中的[表情名]替换为对应的thumb_表情图片
	 */
	private SpannableString getpic(Spanned sp) {
		Resources res = context.getResources();
		res.getIdentifier("thumb_aoman", "drawable", context.getPackageName());
		SpannableString ss = new SpannableString(sp);
		Pattern tagPattern = null;
		try {
			tagPattern = Pattern.compile("\\[.*?\\]");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Matcher m = tagPattern.matcher(sp);
		// The lazy pattern matches each bracketed name separately, so "[a][b]" gives two matches;
		// the name "a" becomes the field name "thumb_a" in R.drawable.
		while (m.find()) {
			Pattern openBracket = Pattern.compile("\\[");
			Matcher match2 = openBracket.matcher(m.group());
			String drawableName = match2.replaceAll("");
			Pattern closeBracket = Pattern.compile("\\]");
			Matcher match3 = closeBracket.matcher(drawableName);
			drawableName = match3.replaceAll("");
			drawableName = "thumb_" + drawableName;
			try {
				// A name with no such drawable field throws and is skipped, leaving the bracket
				// text as plain characters.
				Field f = R.drawable.class.getDeclaredField(drawableName);
				String idText = f.get(null).toString();
				int drawableId = Integer.parseInt(idText);
				Drawable d = context.getResources().getDrawable(
						drawableId);
				d.setBounds(0, 0, d.getIntrinsicWidth(),
						d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d);
				ss.setSpan(span, m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {

			}
		}
		return ss;
	}

}
