package unic.props.pinyin;

import com.ibm.icu.text.Transliterator;

/**
 * The converter of Android 4.1 and later: the readings come from ICU4J's transliterator (the platform's
 * own is public only from Android 7.0), in capitals without tones; the first character of a name is read
 * as a family name (单 as SHAN, not DAN).
 */
public class HanziToPinyinJB extends HanziToPinyin {

    private static HanziToPinyinJB sInstance;

    private final Transliterator mNames;
    private final Transliterator mWords;

    protected HanziToPinyinJB() {
        mNames = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
        mWords = Transliterator.getInstance("Han-Latin; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyinJB getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyinJB();
        }
        return sInstance;
    }

    @Override
    protected synchronized String toPinyin(char c, boolean first) {
        String source = String.valueOf(c);
        String pinyin = (first ? mNames : mWords).transliterate(source).trim();
        if (pinyin.isEmpty() || pinyin.equals(source)) {
            return null;
        }
        for (int i = 0; i < pinyin.length(); i++) {
            char p = pinyin.charAt(i);
            if (p < 'A' || p > 'Z') {
                return null;
            }
        }
        return pinyin;
    }
}
