/*
 * Holds one investment's reply: status, message and a single InvestInfo as data.
 */
package com.cyvazo.qsd.bean;

public class InvestDetail {
	private int status;
	private String message;
	private InvestInfo data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public InvestInfo getData() {
		return data;
	}
}
