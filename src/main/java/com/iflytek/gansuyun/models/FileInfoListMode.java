/*
 * Pairs a list of file entries with a position; nothing checks that pos is a valid index into that
 * list.
 */
package com.iflytek.gansuyun.models;

import com.iflytek.gansuyun.file.IFileInfo;

import java.util.List;

public class FileInfoListMode {

	private int pos;
	private List<IFileInfo> listFileInfo;

	public List<IFileInfo> getListFileInfo() {
		return listFileInfo;
	}

	public void setListFileInfo(List<IFileInfo> listFileInfo) {
		this.listFileInfo = listFileInfo;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

}
