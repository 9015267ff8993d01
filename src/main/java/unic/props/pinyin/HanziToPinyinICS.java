/*
 * Keeps its own lazily created single instance, separate from HanziToPinyinJB's, and otherwise
 * behaves exactly like its parent.
 */
package unic.props.pinyin;

/**
 * The converter ChineseHelper picks below Android 4.1. It reads through the same ICU transliterator
 * as HanziToPinyinJB.
 */
public class HanziToPinyinICS extends HanziToPinyinJB {

    private static HanziToPinyinICS sInstance;

    public static synchronized HanziToPinyinICS getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyinICS();
        }
        return sInstance;
    }
}
