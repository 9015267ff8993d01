/*
 * Holds one attachment of a feed item as text fields. Most fields can only be set; only attach_url
 * and extension are read back here.
 */
package com.iflytek.gansuyun.models;

public class UserDynamicAttach {
	private String attach_id;
	private String attach_name;
	private String attach_url;
	private String extension;
	/**
	 * size is kept as the text it arrives as, with no unit conversion.
	 */
	private String size;

	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}

	public void setAttach_name(String attach_name) {
		this.attach_name = attach_name;
	}

	public String getAttach_url() {
		return attach_url;
	}

	public void setAttach_url(String attach_url) {
		this.attach_url = attach_url;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
