/*
 * Converts strings containing CJK ideographs to capitalised full pinyin or to uppercase initials.
 * Both public methods return "" for null or empty input and return the input unchanged when no
 * character falls in U+4E00 to U+9FA5. Otherwise the text is split into tokens by a converter
 * chosen by Android version, and each token contributes either its pinyin target or its unchanged
 * source.
 */
package unic.props;

import android.text.TextUtils;

import com.iflytek.im.utils.AndroidVersion;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unic.props.pinyin.HanziToPinyin;
import unic.props.pinyin.HanziToPinyinICS;
import unic.props.pinyin.HanziToPinyinJB;

public class ChineseHelper {
	
	public static String hanziToPinYin(String hanzi) {
		if (TextUtils.isEmpty(hanzi)) {
			return "";
		}
		if (containChinese(hanzi)) {
			ArrayList<HanziToPinyin.Token> tokens = getTokens(hanzi);
			StringBuilder sb = new StringBuilder();
			// A null or empty token list yields "".
			if (tokens != null && tokens.size() > 0) {
				for (HanziToPinyin.Token token : tokens) {
					String pinyin;
					// 类型 2 为拼音
					if (2 == token.type) {
						pinyin = token.target;
					} else {
						pinyin = token.source;
					}
					// Each token's text must be non-empty, or substring(0, 1) throws; tokens
					// "zhang" and "san" give "ZhangSan".
					sb.append(pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH))
					.append(pinyin.substring(1).toLowerCase(Locale.ENGLISH));
				}
			}
			return sb.toString();
		}
		return hanzi;
	}
 
	public static boolean containChinese(String string) {
		// The pattern is compiled again on every call.
		Pattern pChinese = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher mChinese = pChinese.matcher(string);
		return mChinese.find();
	}
	
	private static ArrayList<HanziToPinyin.Token> getTokens(String string) {
		ArrayList<HanziToPinyin.Token> tokens;
		// Jelly Bean and later use the JB converter, earlier versions the ICS one.
		if (AndroidVersion.isJellyBeanOrHigher()) {
			tokens = HanziToPinyinJB.getInstance().get(string);			
		} else {
			tokens = HanziToPinyinICS.getInstance().get(string);			
		}
		return tokens;
	}

	public static String hanziToJianPin(String hanzi) {
		if (TextUtils.isEmpty(hanzi)) {
			return "";
		}
		if (containChinese(hanzi)) {
			ArrayList<HanziToPinyin.Token> tokens = getTokens(hanzi);
			StringBuilder sb = new StringBuilder();
			if (tokens != null && tokens.size() > 0) {
				for (HanziToPinyin.Token token : tokens) {
					if (2 == token.type) {
						// Only the first pinyin letter is kept, while non-pinyin tokens are
						// appended whole; "zhang" and "san" give "ZS" after uppercasing.
						sb.append(token.target.substring(0, 1));
					} else {
						sb.append(token.source);
					}
				}
			}
			return sb.toString().toUpperCase(Locale.ENGLISH);
		}
		return hanzi;
	}
}
