/*
 * Plain holder for one news entry. Only the date setter converts anything, turning a timestamp in
 * seconds into a year-month-day string.
 */
package com.iflytek.gansuyun.models;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一条新闻：标题、编号、作者、发布日期（秒）和图片新闻的图片地址
 */
public class NewsModel {
	private String tittle;
	private String newsId;
	private String author;
	private String date;
	private String newsImagePath;

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(long created) {
		// created is in seconds; multiplying by 1000 gives the milliseconds Date expects, so 86400
		// becomes 86,400,000. The text uses the device's default time zone.
		this.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(created * 1000));
	}

	public String getNewsImagePath() {
		return newsImagePath;
	}

	public void setNewsImagePath(String newsImagePath) {
		this.newsImagePath = newsImagePath;
	}
}
