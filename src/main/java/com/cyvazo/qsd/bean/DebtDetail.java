/*
 * Holds one debt's reply: status, message and a single DebtInfo as data.
 */
package com.cyvazo.qsd.bean;

public class DebtDetail {
	private int status;
	private String message;
	private DebtInfo data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public DebtInfo getData() {
		return data;
	}
}
