/*
 * Holds the home page reply: a status and a Data bundling banners, a single DebtInfo, a single
 * NewsInfo and two totals kept as Strings.
 */
package com.cyvazo.qsd.bean;

public class HomePage {
	private int status;
	private Data data;

	public int getStatus() {
		return status;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		/**
		 * Each part is null when absent, so each needs its own check before use.
		 */
		private BannerInfo[] bannerList;
		private DebtInfo debtInfo;
		private NewsInfo news;
		private String totalInvestmentAmount;
		private String totalRegister;

		public BannerInfo[] getBannerList() {
			return bannerList;
		}

		public DebtInfo getDebtInfo() {
			return debtInfo;
		}

		public NewsInfo getNews() {
			return news;
		}

		public String getTotalInvestmentAmount() {
			return totalInvestmentAmount;
		}

		public String getTotalRegister() {
			return totalRegister;
		}
	}
}
