/*
 * Login user response: a status and a message kept as strings, plus a Data block with the
 * account's profile fields.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

/**
 * Must stay Serializable together with Data, because IdentifyInfoActivity receives a User through
 * Bundle extras under "userInfo" and casts it back.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Held as text, so callers test it with "0".equals(...), which also tolerates null.
	 */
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

	/**
	 * IdentifyInfoActivity reads name and identity and masks them before display. The flags mix
	 * String and int types as given.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		private String gmtCreated;
		private String identity;
		private String isIdentification;
		private int isInvestedNewsMonth;
		private int isInvestedNewsWeek;
		private String isNew;
		private String mobile;
		private String name;
		private String refereeReward;
		private String username;

		public String getGmtCreated() {
			return gmtCreated;
		}

		public String getIdentity() {
			return identity;
		}

		public String getIsIdentification() {
			return isIdentification;
		}

		public int getIsInvestedNewsMonth() {
			return isInvestedNewsMonth;
		}

		public int getIsInvestedNewsWeek() {
			return isInvestedNewsWeek;
		}

		public String getIsNew() {
			return isNew;
		}

		public String getMobile() {
			return mobile;
		}

		public String getName() {
			return name;
		}

		public String getRefereeReward() {
			return refereeReward;
		}

		public String getUsername() {
			return username;
		}
	}
}
