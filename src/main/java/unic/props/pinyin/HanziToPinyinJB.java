package unic.props.pinyin;

import android.icu.text.Transliterator;

/**
 * The converter of Android 4.1 and later: the readings come from the platform's ICU transliterator
 * (names read as names, e.g. 单 as SHAN), in capitals without tones.
 */
public class HanziToPinyinJB extends HanziToPinyin {

    private static HanziToPinyinJB sInstance;

    private final Transliterator mTransliterator;

    protected HanziToPinyinJB() {
        mTransliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyinJB getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyinJB();
        }
        return sInstance;
    }

    @Override
    protected synchronized String toPinyin(char c) {
        String source = String.valueOf(c);
        String pinyin = mTransliterator.transliterate(source).trim();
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
