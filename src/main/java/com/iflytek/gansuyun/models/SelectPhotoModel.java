/*
 * Holds one photo choice for a picker: a type string, a file path and a selected flag. All three
 * have plain accessors, and the class is Serializable so it can pass through Java serialization.
 */
package com.iflytek.gansuyun.models;

import java.io.Serializable;

public class SelectPhotoModel implements Serializable {
	private String type;
	private String path;
	private boolean select;

	private static final long serialVersionUID = 1L;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
