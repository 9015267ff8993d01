/*
 * Holds one grid picture as a name and a Bitmap, set and read through plain final accessors;
 * either field stays null until set.
 */
package com.iflytek.gansuyun.utilities.superEdit;

import android.graphics.Bitmap;

public class PicModel {
	private static final long serialVersionUID = 1L;

	private String picName;

	private Bitmap pic;

	public final String getPicName() {
		return picName;
	}

	public final void setPicName(String picName) {
		this.picName = picName;
	}

	public final Bitmap getPic() {
		return pic;
	}

	public final void setPic(Bitmap pic) {
		this.pic = pic;
	}

}
