/*
 * Holds one page of RechargeLog entries and totalPages; its status is a String, so checks compare
 * text rather than an int code.
 */
package com.cyvazo.qsd.bean;

public class Recharge {
	private String status;
	private String message;
	private Data data;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private RechargeLog[] data;
		private int totalPages;

		public RechargeLog[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
