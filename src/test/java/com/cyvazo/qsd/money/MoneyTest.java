/*
 * Covers card binding, recharge, withdrawal, the account figures, the money records and the
 * investment list through the screens, with customers prepared by direct posts to the in-process
 * server. Screens are started through intents, so last() empties the application's queue of
 * started activities before a click, and go then waits for the click's own intent and opens it.
 * message() and started() also read that queue, which is why tests drain it with last() before the
 * tap whose message they check. Several screens load their figures in the background, so checks
 * poll with waitFor instead of reading once.
 */
package com.cyvazo.qsd.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.ui.customer.CustomerServiceDialog;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.MineActivity;
import com.cyvazo.qsd.ui.main.UserActivity;
import com.cyvazo.qsd.ui.main.WealthActivity;
import com.cyvazo.qsd.ui.my.BankLimitActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.MoneyDetailActivity;
import com.cyvazo.qsd.ui.my.MoneyRecordActivity;
import com.cyvazo.qsd.ui.my.MyInvestActivity;
import com.cyvazo.qsd.ui.my.RecordActivity;
import com.cyvazo.qsd.ui.my.WithdrawActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.eldatro.demo.R;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Bank card, recharge, withdraw, the account overview, the money records and my investments. */
public class MoneyTest extends AppTest {
	/**
	 * The trade password given to every customer that these tests make, and typed or tapped on the
	 * keypad wherever one is asked for.
	 */
	static final String PWD = "135790";

	/**
	 * Invests through the same request the screens send, with no coupon or red envelope; the
	 * answer's data is the order number, which later shows up on the detail screen and in the
	 * contract.
	 */
	static String invest(String debtId, String amount) {
		return post("user/order/invest.do", "investAmount", amount, "debtId", debtId, "redEnvelopeId", "",
				"tradePassword", PWD, "interestCouponId", "").getData();
	}

	/** The last screen started since the last call (all are taken). */
	static Intent last() {
		// Every queued intent is taken, so waits that follow see only screens started after this
		// call.
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** Clicks a view and opens the screen it leads to once the screen is started. */
	static Activity go(Activity from, int id) throws Exception {
		// Draining first keeps a screen started earlier from satisfying the wait below.
		last();
		click(from, id);
		waitFor(() -> next() != null);
		return follow(from);
	}

	/** The "mine" tab once its account figures have loaded. */
	static Activity mine() throws Exception {
		final Activity mine = open(MineActivity.class, null);
		// The label check means the tab's account figures have arrived from the server.
		waitFor(() -> ((TextView) mine.findViewById(R.id.withdrawFrozen_txt)).getText().toString().startsWith("累计收益"));
		return mine;
	}

	/** Waits until the "mine" tab shows this balance (it shows the figures it kept from its last visit first). */
	static void balanceIs(final String balance) throws Exception {
		// A fresh tab is opened on each call and polled, because the tab first shows the figures
		// it kept from its last visit.
		final Activity mine = open(MineActivity.class, null);
		waitFor(() -> ((TextView) mine.findViewById(R.id.account_interest_txt)).getText().toString().equals(balance));
	}

	@Test
	public void bindCard() throws Exception {
		final String phone = newUser();
		final Activity add = open(AddBankActivity.class, null);
		type(add, R.id.username_edt, "张三");
		type(add, R.id.idcard_edt, "110101199001011234");
		type(add, R.id.bank_cardno_edt, "6222021234567890123");
		type(add, R.id.phone_edt, phone);
		// The first tap looks up the card; the button becomes usable again once the lookup is
		// back, and only the second tap sends the SMS and starts the countdown.
		click(add, R.id.get_code_btn);
		waitFor(() -> add.findViewById(R.id.get_code_btn).isEnabled());
		click(add, R.id.get_code_btn);
		waitFor(() -> ((TextView) add.findViewById(R.id.get_code_btn)).getText().toString().startsWith("重新发送("));
		// While the code is still unconfirmed, the bank-card page of the user screen reports the
		// binding as in progress.
		assertTrue(shown(go(open(UserActivity.class, null), R.id.mybank_btn)).contains("银行卡正在绑定中"));

		type(add, R.id.code_edt, server.lastSmsCode(phone));
		// Draining here makes the intent read after finishing the one from this tap.
		last();
		click(add, R.id.add_btn);
		waitFor(() -> add.isFinishing());
		Intent tab = last();
		assertEquals(MainTab.class.getName(), tab.getComponent().getClassName());
		// Binding returns to the main tab at index 3.
		assertEquals(3, tab.getIntExtra("index", 0));
		String card = shown(go(open(UserActivity.class, null), R.id.mybank_btn));
		// The 19-digit card number is masked as its first 4 digits, 11 asterisks and its last 4
		// digits (4 + 11 + 4 = 19).
		assertTrue(card, card.contains("中国工商银行\n6222***********0123\n"));

		final Activity limits = open(BankLimitActivity.class, null);
		waitFor(() -> shown(limits).contains("中国银行"));
		// The limits list is loaded from the server; the wait is for a bank to appear before a
		// whole row is matched.
		assertTrue(shown(limits).contains("中国工商银行\n借记卡\n50000元\n100000元\n"));
	}

	@Test
	public void cardNumberRules() throws Exception {
		final String phone = newUser();
		final Activity add = open(AddBankActivity.class, null);
		type(add, R.id.username_edt, "张三");
		type(add, R.id.idcard_edt, "110101199001011234");
		type(add, R.id.phone_edt, phone);
		last();
		click(add, R.id.get_code_btn);
		assertEquals("银行卡号不能为空~", message());

		// A number too short to be a card: the first tap reports that the card lookup is still
		// running, and once the button is usable again the format is refused.
		type(add, R.id.bank_cardno_edt, "6222 02");
		click(add, R.id.get_code_btn);
		assertEquals("获取银行卡信息中，请稍候", message());
		waitFor(() -> add.findViewById(R.id.get_code_btn).isEnabled());
		click(add, R.id.get_code_btn);
		assertEquals("银行卡号格式不正确", message());
	}

	@Test
	public void recharge() throws Exception {
		// A customer with a bound card (cardEnd "0") and no recharge, so the balance starts at
		// zero.
		final String phone = newCustomer(PWD, "0", "", "0");
		final Activity charge = go(mine(), R.id.chart_btn);
		waitFor(() -> ((TextView) charge.findViewById(R.id.card_txt)).getText().toString().contains("尾号"));
		assertTrue(shown(charge).contains("单笔限额50000元，每日限额100000元"));
		type(charge, R.id.charge_money_edt, "1000");
		type(charge, R.id.tradepwd_edt, PWD);
		click(charge, R.id.get_code_btn);
		// The code is typed only after the countdown starts, which means the SMS request was sent.
		waitFor(() -> ((TextView) charge.findViewById(R.id.get_code_btn)).getText().toString().endsWith("秒"));
		type(charge, R.id.code_edt, server.lastSmsCode(phone));
		click(charge, R.id.next_btn);
		waitFor(() -> charge.isFinishing());
		// The charge screen finishes and leaves the records screen, which lists this recharge as
		// in progress, and the balance becomes 1000.00.
		assertTrue(shown(follow(charge)).contains("充值\n充值中"));
		balanceIs("1000.00");
	}

	@Test
	public void rechargeRules() throws Exception {
		final String phone = newCustomer(PWD, "0", "", "0");
		final Activity charge = open(ChargeActivity.class, null);
		waitFor(() -> ((TextView) charge.findViewById(R.id.card_txt)).getText().toString().contains("尾号"));
		last();
		// 1 is below the 2-unit minimum, and 60000 is above the 50000 single-payment limit shown
		// for the card.
		type(charge, R.id.charge_money_edt, "1");
		click(charge, R.id.get_code_btn);
		assertEquals("单笔充值最低2元起", message());
		type(charge, R.id.charge_money_edt, "60000");
		click(charge, R.id.get_code_btn);
		assertEquals("尊敬的用户您好，您的银行卡单次最大可充值金额50000元，请重新输入金额", message());

		type(charge, R.id.charge_money_edt, "100");
		type(charge, R.id.tradepwd_edt, "000000");
		click(charge, R.id.get_code_btn);
		assertEquals("交易密码不正确", message());
		type(charge, R.id.tradepwd_edt, PWD);
		click(charge, R.id.get_code_btn);
		waitFor(() -> ((TextView) charge.findViewById(R.id.get_code_btn)).getText().toString().endsWith("秒"));
		// A code certain to differ from the one sent.
		type(charge, R.id.code_edt, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
		click(charge, R.id.next_btn);
		assertEquals("短信验证码错误", message());
		// A wrong code keeps the charge screen open for another try.
		assertFalse(charge.isFinishing());
	}

	@Test
	public void withdraw() throws Exception {
		// A customer recharged with 1000, so the withdraw screen offers at most 1000.00.
		newCustomer(PWD, "1000", "", "0");
		final Activity wd = go(mine(), R.id.tixian_btn);
		waitFor(() -> shown(wd).contains("每笔提现收取手续费2元"));
		assertTrue(shown(wd).contains("最多可提现1000.00元"));
		type(wd, R.id.withdraw_money_edt, "300");
		final Activity pwd = go(wd, R.id.next_btn);
		// Taps the six digits on the keypad; the screen submits once the sixth digit is entered.
		keys(pwd, PWD);
		waitFor(() -> pwd.isFinishing());
		assertTrue(shown(follow(pwd)).contains("提现\n提现中"));
		// The balance expected is 1000 − 300 = 700.00; the 2-unit fee the screen shows is not
		// subtracted from this figure.
		balanceIs("700.00");
	}

	@Test
	public void withdrawRules() throws Exception {
		newCustomer(PWD, "1000", "", "0");
		Bundle extras = new Bundle();
		extras.putString("money", "1000.00");
		final Activity wd = open(WithdrawActivity.class, extras);
		// An amount above the "money" extra is replaced by that maximum, 1000.00.
		type(wd, R.id.withdraw_money_edt, "5000");
		assertEquals("1000.00", ((TextView) wd.findViewById(R.id.withdraw_money_edt)).getText().toString());
		type(wd, R.id.withdraw_money_edt, "0");
		last();
		click(wd, R.id.next_btn);
		assertEquals("提现金额必须大于1元！", message());

		type(wd, R.id.withdraw_money_edt, "300");
		final Activity pwd = go(wd, R.id.next_btn);
		keys(pwd, "000000");
		assertEquals("交易密码不正确", message());
		// A wrong trade password clears the digits entered, so the first box is empty again.
		assertEquals("", ((TextView) pwd.findViewById(R.id.tv_pass1)).getText().toString());

		// The password screen is opened directly with an amount one cent above the 1000.00
		// balance, and the server refuses it; the balance stays unchanged.
		Bundle over = new Bundle();
		over.putInt("result", 6);
		over.putBoolean("isPwd", true);
		over.putString("outMoney", "1000.01");
		final Activity pwd2 = open(TradePwdActivity.class, over);
		keys(pwd2, PWD);
		assertEquals("可提现余额不足", message());
		balanceIs("1000.00");
	}

	@Test
	public void noCardBound() throws Exception {
		// A null balance makes a customer with a trade password but no bound card.
		newCustomer(PWD, null);
		Activity focus = go(mine(), R.id.chart_btn);
		assertTrue(shown(focus).contains("请完成实名认证绑定银行卡后再充值"));
		focus = go(mine(), R.id.tixian_btn);
		assertTrue(shown(focus).contains("请完成实名认证绑定银行卡后再提现"));
		// The dialog's confirm button leads to the bind-card screen.
		assertEquals(AddBankActivity.class, go(focus, R.id.sure_btn).getClass());

		Activity charge = open(ChargeActivity.class, null);
		type(charge, R.id.charge_money_edt, "100");
		type(charge, R.id.tradepwd_edt, PWD);
		last();
		click(charge, R.id.get_code_btn);
		// Opened directly, the charge screen refuses to send a code when no card is bound.
		assertEquals("请先绑定银行卡", message());
	}

	@Test
	public void overview() throws Exception {
		// 5000 recharged, then 100 withdrawn and 1000 invested below: available 5000 − 100 − 1000
		// = 3900.00, and total 3900 + 1006.35 invested + 100 frozen = 5006.35.
		newCustomer(PWD, "5000", "", "0");
		post("user/account/withdraw.do", "money", "100", "password", PWD);
		invest("1002", "1000");
		Activity mine = mine();
		assertTrue(shown(mine).contains("总资产（元）\n5006.35\n可用余额\n3900.00\n"));
		final Activity wealth = open(WealthActivity.class, null);
		waitFor(() -> shown(wealth).contains("5006.35"));
		assertTrue(shown(wealth).contains("总资产（元）\n5006.35\n可用余额\n3900.00\n"));
		final Activity user = open(UserActivity.class, null);
		waitFor(() -> shown(user).contains("5006.35"));
		assertTrue(shown(user).contains("总资产(元)\n5006.35\n可用余额(元)\n3900.00\n"));

		final Activity money = go(mine, R.id.money_layout);
		assertTrue(shown(money).contains("投资中\n1006.35\n"));
		assertTrue(shown(money).contains("提现冻结\n100.00\n"));
		// The tap is repeated until the started screen carries a count of 4, because the figures
		// behind that row arrive in the background.
		waitFor(() -> {
			last();
			click(money, R.id.dinghb_dsbj_layout);
			return last().getIntExtra("count", 0) == 4;
		});

		Activity service = go(mine, R.id.call_layout);
		assertEquals(CustomerServiceDialog.class, service.getClass());
		Activity call = go(service, R.id.phone_txt);
		assertTrue(shown(call).contains("400-000-0000"));
		last();
		click(call, R.id.sure_btn);
		// Confirming in the call dialog starts an intent whose data is the tel: URI of the service
		// number.
		assertEquals("tel:400-000-0000", last().getData().toString());
	}

	@Test
	public void moneyRecords() throws Exception {
		newCustomer(PWD, "5000", "", "0");
		post("user/account/withdraw.do", "money", "100", "password", PWD);
		invest("1002", "1000");
		final Activity rec = open(MoneyRecordActivity.class, null);
		waitFor(() -> shown(rec).contains("元"));
		// Records are listed newest first; [-0-9 :]+ matches each time stamp and (?s) lets .* span
		// lines.
		assertTrue(shown(rec).matches("(?s).*投资\n[-0-9 :]+\n-1000.00元\n提现\n[-0-9 :]+\n-100.00元\n充值\n[-0-9 :]+\n5000.00元\n"));
		// The recharge filter hides the other kinds of record, and the withdraw filter shows the
		// withdrawal still in progress.
		click(rec, R.id.charge_txt);
		waitFor(() -> !shown(rec).contains("投资"));
		assertTrue(shown(rec).matches("(?s).*充值\n[-0-9 :]+\n5000.00元\n成功\n"));
		click(rec, R.id.withdraw_txt);
		waitFor(() -> shown(rec).contains("处理中"));
		assertTrue(shown(rec).matches("(?s).*提现\n[-0-9 :]+\n100.00元\n处理中\n"));

		Bundle status = new Bundle();
		status.putInt("status", 2);
		// The detail screen opened with status 2 lists the recharge as successful.
		final Activity detail = open(MoneyDetailActivity.class, status);
		waitFor(() -> shown(detail).contains("成功"));
		assertTrue(shown(detail).matches("(?s).*充值记录.*充值\n[-0-9 :]+\n5000.00元\n成功\n"));

		Bundle withdraw = new Bundle();
		withdraw.putBoolean("withdraw", true);
		final Activity pages = open(RecordActivity.class, withdraw);
		waitFor(() -> shown(pages).contains("处理中") && shown(pages).contains("成功"));
	}

	@Test
	public void leavingTheRecordsBeforeTheyArriveIsQuiet() throws Exception {
		// Builds the records screen, lets its requests start, then destroys it before they answer;
		// endRequests runs the late callbacks, and the test passes as long as nothing throws.
		ActivityController<RecordActivity> pages = Robolectric.buildActivity(RecordActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		pages.pause().stop().destroy();
		endRequests();
	}

	@Test
	public void myInvestments() throws Exception {
		// Two orders, in debt 1002 and debt 1003; the 1003 order of 2000 is the one whose detail
		// is checked below.
		newCustomer(PWD, "5000", "", "0");
		invest("1002", "1000");
		String order = invest("1003", "2000");
		final Activity my = open(MyInvestActivity.class, null);
		waitFor(() -> shown(my).contains("季薪宝0901期"));
		// Each tap on the repayment-time header reverses the order, so the two products swap
		// places.
		click(my, R.id.repay_time_layout);
		waitFor(() -> shown(my).indexOf("季薪宝") < shown(my).indexOf("月薪宝"));
		click(my, R.id.repay_time_layout);
		waitFor(() -> shown(my).indexOf("月薪宝") < shown(my).indexOf("季薪宝"));

		// With the server's day moved 30 days ahead, the in-progress and completed tabs split the
		// two orders; the shared @After puts the day back afterwards.
		server.setDayOffset(30);
		final Activity all = go(my, R.id.right_txt);
		waitFor(() -> shown(all).contains("季薪宝0901期"));
		assertFalse(shown(all).contains("月薪宝"));
		click(all, R.id.invest_completed_txt);
		waitFor(() -> shown(all).contains("月薪宝1708期") && !shown(all).contains("季薪宝"));
		click(all, R.id.invest_ing_txt);
		waitFor(() -> shown(all).contains("季薪宝0901期") && !shown(all).contains("月薪宝"));
		ListView list = (ListView) all.findViewById(R.id.invest_listview);
		// Draining first lets follow pick up the detail screen started by the row tap.
		last();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("季薪宝")) {
				list.getChildAt(i).performClick();
			}
		}
		final Activity detail = follow(all);
		waitFor(() -> shown(detail).contains(order));
		assertTrue(shown(detail).contains("投资金额\n2000元\n"));
		ListView plan = (ListView) detail.findViewById(R.id.invest_buy_listview);
		// The repayment plan has two rows, the second starting with repayment of principal and
		// interest at maturity.
		assertEquals(2, plan.getCount());
		assertTrue(texts(plan.getAdapter().getView(1, null, plan)).startsWith("到期还本付息"));
		Activity contract = go(detail, R.id.pact1_layout);
		// The contract HTML carries the order number and the amount formatted to two decimals.
		String html = shadowOf((WebView) contract.findViewById(R.id.content_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("协议编号：" + order) && html.contains("出借金额：2000.00元"));
	}
}
