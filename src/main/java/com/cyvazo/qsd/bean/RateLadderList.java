/*
 * One rung of a rate ladder: min and max amounts and a rate, all Strings; Serializable because
 * DebtInfo holds an array of these.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class RateLadderList implements Serializable {
	private static final long serialVersionUID = 1L;

	private String maxAmount;
	private String minAmount;
	private String rate;

	public String getMaxAmount() {
		return maxAmount;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getRate() {
		return rate;
	}
}
