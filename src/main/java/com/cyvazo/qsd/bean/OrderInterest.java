/*
 * A mutable holder for a single end date, kept as a String.
 */
package com.cyvazo.qsd.bean;

public class OrderInterest {
	private String endDate;

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
