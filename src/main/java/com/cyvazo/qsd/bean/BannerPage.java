/*
 * Holds one page of banners: status, message, and a Data with an array of BannerInfo plus
 * totalPages for the page count.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class BannerPage implements Serializable {
	private static final long serialVersionUID = 1L;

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
	 * Serializable so the outer BannerPage can be serialized together with its banners.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		private BannerInfo[] data;
		private int totalPages;

		public BannerInfo[] getData() {
			return data;
		}

		public int getTotalPages() {
			return totalPages;
		}
	}
}
