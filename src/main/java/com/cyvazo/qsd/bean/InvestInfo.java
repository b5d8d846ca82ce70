/*
 * One investment: annual rate as a double, duration as an int, amounts and dates as Strings, and
 * an OrderInterest array.
 */
package com.cyvazo.qsd.bean;

public class InvestInfo {
	private double annualRate;
	private String debtTitle;
	private int duration;
	private String gmtCreated;
	private String investAmount;
	/**
	 * Each OrderInterest carries only an end date; the array is null if absent, not empty.
	 */
	private OrderInterest[] orderInterestList;
	private String orderNo;
	private String payableInterest;

	public double getAnnualRate() {
		return annualRate;
	}

	public String getDebtTitle() {
		return debtTitle;
	}

	public int getDuration() {
		return duration;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public OrderInterest[] getOrderInterestList() {
		return orderInterestList;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getPayableInterest() {
		return payableInterest;
	}
}
