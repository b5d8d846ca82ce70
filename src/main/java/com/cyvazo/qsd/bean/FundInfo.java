/*
 * One fund row: a type name, an amount and a creation time, all Strings.
 */
package com.cyvazo.qsd.bean;

public class FundInfo {
	private String typeName;
	private String amount;
	private String gmtCreated;

	public String getTypeName() {
		return typeName;
	}

	public String getAmount() {
		return amount;
	}

	public String getGmtCreated() {
		return gmtCreated;
	}
}
