/*
 * Plain data holder for a message's transfer attributes; its public fields are read and written
 * directly, and it has no checks or behaviour beyond toString.
 */
package com.iflytek.im.core.staff;

/**
 * 消息传输属性块
 */
@SuppressWarnings("unused")
public class TransmitBlock {
    /**
     * 文件类型
     */
    public              int  MimeType;
    /**
     * 文件MD5信息
     */
    public              String MD5;
    /**
     * 迁移任务ID
     */
    public              long   TaskId;
    /**
     * 数据文件全字节长度
     */
    public              long   TotalSize;
    /**
     * 录音文件时长
     */
    public              String Seconds;
    /**
     * 当前迁移位点
     */
    public              long   EndPosition;
    /**
     * 本地文件地址
     */
    public              String LocalPath;
    /**
     * 服务器文件地址
     */
    public              String ServerPath;
    /**
     * 业务标记字段
     */
    public              String Tag;

    @Override
    public String toString() {
        // Lists all nine fields in declaration order. String fields appear in single quotes, and a
        // null one prints as 'null', so it cannot be told apart from the text null.
        return "TransmitBlock{" +
                "MimeType=" + MimeType +
                ", MD5='" + MD5 + '\'' +
                ", TaskId=" + TaskId +
                ", TotalSize=" + TotalSize +
                ", Seconds='" + Seconds + '\'' +
                ", EndPosition=" + EndPosition +
                ", LocalPath='" + LocalPath + '\'' +
                ", ServerPath='" + ServerPath + '\'' +
                ", Tag='" + Tag + '\'' +
                '}';
    }
}
