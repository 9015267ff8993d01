/*
 * Turns emoticon codes in text into inline images. initEmotionMAP reads R.array.emotion once, maps
 * each code to a drawable id, and compiles a regex that matches any code except the last, which is
 * the delete key. getDrawableId and parseEmoSpans read these static fields, so initEmotionMAP must
 * run first.
 */
package com.iflytek.im.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.iflytek.im.R;
import com.iflytek.im.core.UnicLog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoUtils {
    
    private static final String TAG = EmoUtils.class.getSimpleName();
    
    private static Map<String, Integer> sEmoticonMAP = null;
    private static Pattern sEmoPattern = null;
    
    private EmoUtils() {
        
    }
    
    public static void initEmotionMAP(Context context) {
        // The map is rebuilt only while it is null or empty, so calls after the first reuse the
        // result of the first, whatever context they pass.
        if(sEmoticonMAP == null || sEmoticonMAP.isEmpty()) {
            sEmoticonMAP = new HashMap<>();
            StringBuilder patternStr = new StringBuilder();
            patternStr.append('(');
            
            String[] smileys = context.getResources().getStringArray(R.array.emotion);
            int last = smileys.length - 1;
            // The loop stops before the last entry, so the delete key is put in the map below but
            // left out of the pattern, and parseEmoSpans never turns it into an image.
            for(int i = 0; i < last; i++) {
                String s = smileys[i];
                // Removing the brackets forms the drawable name, so a code such as "[smile]" looks
                // up "thumb_smile".
                String src = smileys[i].replace("[", "").replace("]", "");
                sEmoticonMAP.put(s, ViewUtils.reflectGetResouceId("com.iflytek.im.R$drawable", "thumb_" + src));
                
                // 获取正则表达式字符串
                patternStr.append(Pattern.quote(s)).append('|');
            }
            
            // 最后一项为删除键
            String s = smileys[last];
            sEmoticonMAP.put(s, R.drawable.smiley_delete);
            // The subsequence drops the trailing '|' before the group is closed.
            sEmoPattern = Pattern.compile(patternStr.subSequence(0, patternStr.length() - 1) + ")");
        }
    }
    
    public static int getDrawableId(String key) {
        // An empty or unknown key returns -1.
        if (!TextUtils.isEmpty(key) && sEmoticonMAP.containsKey(key)) {
            return sEmoticonMAP.get(key);
        }
        return -1;
    }
    
    public static CharSequence parseEmoSpans(Context context, CharSequence content, int height) {
        if(TextUtils.isEmpty(content)) {
            // Null or empty content returns an empty string, never null.
            return "";
        }
        CharSequence newContent;
        try {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
            newContent = spanBuilder;
            
            Matcher m = sEmoPattern.matcher(content);
            while (m.find()) {
                // Each match is one of the keys used to build the pattern, so the map lookup finds
                // an id.
                int drawableId = sEmoticonMAP.get(m.group());
                Drawable drawable = context.getResources().getDrawable(drawableId);
                // The height is in dip and is converted to pixels, and each image is drawn as a
                // square of that size.
                int px = ViewUtils.dipToPixel(context, height);
                drawable.setBounds(0, 0, px, px);
                spanBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            UnicLog.e(TAG, e.getMessage(), e);
            newContent = content;
        }
        return newContent;
    }
}
