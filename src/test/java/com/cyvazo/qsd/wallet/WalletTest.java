/*
 * Checks the wallet: its home screen with seven-day rates, moving money in by card and balance,
 * moving it out to the balance, its records, and the rejection of bad passwords, SMS codes and
 * amounts. Helpers user, walletBalance, await and page and the PWD constant are shared with
 * DinghbTest. Setup often uses post with the same request a screen sends, so a test starts from a
 * funded wallet and checks only its own screen. Flows await each next screen by class before
 * touching it. Balances are read either on a reopened screen or from the server through
 * walletBalance.
 */
package com.cyvazo.qsd.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.WalletInfo;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.dinghb.DinghbActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.cyvazo.qsd.ui.view.PasswordView;
import com.cyvazo.qsd.ui.wallet.IntoActivity;
import com.cyvazo.qsd.ui.wallet.MesCodeActivity;
import com.cyvazo.qsd.ui.wallet.OutActivity;
import com.cyvazo.qsd.ui.wallet.WalletActivity;
import com.cyvazo.qsd.ui.wallet.WalletMainActivity;
import com.cyvazo.qsd.ui.wallet.WalletRecordActivity;
import com.cyvazo.qsd.ui.wallet.WalletResActivity;
import com.cyvazo.qsd.ui.wallet.WalletRuleActivity;
import com.eldatro.demo.R;
import com.github.mikephil.charting.charts.LineChart;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WalletTest extends AppTest {
	/**
	 * Set as each new user's trade password. Tests key in a different six digits to get a
	 * rejection.
	 */
	static final String PWD = "123456";

	/**
	 * A new user made with the requests the app's screens send (register, trade password PWD, a bound card, a
	 * recharge of the given balance), logged in as BaseActivity keeps it, with the permissions that SDK 22 grants
	 * at install. Returns the phone number.
	 */
	static String user(String balance) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE);
		return newCustomer(PWD, balance);
	}

	static String walletBalance() {
		// Reads the balance from the server, so it does not depend on any screen having refreshed.
		return post("wallet/info.do", WalletInfo.class).getData().getBalance();
	}

	/** Waits until the app starts a screen of that class, and opens it. */
	static Activity await(Activity from, Class<?> cls) throws Exception {
		// Returns only once the next started intent names cls; follow then opens that screen.
		waitFor(() -> next() != null && next().getComponent().getClassName().equals(cls.getName()));
		return follow(from);
	}

	/** Shows page i of a record screen and waits until it holds the text. */
	static View page(FragmentActivity a, int i, String expected) throws Exception {
		((ViewPager) a.findViewById(R.id.id_view_pager)).setCurrentItem(i, false);
		// FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
		// this finds page i once the pager has created it. setCurrentItem with false skips the
		// scroll animation.
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":" + i) != null);
		final Fragment f = a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_view_pager + ":" + i);
		// Waiting for the expected text means the page's data has loaded, not just its view.
		waitFor(() -> texts(f.getView()).contains(expected));
		return f.getView();
	}

	@Test
	public void homeShowsBalanceSevenDayRatesAndLeadsOn() throws Exception {
		user("1000");
		post("wallet/transferIn/step1.do", "money", "400", "tradePassword", PWD, "payType", "2", "payOrderNo", "");
		final WalletMainActivity main = open(WalletMainActivity.class, null);
		waitFor(() -> text(main, R.id.account_balance_txt).equals("400.00")
				&& main.findViewById(R.id.chart1).getVisibility() == View.VISIBLE);
		LineChart chart = (LineChart) main.findViewById(R.id.chart1);
		// All seven x values are visible: the highest visible index, 6, is the last of 0 to 6.
		assertEquals(7, chart.getData().getXValCount());
		assertEquals(6, chart.getHighestVisibleXIndex());
		String rate = text(main, R.id.jrnhsy_txt);
		// Today's rate has one digit, a point and four decimals. It is kept to look up later in
		// the rate list.
		assertTrue(rate, rate.matches("\\d\\.\\d{4}"));
		assertEquals("暂无收益", text(main, R.id.yesday_earn_txt));

		click(main, R.id.rate_layout);
		final Activity rates = follow(main);
		waitFor(() -> !text(rates, R.id.rate_txt1).equals("0.00%"));
		ListView list = (ListView) rates.findViewById(R.id.wallet_rate_listview);
		// The rate list holds 30 data rows once headers and footers are subtracted.
		assertEquals(30, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(shown(rates).contains(rate + "%"));
		click(main, R.id.help_btn);
		assertTrue(shown(await(main, WalletRuleActivity.class)).contains("日薪宝说明"));
		click(main, R.id.dinghb_btn);
		assertTrue(next().getComponent().getClassName().equals(DinghbActivity.class.getName()));

		final WalletActivity old = open(WalletActivity.class, null);
		waitFor(() -> text(old, R.id.account_balance_txt).equals("400.00") && text(old, R.id.jrnhsy_txt).contains("+"));
		// The older WalletActivity shows the same kind of rate followed by +0.50.
		assertTrue(text(old, R.id.jrnhsy_txt).matches("\\d\\.\\d+\\+0\\.50"));
	}

	@Test
	public void transferInByCardAndBalance() throws Exception {
		String phone = user("1000");
		WalletMainActivity main = open(WalletMainActivity.class, null);
		click(main, R.id.into_btn);
		final Activity into = await(main, IntoActivity.class);
		waitFor(() -> text(into, R.id.account_pay_limit).contains("本次余额可支付1000.00元，银行卡最多可支付50000元"));
		type(into, R.id.money_edt, "1300");
		click(into, R.id.next_btn);
		final Activity code = await(into, MesCodeActivity.class);
		// 1300 against a 1000 balance splits: the whole balance pays 1000 and the card the other
		// 300, which needs an SMS code.
		assertTrue(shown(code).contains("使用银行卡尾号(0000)支付300元 +余额支付1000元"));
		waitFor(() -> text(code, R.id.code_count_edt).endsWith("秒"));
		type(code, R.id.code_edt, server.lastSmsCode(phone));
		click(code, R.id.sure_btn);
		assertTrue(shown(await(code, WalletResActivity.class)).contains("转入1300元，正在处理中"));

		final WalletMainActivity after = open(WalletMainActivity.class, null);
		waitFor(() -> text(after, R.id.account_balance_txt).equals("1300.00"));
		final Activity again = open(IntoActivity.class, null);
		// The whole balance went into the wallet, so 0.00 is left to pay with.
		waitFor(() -> text(again, R.id.account_pay_limit).contains("本次余额可支付0.00元"));
	}

	@Test
	public void transferOutToBalance() throws Exception {
		user("1000");
		post("wallet/transferIn/step1.do", "money", "600", "tradePassword", PWD, "payType", "2", "payOrderNo", "");
		final WalletMainActivity main = open(WalletMainActivity.class, null);
		waitFor(() -> text(main, R.id.account_balance_txt).equals("600.00"));
		click(main, R.id.out_btn);
		final Activity out = await(main, OutActivity.class);
		// The hint states the most that can move out, which is the 600 in the wallet.
		waitFor(() -> "本次最多可转出600.00元".equals(String.valueOf(((TextView) out.findViewById(R.id.out_edt)).getHint())));
		type(out, R.id.out_edt, "200");
		click(out, R.id.next_btn);
		Activity pwd = await(out, TradePwdActivity.class);
		keys(pwd, PWD);
		assertTrue(shown(await(pwd, WalletResActivity.class)).contains("成功转出200元至余额账户"));

		final WalletMainActivity after = open(WalletMainActivity.class, null);
		// Moving 200 out leaves 400 in the wallet and raises the balance from 400 to 600.
		waitFor(() -> text(after, R.id.account_balance_txt).equals("400.00"));
		final Activity into = open(IntoActivity.class, null);
		waitFor(() -> text(into, R.id.account_pay_limit).contains("本次余额可支付600.00元"));
	}

	@Test
	public void withoutACardTheTransferOutScreenStillLoads() throws Exception {
		newCustomer(PWD, null);
		final Activity out = open(OutActivity.class, null);
		waitFor(() -> "本次最多可转出0.00元".equals(String.valueOf(((TextView) out.findViewById(R.id.out_edt)).getHint())));
	}

	@Test
	public void recordsShowTransfersAndEarnings() throws Exception {
		user("1000");
		post("wallet/transferIn/step1.do", "money", "600", "tradePassword", PWD, "payType", "2", "payOrderNo", "");
		post("wallet/transferOut", "transferOutAmount", "100", "walletChannel", "1", "tradePassword", PWD);
		// After two days the wallet has earnings, so the earnings page has rows.
		server.setDayOffset(2);
		WalletRecordActivity records = open(WalletRecordActivity.class, null);
		// Pages 0 to 3 hold all records, transfers in, transfers out and earnings. Each page is
		// also checked for entries it must not hold.
		String all = texts(page(records, 0, "收益"));
		assertTrue(all, all.contains("余额转入") && all.contains("+600.00") && all.contains("转出到余额") && all.contains("-100.00"));
		String in = texts(page(records, 1, "+600.00"));
		assertFalse(in.contains("-100.00") || in.contains("收益"));
		String out = texts(page(records, 2, "-100.00"));
		assertFalse(out.contains("+600.00"));
		String earned = texts(page(records, 3, "收益"));
		assertFalse(earned.contains("转出") || earned.contains("余额转入"));

		ListView list = (ListView) page(records, 1, "+600.00").findViewById(R.id.notice_listview);
		list.getChildAt(0).performClick();
		String detail = shown(await(records, WalletResActivity.class));
		assertTrue(detail, detail.contains("转入详情") && detail.contains("余额转入") && detail.contains("+600.00"));
	}

	@Test
	public void wrongTradePasswordOrSmsCodeMovesNoMoney() throws Exception {
		String phone = user("1000");
		final Activity into = open(IntoActivity.class, null);
		waitFor(() -> text(into, R.id.account_pay_limit).length() > 0);
		type(into, R.id.money_edt, "300");
		click(into, R.id.next_btn);
		Activity pwd = await(into, TradePwdActivity.class);
		assertTrue(shown(pwd).contains("使用余额支付300元"));
		keys(pwd, "654321");
		assertEquals("交易密码不正确", message());
		assertEquals("", ((PasswordView) pwd.findViewById(R.id.pwd_view)).getStrPassword());
		// A rejected password moves no money; the same screen then accepts the right one.
		assertEquals("0.00", walletBalance());
		keys(pwd, PWD);
		assertTrue(shown(await(pwd, WalletResActivity.class)).contains("成功转入300元"));

		final Activity into2 = open(IntoActivity.class, null);
		// 1000 - 300 = 700 of the balance is left.
		waitFor(() -> text(into2, R.id.account_pay_limit).contains("本次余额可支付700.00元"));
		type(into2, R.id.money_edt, "800");
		click(into2, R.id.next_btn);
		final Activity code = await(into2, MesCodeActivity.class);
		waitFor(() -> text(code, R.id.code_count_edt).endsWith("秒"));
		String sent = server.lastSmsCode(phone);
		// One digit short gives the app's format message without the server. A full-length wrong
		// code then gets the server's rejection and clears the field.
		type(code, R.id.code_edt, sent.substring(1));
		click(code, R.id.sure_btn);
		assertEquals("请输入正确的短信验证码~", message());
		type(code, R.id.code_edt, (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
		click(code, R.id.sure_btn);
		assertEquals("短信验证码错误", message());
		assertEquals("", text(code, R.id.code_edt));
		assertEquals("300.00", walletBalance());
		type(code, R.id.code_edt, sent);
		click(code, R.id.sure_btn);
		assertTrue(shown(await(code, WalletResActivity.class)).contains("转入800元，正在处理中"));
		// 800 is paid as 700 from the balance and 100 by card, and once the code is accepted the
		// wallet goes from 300 to 1100.
		assertEquals("1100.00", walletBalance());
	}

	@Test
	public void amountRules() throws Exception {
		user("1000");
		final Activity into = open(IntoActivity.class, null);
		waitFor(() -> text(into, R.id.account_pay_limit).length() > 0);
		type(into, R.id.money_edt, "0.5");
		click(into, R.id.next_btn);
		assertEquals("1元起投", message());
		type(into, R.id.money_edt, "60000");
		click(into, R.id.next_btn);
		assertEquals("银行卡支付不得高于50000元！", message());
		type(into, R.id.money_edt, "1001");
		click(into, R.id.next_btn);
		// 1001 exceeds the 1000 balance by 1.00. Instead of an error, a FocusActivity starts with
		// dialogType 14 and content asking for a 1.00 card recharge.
		Intent focus = next();
		assertEquals(FocusActivity.class.getName(), focus.getComponent().getClassName());
		assertEquals(14, focus.getIntExtra("dialogType", 0));
		assertTrue(focus.getStringExtra("content").contains("还需银行卡充值<font color='#ee2f13'>1.00</font>元"));

		final Activity out = open(OutActivity.class, null);
		waitFor(() -> "本次最多可转出0.00元".equals(String.valueOf(((TextView) out.findViewById(R.id.out_edt)).getHint())));
		// With an empty wallet, 0 is below the minimum and 5 is more than the wallet holds.
		type(out, R.id.out_edt, "0");
		click(out, R.id.next_btn);
		assertEquals("转出金额必须大于1元！", message());
		type(out, R.id.out_edt, "5");
		click(out, R.id.next_btn);
		assertEquals("余额不足！", message());
		// Switching to the card shows the card ending 0000 and its own arrival note.
		click(out, R.id.cardcb_layout);
		waitFor(() -> shown(out).contains("尾号0000储蓄卡") && shown(out).contains("转出到银行卡同样T+1个工作日到账"));
	}
}
