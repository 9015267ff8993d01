/*
 * Tokenizes text for pinyin lookup in one left-to-right pass. get collects non-Chinese characters
 * into a pending run that addRun flushes, and asks the subclass's toPinyin about each character
 * from U+0100 up.
 */
package unic.props.pinyin;

import java.util.ArrayList;

/**
 * Splits a text into tokens: each Chinese character with a reading is one PINYIN token (target is its
 * pinyin in capitals; the first of a run of them is read as a family name would be), runs of other
 * characters below U+0100 are LATIN tokens, runs of the rest are UNKNOWN tokens. Whitespace ends a token
 * and is dropped.
 */
public abstract class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    /** The pinyin of one character in capitals, or null when it has none; first: it begins a name. */
    protected abstract String toPinyin(char c, boolean first);

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        // The starting type does not matter: addRun skips an empty run, so no token comes from it.
        int runType = Token.LATIN;
        boolean first = true;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                addRun(tokens, run, runType);
                // After whitespace, the next Chinese character again starts a name.
                first = true;
                continue;
            }
            String pinyin = c < 256 ? null : toPinyin(c, first);
            // A character without a reading also resets first. For example, in "李明a王" both 李 and 王
            // are read as first characters, but 明 is not.
            first = pinyin == null;
            if (pinyin != null) {
                // A Chinese character ends any pending run, so tokens stay in text order.
                addRun(tokens, run, runType);
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin));
                continue;
            }
            int type = c < 256 ? Token.LATIN : Token.UNKNOWN;
            if (type != runType) {
                // Changing between LATIN and UNKNOWN closes the run. For example, "ab", then a
                // character from U+0100 up with no reading, then "c" gives three tokens.
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            // A run token carries the same text as both source and target.
            tokens.add(new Token(type, run.toString(), run.toString()));
            run.setLength(0);
        }
    }
}
