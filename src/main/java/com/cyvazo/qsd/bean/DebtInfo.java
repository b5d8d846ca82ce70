/*
 * Describes one debt with its amounts, dates, rates, images, labels and a rate ladder; lists, the
 * detail reply and the home page all use it. It implements Serializable, so its Label and
 * RateLadderList arrays must hold Serializable types too, which both are. Only promotionRate and
 * transferRate have setters, so these are the two values callers may change after the object is
 * built.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class DebtInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * amount and balance are ints while maxInvestAmount is a String, so comparing them means
	 * parsing one side first.
	 */
	private int amount;
	private int balance;
	private String borrower;
	private String brief;
	private int businessType;
	private String categoryDesc;
	private String contractImage;
	private int daysLeft;
	private int duration;
	private String endTime;
	private long id;
	/**
	 * isAllowInvest is a String, not a boolean, so callers compare its text rather than testing it
	 * directly.
	 */
	private String isAllowInvest;
	private Label[] labelList;
	private String maxInvestAmount;
	private String otherImage;
	private int percent;
	private String pledge;
	private String pledgeImage;
	private double promotionRate;
	private RateLadderList[] rateLadderList;
	private String repayment;
	private String repaymentTypeName;
	/**
	 * saleTime is a long while startTime and endTime are Strings, so the two kinds of time cannot
	 * be compared without conversion.
	 */
	private long saleTime;
	private String startTime;
	private String statusDesc;
	private String title;
	private double transferRate;
	private int unitAmount;

	public int getAmount() {
		return amount;
	}

	public int getBalance() {
		return balance;
	}

	public String getBorrower() {
		return borrower;
	}

	public String getBrief() {
		return brief;
	}

	public int getBusinessType() {
		return businessType;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}

	public String getContractImage() {
		return contractImage;
	}

	public int getDaysLeft() {
		return daysLeft;
	}

	public int getDuration() {
		return duration;
	}

	public String getEndTime() {
		return endTime;
	}

	public long getId() {
		return id;
	}

	public String getIsAllowInvest() {
		return isAllowInvest;
	}

	public Label[] getLabelList() {
		return labelList;
	}

	public String getMaxInvestAmount() {
		return maxInvestAmount;
	}

	public String getOtherImage() {
		return otherImage;
	}

	public int getPercent() {
		return percent;
	}

	public String getPledge() {
		return pledge;
	}

	public String getPledgeImage() {
		return pledgeImage;
	}

	public double getPromotionRate() {
		return promotionRate;
	}

	/**
	 * Overwrites the rate in place, so every holder of this same instance sees the new value.
	 */
	public void setPromotionRate(double promotionRate) {
		this.promotionRate = promotionRate;
	}

	public RateLadderList[] getRateLadderList() {
		return rateLadderList;
	}

	public String getRepayment() {
		return repayment;
	}

	public String getRepaymentTypeName() {
		return repaymentTypeName;
	}

	public long getSaleTime() {
		return saleTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getTitle() {
		return title;
	}

	public double getTransferRate() {
		return transferRate;
	}

	public void setTransferRate(double transferRate) {
		this.transferRate = transferRate;
	}

	public int getUnitAmount() {
		return unitAmount;
	}
}
