/*
 * Collects values such as location, sharing type, timestamp, trace id, version and an auth token
 * through setters only; nothing in the class reads them back.
 */
package com.cyvazo.qsd.bean;

public class JsBean {
	private String activityShare;
	private String from;
	private String location;
	private String sharingType;
	private String timestamp;
	private String traceId;
	private String userLogin;
	private String version;
	private String xAuthToken;

	public void setActivityShare(String activityShare) {
		this.activityShare = activityShare;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSharingType(String sharingType) {
		this.sharingType = sharingType;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Named setxAuthToken with a lower-case x, so callers must use this exact spelling.
	 */
	public void setxAuthToken(String xAuthToken) {
		this.xAuthToken = xAuthToken;
	}
}
