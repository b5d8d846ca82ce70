/*
 * Checks the app's reward screens end to end against the server that AppTest provides. Each test
 * makes a fresh user, places investments with the same requests the app sends, then opens screens
 * and waits for their text. A new user holds two red envelopes, of 20.00 and 10.00, and one
 * interest coupon. Tests spend these by investing, or age them by moving the server's day offset.
 * The static helpers are shared with SignInTest, which builds its users through user. Every
 * investment is made before the screen that should reflect it is opened.
 */
package com.cyvazo.qsd.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.bean.RedEnvelopeInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.ui.active.ZhongqiuActivity;
import com.cyvazo.qsd.ui.dialog.PurseGuideDialog;
import com.cyvazo.qsd.ui.dialog.PurseSucDialog;
import com.cyvazo.qsd.ui.main.RecommendActivity;
import com.cyvazo.qsd.ui.my.CouponFragment;
import com.cyvazo.qsd.ui.my.MyRedPackActivity;
import com.cyvazo.qsd.ui.my.MyRewardActivity;
import com.cyvazo.qsd.ui.my.OutCouponFragment;
import com.cyvazo.qsd.ui.my.OutRedFragment;
import com.cyvazo.qsd.ui.my.RedFragment;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.cyvazo.qsd.ui.my.UsedRedFragment;
import com.cyvazo.qsd.ui.my.UsedRewardActivity;
import com.cyvazo.qsd.ui.project.RedPackRuleActivity;
import com.eldatro.demo.R;


import org.junit.Test;

public class RewardTest extends AppTest {

	/** A new user (register, trade password, card, recharge of 'balance'), logged in as the app keeps it. */
	static String user(String balance, String referee) {
		// The trade password given here must stay equal to the one investWith sends, and the
		// balance must cover its fixed 1000 investment.
		String phone = newCustomer("123456", balance, referee, "0000");
		login(phone);
		return phone;
	}

	static void login(String phone) {
		post("common/login.do", "username", phone, "password", LOGIN_PWD);
		keepSession(phone);
	}

	/** Invests 1000 in a project with the user's red envelope of that discount (and a coupon), as BidInfoActivity sends it. */
	static Response investWith(String discount, String debtId, boolean coupon) {
		// The envelope id is looked up just before the invest request, so the request names an
		// envelope the user holds at that moment. Without a coupon an empty interestCouponId is
		// sent rather than leaving the field out.
		return post("user/order/invest.do", Response.class, "investAmount", "1000", "debtId", debtId, "redEnvelopeId",
				id("user/redEnvelope/list.do", discount), "tradePassword", "123456", "interestCouponId",
				coupon ? id("user/interestCoupon/list", null) : "");
	}

	/**
	 * Returns the id of the first entry whose discount string equals the given one, or of the very
	 * first entry when discount is null. For example, id(list, "10.00") skips a "20.00" entry and
	 * returns the 10.00 one. An empty list or no match fails the test with an AssertionError that
	 * names the list.
	 */
	private static String id(String list, String discount) {
		RedEnvelope page = post(list, RedEnvelope.class);
		for (RedEnvelopeInfo info : page.getData().getData()) {
			if (discount == null || discount.equals(info.getDiscount())) {
				return String.valueOf(info.getId());
			}
		}
		throw new AssertionError("none of " + discount + " in " + list);
	}

	/**
	 * Returns the text of the first fragment of that class that already has a view. When none has
	 * one yet it returns an empty string, so a waiting contains check stays false until the page
	 * loads.
	 */
	static String page(FragmentActivity a, Class<? extends Fragment> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f) && f.getView() != null) {
				return texts(f.getView());
			}
		}
		return "";
	}

	@Test
	public void unusedUsedAndExpiredShowWhereTheyBelong() throws Exception {
		user("5000", "");
		// Spends the 10.00 envelope and the coupon on project 1002. The rest of the test expects
		// that envelope in the used list while the 20.00 one stays unused.
		assertEquals("投资成功", investWith("10.00", "1002", true).getMessage());
		final MyRewardActivity mine = open(MyRewardActivity.class, extras("status", 1));
		final TextView label = (TextView) mine.findViewById(R.id.used_coupon_txt);
		// One used and none expired follows from the single investment above. The label is matched
		// whole, so the counts must be exact.
		waitFor(() -> label.getText().toString().equals("已使用红包1个，已过期红包0个，点击查看")
				&& page(mine, RedFragment.class).contains("¥20.00"));
		// This negative check runs only after the wait, when the page has already loaded the 20.00
		// entry, so an empty page cannot pass it.
		assertFalse(page(mine, RedFragment.class).contains("¥10.00"));
		click(mine, R.id.used_layout);
		final FragmentActivity used = (FragmentActivity) follow(mine);
		waitFor(() -> page(used, UsedRedFragment.class).contains("¥10.00")
				&& page(used, OutRedFragment.class).contains("暂无记录"));
		assertTrue(texts(used.getWindow().getDecorView()).contains("我的红包\n已使用\n已过期\n"));

		((ViewPager) mine.findViewById(R.id.id_view_pager)).setCurrentItem(1);
		// Moving the pager to page 1 makes the same label count coupons instead of envelopes, one
		// of them used above.
		waitFor(() -> label.getText().toString().equals("已使用加息券1个，已过期加息券0个，点击查看"));
		click(mine, R.id.used_layout);
		final FragmentActivity usedCoupons = (FragmentActivity) follow(mine);
		waitFor(() -> page(usedCoupons, CouponFragment.class).contains("+1.5%\n加息券\n加息30天")
				&& page(usedCoupons, OutCouponFragment.class).contains("暂无记录"));
		assertTrue(texts(usedCoupons.getWindow().getDecorView()).contains("我的加息券"));
	}

	@Test
	public void anEnvelopeExpiresAfterItsLastDay() throws Exception {
		user("5000", "");
		// Day 30 after registration is still inside the validity period, so both envelopes are
		// listed as unused.
		server.setDayOffset(30);
		final RewardActivity last = open(RewardActivity.class, extras("status", 1));
		waitFor(() -> texts(last.findViewById(R.id.reward_listview)).contains("¥20.00\n红包\n投资时抵扣20.00元\n¥10.00"));

		// One day later both envelopes have expired. The server rejects the 10.00 envelope, and
		// the screen counts two expired and none used.
		server.setDayOffset(31);
		assertEquals("所选红包不可用", investWith("10.00", "1003", false).getMessage());
		final RewardActivity after = open(RewardActivity.class, extras("status", 1));
		waitFor(() -> ((TextView) after.findViewById(R.id.used_coupon_txt)).getText().toString()
				.equals("已使用红包0个，已过期红包2个，点击查看"));
		// With nothing left unused, the no_data view holds only the empty-reward text.
		assertTrue(texts(after.findViewById(R.id.no_data)).equals("暂无可用奖励\n"));
		click(after, R.id.used_layout);
		final FragmentActivity used = (FragmentActivity) follow(after);
		waitFor(() -> page(used, OutRedFragment.class).contains("¥20.00\n红包\n投资时抵扣20.00元\n¥10.00")
				&& page(used, UsedRedFragment.class).contains("暂无记录"));
		// Status 2 opens the used screen on coupons. The coupon expired on the same day as the
		// envelopes.
		final FragmentActivity coupons = open(UsedRewardActivity.class, extras("status", 2));
		waitFor(() -> page(coupons, OutCouponFragment.class).contains("+1.5%\n加息券\n加息30天"));
	}

	@Test
	public void usedAndExpiredOnTheOtherVersionsScreen() throws Exception {
		user("5000", "");
		// The returned message is not checked here; the test only needs the 10.00 envelope spent.
		investWith("10.00", "1002", false);
		final MyRedPackActivity a = open(MyRedPackActivity.class, null);
		// The list opens on used envelopes: the spent 10.00 shows and the unused 20.00 does not.
		waitFor(() -> texts(a.findViewById(R.id.redpack_listview)).contains("¥10.00"));
		assertFalse(texts(a.findViewById(R.id.redpack_listview)).contains("¥20.00"));
		// Nothing has expired yet, so the expired tab shows its empty text.
		click(a, R.id.expired_txt);
		waitFor(() -> texts(a.findViewById(R.id.no_data)).equals("暂无已过期红包\n"));
		click(a, R.id.right_txt);
		Activity rule = follow(a);
		assertTrue(rule instanceof RedPackRuleActivity);
		assertEquals("红包说明", ((TextView) rule.findViewById(R.id.title_txt)).getText().toString());
	}

	@Test
	public void investorsClaimTheMidAutumnEnvelope() throws Exception {
		user("10000", "");
		investWith("10.00", "1002", false);
		post("user/order/invest.do", "investAmount", "6100", "debtId", "1002", "tradePassword", "123456");
		final ZhongqiuActivity a = open(ZhongqiuActivity.class, null);
		click(a, R.id.zhongq_btn);
		waitFor(() -> a.findViewById(R.id.getred_layout).isShown());
		// 7.1 is expected after 7100 has been invested in total (1000 + 6100).
		assertEquals("恭喜您获得7.1元红包", ((TextView) a.findViewById(R.id.zq_red_txt)).getText().toString());
		click(a, R.id.zq_get_btn);
		final Activity reward = follow(a);
		// Tapping claim opens the reward list and also finishes this page. The list then holds the
		// 7.10 envelope.
		assertTrue(a.isFinishing());
		waitFor(() -> texts(reward.findViewById(R.id.reward_listview)).contains("¥7.10\n红包\n投资时抵扣7.10元"));
	}

	@Test
	public void thePurseShowsTheNewYearMoney() throws Exception {
		user("20000", "");
		final RecommendActivity home = open(RecommendActivity.class, null);
		click(home, R.id.red_share);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity empty = follow(home);
		// With no qualifying investment yet, the purse opens in its empty state: the use button
		// shows and no amount does.
		assertTrue(empty.findViewById(R.id.use_btn).isShown());
		assertFalse(empty.findViewById(R.id.reward_txt).isShown());

		investWith("10.00", "1002", false);
		post("user/order/invest.do", "investAmount", "14300", "debtId", "1002", "tradePassword", "123456");
		// After 15300 has been invested in total (1000 + 14300), this request has the server
		// provide the envelopes for YASUI_ACTIVITY. The purse then shows ￥15.
		post("activity/red_envelope/provide_invest_redenvelope", "activityCode", "YASUI_ACTIVITY");
		// The home tile is tapped again only once it is enabled again.
		waitFor(() -> home.findViewById(R.id.red_share).isEnabled());
		click(home, R.id.red_share);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity purse = follow(home);
		assertEquals("￥15", ((TextView) purse.findViewById(R.id.reward_txt)).getText().toString());
		click(purse, R.id.use_btn1);
		// use_btn1 closes the purse with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(purse).getResultCode());

		Bundle money = new Bundle();
		money.putString("money", "5");
		// PurseSucDialog is opened directly with a money extra. It shows the amount and then
		// finishes on its own, which the last wait checks.
		final Activity suc = open(PurseSucDialog.class, money);
		waitFor(() -> suc.findViewById(R.id.purse_money_txt).isShown());
		assertEquals("增加5元", ((TextView) suc.findViewById(R.id.purse_money_txt)).getText().toString());
		waitFor(() -> suc.isFinishing());

		Activity guide = open(PurseGuideDialog.class, null);
		click(guide, R.id.use_btn);
		// getIntExtra defaults to 0 here, so a missing index extra fails the check for 1.
		assertEquals(1, shadowOf(guide).getNextStartedActivity().getIntExtra("index", 0));
	}
}
