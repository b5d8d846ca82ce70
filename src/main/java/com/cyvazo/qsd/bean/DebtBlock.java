/*
 * Holds a status and an array of Data blocks, each grouping a list of DebtInfo under an id, name,
 * image URL and link.
 */
package com.cyvazo.qsd.bean;

public class DebtBlock {
	private int status;
	private Data[] data;

	public int getStatus() {
		return status;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private String id;
		private String name;
		private String imgUrl;
		private String url;
		/**
		 * Null, not empty, when the block arrives without a list.
		 */
		private DebtInfo[] debtList;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getUrl() {
			return url;
		}

		public DebtInfo[] getDebtList() {
			return debtList;
		}
	}
}
