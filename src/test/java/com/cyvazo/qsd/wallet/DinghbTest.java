/*
 * Exercises the term-saving feature: choosing a term and rate, paying from the balance, the wallet
 * or a card, and reading the records and their details. Users and the trade password come from
 * WalletTest, and await gives the next screen of a given class. Some tests seed savings by posting
 * straight to the server and then move its day offset, so that records and maturity show without
 * going through the screens.
 */
package com.cyvazo.qsd.wallet;

import static com.cyvazo.qsd.wallet.WalletTest.PWD;
import static com.cyvazo.qsd.wallet.WalletTest.await;
import static com.cyvazo.qsd.wallet.WalletTest.page;
import static com.cyvazo.qsd.wallet.WalletTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.ui.dinghb.DinghbActivity;
import com.cyvazo.qsd.ui.dinghb.DinghbRecordActivity;
import com.cyvazo.qsd.ui.dinghb.DinghbRuleActivity;
import com.cyvazo.qsd.ui.dinghb.IntoActivity;
import com.cyvazo.qsd.ui.dinghb.IntoResActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.cyvazo.qsd.ui.view.PasswordView;
import com.cyvazo.qsd.ui.wallet.MesCodeActivity;
import com.eldatro.demo.R;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;

public class DinghbTest extends AppTest {

	@Test
	public void chooseTermAndSaveFromBalance() throws Exception {
		user("1000");
		Bundle count = new Bundle();
		// The page is opened with a count of 4 and is then expected to list four rates and four
		// terms.
		count.putInt("count", 4);
		final DinghbActivity home = open(DinghbActivity.class, count);
		waitFor(() -> text(home, R.id.rate_range_txt).equals("定制存入360天最高可享利率8.00%"));
		String rows = texts(home.findViewById(R.id.rate1_layout)) + texts(home.findViewById(R.id.day_layout));
		assertEquals("5.50%\n6.50%\n7.20%\n8.00%\n30天\n90天\n180天\n360天\n", rows);
		View slider = home.findViewById(R.id.range_slider_view);
		// A tap at one third of the slider's width is expected to pick the second term, 90 days,
		// whose rate is 6.50.
		float x = slider.getWidth() / 3f;
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		assertEquals("6.50", text(home, R.id.jrnhsy_txt));
		click(home, R.id.help_btn);
		assertTrue(shown(await(home, DinghbRuleActivity.class)).contains("定活宝说明"));

		click(home, R.id.into_btn);
		final Activity into = await(home, IntoActivity.class);
		// Maturity falls 90 days after today in UTC+8; getValue runs from 1 for Monday to 7 for
		// Sunday, so subtracting 1 indexes the seven weekday characters, and a Wednesday (3) takes
		// index 2.
		LocalDate end = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(90);
		assertEquals(end.format(DateTimeFormatter.ofPattern("MM-dd")) + "(星期" + "一二三四五六日".charAt(end.getDayOfWeek().getValue() - 1) + ")",
				text(into, R.id.pay_time));
		// Before a source is chosen, the limit reflects the wallet, which this user has not
		// funded.
		waitFor(() -> text(into, R.id.account_pay_limit).equals("本次日薪宝可支付0.00元"));
		type(into, R.id.money_edt, "500");
		// The expected earnings match 500 × 6.50% × 90 / 365 ≈ 8.013, shown as 8.01.
		assertEquals("8.01", text(into, R.id.yqsy_txt));
		click(into, R.id.ye_layout);
		assertEquals("本次余额可支付1000.00元", text(into, R.id.account_pay_limit));
		click(into, R.id.next_btn);
		Activity pwd = await(into, TradePwdActivity.class);
		assertTrue(shown(pwd).contains("使用余额支付500元"));
		keys(pwd, PWD);
		final Activity res = await(pwd, IntoResActivity.class);
		// The maturity line uses ISO form, unlike the MM-dd shown on the entry screen.
		waitFor(() -> text(res, R.id.time3_txt).equals(end.toString()));
		assertTrue(shown(res).contains("成功转入500元"));

		final DinghbActivity after = open(DinghbActivity.class, count);
		waitFor(() -> text(after, R.id.account_balance_txt).equals("500.00"));
		// A second entry screen, opened with term and rate extras, must see the balance less the
		// first saving: 1000 - 500 = 500.
		final Activity again = open(IntoActivity.class, extras("duration", "30", "rate", "5.50"));
		waitFor(() -> text(again, R.id.account_pay_limit).length() > 0);
		click(again, R.id.ye_layout);
		assertEquals("本次余额可支付500.00元", text(again, R.id.account_pay_limit));
	}

	@Test
	public void withoutACardTheSavingScreenStillLoads() throws Exception {
		// A customer with a trade password and no bank card; the screen must still load its limit.
		newCustomer(PWD, null);
		final Activity into = open(IntoActivity.class, extras("duration", "30", "rate", "5.50"));
		waitFor(() -> text(into, R.id.account_pay_limit).equals("本次日薪宝可支付0.00元"));
	}

	@Test
	public void saveByCardWithSmsCode() throws Exception {
		String phone = user("1000");
		final Activity into = open(IntoActivity.class, extras("duration", "30", "rate", "5.50"));
		waitFor(() -> text(into, R.id.account_pay_limit).length() > 0);
		type(into, R.id.money_edt, "300");
		click(into, R.id.cardcb_layout);
		assertEquals("银行卡最多可支付50000元", text(into, R.id.account_pay_limit));
		click(into, R.id.next_btn);
		final Activity code = await(into, MesCodeActivity.class);
		assertTrue(shown(code).contains("使用银行卡尾号(0000)支付300元"));
		// The countdown suffix shows that the code was requested, so the server has one to report.
		waitFor(() -> text(code, R.id.code_count_edt).endsWith("秒"));
		String sent = server.lastSmsCode(phone);
		// Changes only the first digit, to 0 if it was 9 and to 9 otherwise, so the code is sure
		// to be wrong: 123456 becomes 923456.
		type(code, R.id.code_edt, (sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
		click(code, R.id.sure_btn);
		assertEquals("短信验证码错误", message());
		type(code, R.id.code_edt, sent);
		click(code, R.id.sure_btn);
		// A card payment stays in processing rather than succeeding at once.
		assertTrue(shown(await(code, IntoResActivity.class)).contains("转入300元，正在处理中"));

		final DinghbActivity after = open(DinghbActivity.class, null);
		waitFor(() -> text(after, R.id.account_balance_txt).equals("300.00"));
	}

	@Test
	public void recordsShowSavingsAndMaturity() throws Exception {
		user("1000");
		// Three posts set up a 30-day saving of 200, a wallet transfer-in of 300 and a 90-day
		// saving of 100.
		post("fc/investStep1", "investAmount", "200", "tradePassword", PWD, "payOrderNo", "", "payType", "2", "duration", "30");
		post("wallet/transferIn/step1.do", "money", "300", "tradePassword", PWD, "payType", "2", "payOrderNo", "");
		post("fc/investStep1", "investAmount", "100", "tradePassword", PWD, "payOrderNo", "", "payType", "3", "duration", "90");
		// Thirty days later only the 30-day saving has matured, so 100 remains saved and interest
		// has been earned.
		server.setDayOffset(30);
		final DinghbActivity home = open(DinghbActivity.class, null);
		waitFor(() -> text(home, R.id.account_balance_txt).equals("100.00") && !text(home, R.id.earn_txt).equals("0.00"));
		String interest = text(home, R.id.earn_txt);

		DinghbRecordActivity records = open(DinghbRecordActivity.class, null);
		// The first tab holds both the balance-funded and the wallet-funded saving rows.
		String all = texts(page(records, 0, "转出到余额"));
		assertTrue(all, all.contains("余额转入\n") && all.contains("+200.00") && all.contains("日薪宝转入") && all.contains("+100.00"));
		String in = texts(page(records, 1, "日薪宝转入"));
		assertFalse(in.contains("转出"));
		String out = texts(page(records, 2, "转出到余额"));
		assertFalse(out.contains("转入"));
		// The matured row shows principal plus the interest displayed; an interest of 0.89 gives
		// -200.89.
		assertTrue(texts(page(records, 3, "转出到余额")).contains("-" + (200 + Double.parseDouble(interest))));

		((ListView) page(records, 1, "日薪宝转入").findViewById(R.id.notice_listview)).getChildAt(0).performClick();
		Activity heldScreen = await(records, IntoResActivity.class);
		String held = shown(heldScreen);
		assertTrue(held, held.contains("转入详情") && held.contains("成功") && !held.contains("失败"));
		// Pending requests are finished before the two times are compared, so both have been
		// filled in.
		endRequests();
		assertEquals(text(heldScreen, R.id.into_time), text(heldScreen, R.id.time4_txt));
		((ListView) page(records, 2, "转出到余额").findViewById(R.id.notice_listview)).getChildAt(0).performClick();
		String detail = shown(await(records, IntoResActivity.class));
		assertTrue(detail, detail.contains("转出详情") && detail.contains("成功转出200.00元至余额"));
	}

	@Test
	public void aFailedNextPageKeepsTheRowsAndComesAgain() throws Exception {
		user("2000");
		// Sixteen savings overflow the first page, which is expected to hold 15 rows.
		for (int i = 0; i < 16; i++) {
			post("fc/investStep1", "investAmount", "100", "tradePassword", PWD, "payOrderNo", "", "payType", "2", "duration", "30");
		}
		View in = page(open(DinghbRecordActivity.class, null), 1, "余额转入");
		final ListView list = (ListView) in.findViewById(R.id.notice_listview);
		waitFor(() -> list.getAdapter().getCount() == 15);
		String running = System.getProperty("qsd.server");
		// Binding port 0 takes a free port, and closing it leaves a port that refuses connections,
		// so the next page request fails.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("qsd.server", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		loadMore(in);
		endRequests();
		// The real server address is restored before the retry, or the second load would fail too.
		System.setProperty("qsd.server", running);
		// A failed load must leave the list visible.
		assertEquals(View.VISIBLE, list.getVisibility());
		loadMore(in);
		waitFor(() -> list.getAdapter().getCount() == 16);
	}

	@Test
	public void amountRulesAndWrongTradePassword() throws Exception {
		user("1000");
		final Activity into = open(IntoActivity.class, extras("duration", "30", "rate", "5.50"));
		waitFor(() -> text(into, R.id.account_pay_limit).length() > 0);
		// 50 is under the minimum amount.
		type(into, R.id.money_edt, "50");
		click(into, R.id.next_btn);
		assertEquals("转入金额必须大于100元！", message());
		// The default source is the wallet, which holds nothing.
		type(into, R.id.money_edt, "200");
		click(into, R.id.next_btn);
		assertEquals("日薪宝余额不足！", message());
		click(into, R.id.ye_layout);
		// This is more than the 1000 balance.
		type(into, R.id.money_edt, "2000");
		click(into, R.id.next_btn);
		assertEquals("余额不足！", message());
		click(into, R.id.cardcb_layout);
		// This is over the 50000 limit for card payment.
		type(into, R.id.money_edt, "60000");
		click(into, R.id.next_btn);
		assertEquals("银行卡支付不得高于50000元！", message());

		click(into, R.id.ye_layout);
		type(into, R.id.money_edt, "200");
		click(into, R.id.next_btn);
		Activity pwd = await(into, TradePwdActivity.class);
		keys(pwd, "654321");
		assertEquals("交易密码不正确", message());
		// After a wrong password the entered digits are cleared for another try.
		assertEquals("", ((PasswordView) pwd.findViewById(R.id.pwd_view)).getStrPassword());
		final DinghbActivity home = open(DinghbActivity.class, null);
		waitFor(() -> text(home, R.id.rate_range_txt).length() > 0);
		// The failed payment saved nothing, so the balance stays at 0.00.
		assertEquals("0.00", text(home, R.id.account_balance_txt));
	}
}
