/*
 * Holds a picture's absolute path, fixed at construction, and a selection flag that starts false
 * and changes only through setSelect.
 */
package com.iflytek.utilities.scansdcard;

import java.io.Serializable;

/**
 * A picture found on the storage, with its selection mark in the album.
 */
public class LocalFileModel implements Serializable {
	private String filePath;
	private boolean select;

	public LocalFileModel() {
	}

	public LocalFileModel(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
