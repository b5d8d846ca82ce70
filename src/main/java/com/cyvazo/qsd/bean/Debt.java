/*
 * Holds one page of debts: status, message, and a Data with DebtInfo entries and both a page total
 * and an item total.
 */
package com.cyvazo.qsd.bean;

public class Debt {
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
		private DebtInfo[] data;
		private int totalPages;
		private int totalCount;

		public DebtInfo[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public int getTotalCount() {
			return totalCount;
		}
	}
}
