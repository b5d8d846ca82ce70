/*
 * One recharge entry: amount and creation time as Strings and an int status.
 */
package com.cyvazo.qsd.bean;

public class RechargeLog {
	private String amount;
	private String gmtCreated;
	private int status;

	public String getAmount() {
		return amount;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}

	public int getStatus() {
		return status;
	}
}
