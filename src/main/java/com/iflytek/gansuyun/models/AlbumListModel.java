/*
 * Keeps one static list of local files that every caller shares; getList returns null until
 * setList runs, and setList stores the given list itself, not a copy.
 */
package com.iflytek.gansuyun.models;

import com.iflytek.utilities.scansdcard.LocalFileModel;

import java.util.ArrayList;

public class AlbumListModel {

	private static ArrayList<LocalFileModel> list;

	public static ArrayList<LocalFileModel> getList() {
		return list;
	}

	public static void setList(ArrayList<LocalFileModel> mlist) {
		list = mlist;
	}

}
