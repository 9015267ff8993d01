/*
 * Describes one resource entry: ids and names, several addresses, description, extension, size in
 * two forms, view, score and comment counts, and collect and evaluate flags. It is Serializable,
 * so instances can be written out and read back, and every field has a getter and setter that
 * store and return it unchanged.
 */
package com.iflytek.gansuyun.models;

import java.io.Serializable;

public class ResourceInfo implements Serializable {

    /**
     * A fixed version id lets data serialized from an earlier shape of this class still be read
     * without a version mismatch; added fields then take defaults and removed ones are dropped
     * instead of failing.
     */
    private static final long serialVersionUID = 1L;

    private String resId, resName, lastModify, thumbUrl, resUrl, resDescription, previewUrl, extension;
    private String resSize;// 文件大小
    private int scoreCount;
    private int commentCount;
    private int viewCount;

    private boolean isCollect;
    private boolean isEvaluate;
    /**
     * Numeric length kept apart from the resSize text; setting one never updates the other, so the
     * two can disagree if only one is set.
     */
    private long resLength;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getResDescription() {
        return resDescription;
    }

    public void setResDescription(String resDescription) {
        this.resDescription = resDescription;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getResSize() {
        return resSize;
    }

    public void setResSize(String resSize) {
        this.resSize = resSize;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isCollect() {
        return isCollect;
    }

    /**
     * Bean-style name without the is prefix; setEvaluate follows the same form.
     */
    public void setCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public boolean isEvaluate() {
        return isEvaluate;
    }

    public void setEvaluate(boolean isEvaluate) {
        this.isEvaluate = isEvaluate;
    }

    public long getResLength() {
        return resLength;
    }

    public void setResLength(long resLength) {
        this.resLength = resLength;
    }

}
