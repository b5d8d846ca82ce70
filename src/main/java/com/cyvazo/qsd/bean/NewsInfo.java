/*
 * One news entry: an int id, a title and a creation-time String; id is 0 when absent.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String gmtCreated;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}
}
