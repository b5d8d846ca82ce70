/*
 * Describes one banner: image, link, name, description, two dates, a rule type and an int status;
 * BannerPage and HomePage both use it.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class BannerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * Both dates are plain Strings, so any ordering or expiry check must parse them first.
	 */
	private String endDate;
	private String img;
	private String name;
	private String putawayDate;
	private String ruleType;
	private int status;
	private String url;

	public String getDescription() {
		return description;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}

	public String getPutawayDate() {
		return putawayDate;
	}

	public String getRuleType() {
		return ruleType;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
