/*
 * Turns two JSON replies into one parameter object through parse and text. The one-argument
 * constructor reads the getBeforeInfo keys and the two-argument one reads the upload answer.
 * Fields that the chosen reply does not carry stay null, and length stays 0.
 */
package com.iflytek.gansuyun.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of one upload: what getBeforeInfo hands out (host, appKey, contextId, expires,
 * token), and what the upload host answers (contextId, url, md5, length). A reply that is not a
 * JSON object leaves every field null.
 */
public class UploadParamsModel {
	private String host;
	private String appKey;
	private String contextId;
	private String expires;
	private String token;
	private String url;
	private String md5;
	private long length;

	/**
	 * Empty object for callers that fill url, md5 and length through the setters.
	 */
	public UploadParamsModel() {
	}

	/** Parses the getBeforeInfo reply. */
	public UploadParamsModel(String json) {
		JSONObject o = parse(json);
		if (o != null) {
			host = text(o, "host");
			appKey = text(o, "appKey");
			contextId = text(o, "contextId");
			expires = text(o, "expires");
			token = text(o, "token");
		}
	}

	/** Parses the upload host's reply; the first argument is not read. */
	public UploadParamsModel(String unused, String json) {
		JSONObject o = parse(json);
		if (o != null) {
			contextId = text(o, "contextId");
			url = text(o, "url");
			md5 = text(o, "md5");
			// optLong gives 0 when "length" is missing or is not a number, so 0 also stands for no
			// length.
			length = o.optLong("length");
		}
	}

	private static JSONObject parse(String json) {
		try {
			// A null string gives null without any parsing. Malformed text is caught below and
			// also gives null, so callers never see JSONException.
			return json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	private static String text(JSONObject o, String key) {
		// A missing key and a JSON null both become Java null rather than the text "null". Other
		// values come back as text, so "expires": 3600 becomes "3600".
		return o.isNull(key) ? null : o.optString(key);
	}

	public String getHost() {
		return host;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getContextId() {
		return contextId;
	}

	public String getExpires() {
		return expires;
	}

	public String getToken() {
		return token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
