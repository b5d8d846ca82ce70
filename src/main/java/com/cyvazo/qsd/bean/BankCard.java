/*
 * Holds a reply listing bank cards: an int status, a message, and an array of Data entries with
 * each card's number, limits and contact fields.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class BankCard implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private String message;
	private Data[] data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data[] getData() {
		return data;
	}

	/**
	 * Serializable for the same reason as the outer class, which holds an array of it.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		private String cardNo;
		private String code;
		/**
		 * Limits and the minimum amount are Strings, so any comparison with an entered amount
		 * needs parsing first.
		 */
		private String dayUpperLimit;
		private String icon;
		private String minAmount;
		private String name;
		private String singleUpperLimit;
		/**
		 * This per-card int status is separate from the reply's own status field.
		 */
		private int status;
		private String tel;

		public String getCardNo() {
			return cardNo;
		}

		public String getCode() {
			return code;
		}

		public String getDayUpperLimit() {
			return dayUpperLimit;
		}

		public String getIcon() {
			return icon;
		}

		public String getMinAmount() {
			return minAmount;
		}

		public String getName() {
			return name;
		}

		public String getSingleUpperLimit() {
			return singleUpperLimit;
		}

		public int getStatus() {
			return status;
		}

		public String getTel() {
			return tel;
		}
	}
}
