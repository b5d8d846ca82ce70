/*
 * Holds an account summary reply: an int status, a message and a Data object with the account's
 * figures. Both classes implement Serializable, so an Account can be written whole by Java
 * serialization.
 */
package com.cyvazo.qsd.bean;

import java.io.Serializable;

public class Account implements Serializable {
	/**
	 * Kept at 1L; changing it makes Account objects serialized earlier fail to load with
	 * InvalidClassException.
	 */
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
	 * Must stay Serializable because Account holds it in a non-transient field; otherwise
	 * serializing an Account with non-null data throws NotSerializableException.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Every figure is a String, not a number, so callers must parse it before doing
		 * arithmetic, and a missing value stays null rather than zero.
		 */
		private String asset;
		private String balance;
		private String balanceWithdrawFrozen;
		private String interest;
		private String interestWithoutIng;
		private String investingInterest;
		private String investingPrincipal;
		private String redEnvelopeBalance;
		/**
		 * Names such as totolFc and walletBanlance are kept as spelled; renaming a field changes
		 * both its serialized form and its getter.
		 */
		private String totolFcBalance;
		private String totolFcUnpayInterest;
		private String unusingInterestCouponCount;
		private String usedEnvelopeBalance;
		private String usingRedEnvelope;
		private String walletBanlance;
		private String walletInvested;
		private String walletWithdrawFrozen;
		private String withdrawFrozen;

		public String getAsset() {
			return asset;
		}

		public String getBalance() {
			return balance;
		}

		public String getBalanceWithdrawFrozen() {
			return balanceWithdrawFrozen;
		}

		public String getInterest() {
			return interest;
		}

		public String getInterestWithoutIng() {
			return interestWithoutIng;
		}

		public String getInvestingInterest() {
			return investingInterest;
		}

		public String getInvestingPrincipal() {
			return investingPrincipal;
		}

		public String getRedEnvelopeBalance() {
			return redEnvelopeBalance;
		}

		public String getTotolFcBalance() {
			return totolFcBalance;
		}

		public String getTotolFcUnpayInterest() {
			return totolFcUnpayInterest;
		}

		public String getUnusingInterestCouponCount() {
			return unusingInterestCouponCount;
		}

		public String getUsedEnvelopeBalance() {
			return usedEnvelopeBalance;
		}

		public String getUsingRedEnvelope() {
			return usingRedEnvelope;
		}

		public String getWalletBanlance() {
			return walletBanlance;
		}

		public String getWalletInvested() {
			return walletInvested;
		}

		public String getWalletWithdrawFrozen() {
			return walletWithdrawFrozen;
		}

		public String getWithdrawFrozen() {
			return withdrawFrozen;
		}
	}
}
