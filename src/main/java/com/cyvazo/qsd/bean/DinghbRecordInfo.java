/*
 * One Dinghb record: amounts, duration and dates as Strings, and four int codes for business
 * status, pay status, pay type and settlement type.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class DinghbRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The meaning of these int codes is not defined here; a value of 0 is also what a missing
	 * field leaves behind.
	 */
	private int businessStatus;
	private String duration;
	private String endDate;
	private String gmtCreated;
	private String interest;
	private String payAmount;
	private int payStatus;
	private int payType;
	private int settlementType;

	public int getBusinessStatus() {
		return businessStatus;
	}

	public String getDuration() {
		return duration;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}

	public String getInterest() {
		return interest;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public int getPayType() {
		return payType;
	}

	public int getSettlementType() {
		return settlementType;
	}
}
