/*
 * A generic reply whose status, message and data are all plain Strings.
 */
package com.cyvazo.qsd.bean;

public class Response {
	private String status;
	private String message;
	private String data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
