/*
 * One entry with a String discount, a long id, a double rate and an int useDays; the numeric
 * fields read as zero when absent.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class RedEnvelopeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String discount;
	private long id;
	private double rate;
	private int useDays;

	public String getDiscount() {
		return discount;
	}

	public long getId() {
		return id;
	}

	public double getRate() {
		return rate;
	}

	public int getUseDays() {
		return useDays;
	}
}
