/*
 * One record row: a phone string, an invested amount and a creation time, all kept as text.
 */
package com.cyvazo.qsd.bean;

public class DebtRecordInfo {
	private String phone;
	private String investAmount;
	private String gmtCreated;

	public String getPhone() {
		return phone;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}
}
