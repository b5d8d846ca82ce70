/*
 * Response whose only payload is a pay order number, with the status kept as a string.
 */
package com.cyvazo.qsd.bean;

public class WalletInto {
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
		private String payOrderNo;

		public String getPayOrderNo() {
			return payOrderNo;
		}
	}
}
