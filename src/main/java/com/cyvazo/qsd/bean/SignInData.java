/*
 * Response wrapper holding a status code and an array of sign-in entries.
 */
package com.cyvazo.qsd.bean;

public class SignInData {
	private int status;
	private SignInInfo[] data;

	public int getStatus() {
		return status;
	}

	public SignInInfo[] getData() {
		return data;
	}
}
