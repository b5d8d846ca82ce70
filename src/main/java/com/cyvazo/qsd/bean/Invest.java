/*
 * Holds one page of InvestInfo entries with debtNum, totalPages and a String totalReapyAmount,
 * whose getter keeps that same spelling.
 */
package com.cyvazo.qsd.bean;

public class Invest {
	private int status;
	private String message;
	private Data data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private InvestInfo[] data;
		private int debtNum;
		private int totalPages;
		private String totalReapyAmount;

		public InvestInfo[] getData() {
			return data;
		}

		public int getDebtNum() {
			return debtNum;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public String getTotalReapyAmount() {
			return totalReapyAmount;
		}
	}
}
