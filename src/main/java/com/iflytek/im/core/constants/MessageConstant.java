/*
 * Message constants: image-size file suffixes, send statuses, chat types, MIME kinds and timing
 * limits. Helper methods label a status and classify values.
 */
package com.iflytek.im.core.constants;

public class MessageConstant {

    public static final String PREFIX_THUMB = "_thumbnail";

    public static final String PREFIX_MIDDLE = "_middle";

    public static final int STATUS_ACCEPT = 0x01;

    public static final int STATUS_SENDING = 0x02;

    public static final int STATUS_SENT = 0x03;

    public static final int STATUS_TIMEOUT = 0x04;

    public static final int STATUS_REJECT = 0x05;

    public static final int TYPE_NORMAL = 0x01;

    public static final int TYPE_GROUP = 0x02;

    public static final int TYPE_PUSH = 0x03;

    public static final int MIME_INFO = -0x01;

    public static final int MIME_TEXT = 0x00;

    public static final int MIME_IMAGE = 0x01;

    public static final int MIME_VOICE = 0x02;

    public static final int MIME_FILE = 0x03;

    public static final float MAX_RECORD_TIME = 60;

    /**
     * 2 * 60 * 1000 = 120000, which is two minutes if read as milliseconds.
     */
    public static final long SHOWTIME_INTERVAL = 2 * 60 * 1000;

    /**
     * Maps a status to a Chinese display label. STATUS_REJECT and any unlisted value fall through
     * to the unknown label.
     */
    public static String parseSendStatus(int status) {
        switch (status){
            case STATUS_ACCEPT:
                return "接收";
            case STATUS_SENDING:
                return "发送中";
            case STATUS_SENT:
                return "发送成功";
            case STATUS_TIMEOUT:
                return "发送超时";
        }
        return "未知";
    }

    /**
     * Only STATUS_ACCEPT counts as received; every sending state returns false.
     */
    public static boolean isMessageRecv(int status) {
        return status == STATUS_ACCEPT;
    }

    /**
     * True for MIME_TEXT through MIME_FILE (0 to 3). MIME_INFO (-1) and any other value return
     * false.
     */
    public static boolean isNormalMessage(int msgType) {
        return msgType == MIME_TEXT || msgType == MIME_IMAGE
                || msgType == MIME_VOICE || msgType == MIME_FILE ;
    }
}
