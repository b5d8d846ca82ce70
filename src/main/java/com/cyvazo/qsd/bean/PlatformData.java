/*
 * Holds a status and a Data with two platform-wide totals, income and invested amount, both kept
 * as Strings.
 */
package com.cyvazo.qsd.bean;

public class PlatformData {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private String totalIncome;
		private String totalInvestAmount;

		public String getTotalIncome() {
			return totalIncome;
		}

		public String getTotalInvestAmount() {
			return totalInvestAmount;
		}
	}
}
