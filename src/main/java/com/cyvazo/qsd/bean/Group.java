/*
 * A mutable item with icon, id, title and a showNewImg flag, filled through its setters; the flag
 * stays false until set.
 */
package com.cyvazo.qsd.bean;

public class Group {
	private String icon;
	private String id;
	private String title;
	private boolean showNewImg;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isShowNewImg() {
		return showNewImg;
	}

	public void setShowNewImg(boolean showNewImg) {
		this.showNewImg = showNewImg;
	}
}
