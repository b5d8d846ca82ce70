/*
 * Maps a tab to the Fragment that fills its page. The key chooses the family of Fragment and,
 * where several tabs share a key, the title string chooses within it. Most branches pass the title
 * into instance, while the coupon and red-envelope branches pass a fixed state word and the debt
 * branches pass the key.
 */
package com.cyvazo.qsd.bean;

import android.support.v4.app.Fragment;

import com.cyvazo.qsd.ui.dinghb.DinghbEarnFragment;
import com.cyvazo.qsd.ui.dinghb.DinghbIntoFragment;
import com.cyvazo.qsd.ui.dinghb.DinghbOutFragment;
import com.cyvazo.qsd.ui.dinghb.DinghbRecordFragment;
import com.cyvazo.qsd.ui.main.ActiveFragment;
import com.cyvazo.qsd.ui.main.AdviceFragment;
import com.cyvazo.qsd.ui.my.ChargeFragment;
import com.cyvazo.qsd.ui.my.CouponFragment;
import com.cyvazo.qsd.ui.my.InvestCompletedFragment;
import com.cyvazo.qsd.ui.my.InvestFragment;
import com.cyvazo.qsd.ui.my.MoneyFragment;
import com.cyvazo.qsd.ui.my.OutCouponFragment;
import com.cyvazo.qsd.ui.my.OutRedFragment;
import com.cyvazo.qsd.ui.my.RedFragment;
import com.cyvazo.qsd.ui.my.UsedRedFragment;
import com.cyvazo.qsd.ui.my.WithdrawFragment;
import com.cyvazo.qsd.ui.project.CompleteFragment;
import com.cyvazo.qsd.ui.project.DataFragment;
import com.cyvazo.qsd.ui.project.DescFragment;
import com.cyvazo.qsd.ui.project.SelloutFragment;
import com.cyvazo.qsd.ui.wallet.EarnRecordFragment;
import com.cyvazo.qsd.ui.wallet.IntoRecordFragment;
import com.cyvazo.qsd.ui.wallet.OutRecordFragment;

/**
 * A tab of a paged screen: its title and the key that picks its page. FirstPager and SecondPager
 * are shared by several screens and UNUSED by both reward tabs, so the title tells those apart;
 * any other key is a debt id, whose three tabs are also told apart by their titles.
 */
public class PagerItem {
	/**
	 * Both fields are final, so the page a tab builds cannot change after construction.
	 */
	private final String title;
	private final String key;

	public PagerItem(String title, String key) {
		this.title = title;
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Builds a new Fragment on every call. Each check calls equals on the literal, so a null key
	 * matches no branch and falls through to the title checks at the end.
	 */
	public Fragment createFragment() {
		if ("WalletAll".equals(key)) {
			// Fully qualified because ui.project also has a RecordFragment, which the debt branch
			// below uses.
			return com.cyvazo.qsd.ui.wallet.RecordFragment.instance(title);
		} else if ("WalletInto".equals(key)) {
			return IntoRecordFragment.instance(title);
		} else if ("WalletOut".equals(key)) {
			return OutRecordFragment.instance(title);
		} else if ("WalletEarn".equals(key)) {
			return EarnRecordFragment.instance(title);
		} else if ("DinghbAll".equals(key)) {
			return DinghbRecordFragment.instance(title);
		} else if ("DinghbInto".equals(key)) {
			return DinghbIntoFragment.instance(title);
		} else if ("DinghbOut".equals(key)) {
			return DinghbOutFragment.instance(title);
		} else if ("DinghbEarn".equals(key)) {
			return DinghbEarnFragment.instance(title);
		} else if ("FirstPager".equals(key)) {
			if ("在投中".equals(title)) {
				return InvestFragment.instance(title);
			} else if ("全部记录".equals(title)) {
				return MoneyFragment.instance(title);
			} else if ("履约中".equals(title)) {
				return SelloutFragment.instance(title);
			}
			return ActiveFragment.instance(title);
		} else if ("SecondPager".equals(key)) {
			if ("充值记录".equals(title)) {
				return ChargeFragment.instance(title);
			} else if ("已还款".equals(title)) {
				return CompleteFragment.instance(title);
			}
			return AdviceFragment.instance(title);
		} else if ("ThreePager".equals(key)) {
			return WithdrawFragment.instance(title);
		} else if ("INVEST".equals(key)) {
			return InvestCompletedFragment.instance(title);
		} else if ("UNUSED".equals(key)) {
			if ("加息券".equals(title)) {
				return CouponFragment.instance("UNUSED");
			}
			return RedFragment.instance("UNUSED");
		} else if ("USED_RED".equals(key)) {
			return UsedRedFragment.instance("USED");
		} else if ("EXPIRED_RED".equals(key)) {
			return OutRedFragment.instance("EXPIRED");
		} else if ("USED_COUPON".equals(key)) {
			return CouponFragment.instance("USED");
		} else if ("EXPIRED_COUPON".equals(key)) {
			return OutCouponFragment.instance("EXPIRED");
		}
		// Only reached for keys matching none of the above; the key itself is passed on, and any
		// title other than the two listed yields DescFragment.
		if ("项目资料".equals(title)) {
			return DataFragment.instance(key);
		} else if ("投资记录".equals(title)) {
			return com.cyvazo.qsd.ui.project.RecordFragment.instance(key);
		}
		return DescFragment.instance(key);
	}
}
