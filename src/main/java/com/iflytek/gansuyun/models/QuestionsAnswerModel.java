/*
 * Holds one answer to a question: author, reply and content text, avatar address, ids, counts and
 * flags for support, deletion and adoption. Most members are plain getters and setters; the time
 * setter instead turns epoch seconds into a display label, a count of minutes, hours or days, or a
 * date once the answer is over a week old.
 */
package com.iflytek.gansuyun.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestionsAnswerModel {

    private String headerUrl;
    private String author;
    private String reply;
    private String content;
    /**
     * commentCount is kept as text while supportCount is an int, so the two counts are handled
     * differently by callers.
     */
    private String answerId, commentCount, ctime;
    private boolean support, canDelete, canAdopt;
    private int supportCount;
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public QuestionsAnswerModel() {
        super();
    }

    /**
     * Sets only author, reply, content and the support and delete flags; canAdopt stays false,
     * supportCount 0, and the ids, avatar, comment count and time stay null.
     */
    public QuestionsAnswerModel(String author, String reply, String content,
                                boolean support, boolean canDelete) {
        super();
        this.author = author;
        this.reply = reply;
        this.content = content;
        this.support = support;
        this.canDelete = canDelete;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isCanAdopt() {
        return canAdopt;
    }

    public void setCanAdopt(boolean canAdopt) {
        this.canAdopt = canAdopt;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public String getCtime() {
        return ctime;
    }

    /**
     * The Long argument is unboxed, so null throws NullPointerException. Minute thresholds are 1
     * for just now, 60 for minutes, 1,440 for hours and 10,080 (seven days) for days; for example,
     * 3 days ago is 4,320 minutes, and 4320 / 60 / 24 gives 3 days ago.
     */
    public void setCtime(Long ctime) {
        long current = System.currentTimeMillis() / 1000;
        long min = (current - ctime) / 60;
        if (min <= 1) {
            this.ctime = "刚刚";
        } else if (min <= 60) {
            this.ctime = min + "分钟前";
        } else if (min <= 1440) {
            this.ctime = min / 60 + "小时前";
        } else if (min <= 10080) {
            this.ctime = min / 60 / 24 + "天前";
        } else {
            this.ctime = sdf.format(new Date(ctime * 1000));
        }
    }
}
