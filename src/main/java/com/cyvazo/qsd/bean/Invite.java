/*
 * Holds a status, a message and a Data with invited members, reusing User.Data for each member,
 * and a double total money figure.
 */
package com.cyvazo.qsd.bean;

public class Invite {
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
		private User.Data[] members;
		private double totalMoney;

		public User.Data[] getMembers() {
			return members;
		}

		public double getTotalMoney() {
			return totalMoney;
		}
	}
}
