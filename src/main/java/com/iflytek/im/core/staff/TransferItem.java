/*
 * Carries the file and message details of one transfer on top of TransferBlock, and gives each new
 * item a TaskId that is unique for the process's run.
 */
package com.iflytek.im.core.staff;

import java.util.concurrent.atomic.AtomicLong;

import unic.cicoco.transfer.task.TransferBlock;

/**
 * 迁移项
 */
@SuppressWarnings("unused")
public class TransferItem extends TransferBlock {
    /**
     * Shared by all instances; incrementAndGet makes the first id 1 and keeps ids distinct across
     * threads.
     */
    private static final AtomicLong ID = new AtomicLong();
    /**
     * 文件类型
     */
    public int MimeType;
    /**
     * 本地文件地址
     */
    public String LocalPath;
    /**
     * 服务器文件地址
     */
    public String ServerPath;
    /**
     * 文件MD5信息
     */
    public String MD5;
    /**
     * 参与人
     */
    public String ParticipantId;
    /**
     * 消息ID
     */
    public String MsgId;
    /**
     * 消息状态
     */
    public int Status;
    public long FileLength;
    public long FileTime;
    public String Seconds;
    public int Type;// Message type
    public int Mode; // 消息阅读模式

    /**
     * 获取在程序运行期间唯一的Task
     *
     * @return Task序号
     */
    private static long nextTaskId() {
        return ID.incrementAndGet();
    }

    public TransferItem() {
        super();
        // Assigned after super(), so it overrides any value the base constructor set.
        TaskId = nextTaskId();
    }
}
