/*
 * Wallet summary response: a numeric status, a message, and a Data block with the balance as text
 * and the interest amounts as doubles.
 */
package com.cyvazo.qsd.bean;

public class WalletInfo {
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

	/**
	 * Not Serializable, unlike several other beans here, so it cannot be put into Bundle extras as
	 * it stands.
	 */
	public static class Data {
		private String balance;
		private double interest;
		private double yesterdayInterest;

		public String getBalance() {
			return balance;
		}

		public double getInterest() {
			return interest;
		}

		public double getYesterdayInterest() {
			return yesterdayInterest;
		}
	}
}
