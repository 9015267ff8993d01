// Stand-in of the maker's SDK class com.iflytek.androidsdk.util.PYUtil (not served by any registry):
// only the members the app calls. The readings (as words, not names) come from ICU4J's transliterator,
// as in the app's unic.props.pinyin.HanziToPinyinJB (which this module can't reach).
package com.iflytek.androidsdk.util;

import com.ibm.icu.text.Transliterator;

import java.util.Locale;

public class PYUtil {

    private static Transliterator sTransliterator;

    /**
     * The index letters of a text: the pinyin initial of each Chinese character, other characters as
     * they are; in capitals when upperCase is set, else in small letters.
     */
    public static synchronized String getPYIndexStr(String text, boolean upperCase) {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-Ascii");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (CharUtil.isChinese(c)) {
                String pinyin = sTransliterator.transliterate(String.valueOf(c)).trim();
                sb.append(pinyin.isEmpty() ? c : pinyin.charAt(0));
            } else {
                sb.append(c);
            }
        }
        return upperCase ? sb.toString().toUpperCase(Locale.ENGLISH) : sb.toString().toLowerCase(Locale.ENGLISH);
    }
}
