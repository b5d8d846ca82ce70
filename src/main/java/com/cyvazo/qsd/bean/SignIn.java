/*
 * Holds a status, a message and a SignInInfo as its data.
 */
package com.cyvazo.qsd.bean;

public class SignIn {
	private int status;
	private String message;
	private SignInInfo data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public SignInInfo getData() {
		return data;
	}
}
