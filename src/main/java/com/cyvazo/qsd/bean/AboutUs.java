/*
 * Wraps a status code around two nested levels, Data then Content, so reading the text takes
 * getData().getData().getContent(), and any level may be null.
 */
package com.cyvazo.qsd.bean;

public class AboutUs {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private Content data;

		public Content getData() {
			return data;
		}
	}

	public static class Content {
		private String content;

		public String getContent() {
			return content;
		}
	}
}
