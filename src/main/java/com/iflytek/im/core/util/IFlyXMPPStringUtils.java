/*
 * Splits and compares XMPP addresses by hand. parseLocalpart takes the part before '@', sameJid
 * compares only those parts so the domains are ignored, and isMyself compares against the
 * signed-in user's name from CoreConfig.
 */
package com.iflytek.im.core.util;

import android.text.TextUtils;

import org.jxmpp.util.XmppStringUtils;

public class IFlyXMPPStringUtils {

    /**
     * 是否是本人
     */
    public static boolean isMyself(String localpart) {
        return sameJid(CoreConfig.myPureJid(), localpart);
    }

    /**
     * 比较两个jid是否相同
     */
    public static boolean sameJid(String jid1, String jid2) {
        String jidNode1 = parseLocalpart(jid1);
        return !TextUtils.isEmpty(jidNode1)
                && jidNode1.equals(parseLocalpart(jid2));
    }

    /**
     * 取jid中'@'之前的部分
     */
    public static String parseLocalpart(String jid) {
        if (jid == null) {
            return null;
        }
        int i = jid.indexOf('@');
        if (i > 0) {
            int resourceIndex = jid.indexOf('/');
            // The '@' counts only when no '/' comes before it: "alice@host/res" gives "alice", but
            // "a/b@host" and "@host" are returned whole.
            if (resourceIndex < 0 || resourceIndex >= i) {
                return jid.substring(0, i);
            }
        }
        return jid;
    }

    /**
     * 获取发送者用户名
     */
    public static String parseSender(final String jid) {
        if (jid == null) {
            return null;
        } else {
            if (jid.contains("@conference")) {
                return XmppStringUtils.parseResource(jid);
            }
            return jid;
        }
    }
}
