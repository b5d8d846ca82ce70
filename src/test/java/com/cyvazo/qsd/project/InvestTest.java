/*
 * Walks a user through investing in a project screen by screen, from opening a project to the
 * result screen, then checks the outcome through server calls for balance, remaining amount,
 * latest order and used red envelopes. The static helpers form a chain the tests reuse. buy opens
 * the detail screen and taps bid. pay fills in the amount and agreement and reaches the payment
 * screen. bidScreen opens the bid screen directly, and submit types the amount and password and
 * taps invest. choose picks a red envelope on any bid screen. The tests expect ProjectTest's
 * starts, where the action must start a screen before the call returns.
 */
package com.cyvazo.qsd.project;

import static com.cyvazo.qsd.project.ProjectTest.PWD;
import static com.cyvazo.qsd.project.ProjectTest.debt;
import static com.cyvazo.qsd.project.ProjectTest.starts;
import static com.cyvazo.qsd.project.ProjectTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Invest;
import com.cyvazo.qsd.bean.InvestInfo;
import com.cyvazo.qsd.bean.RedEnvelope;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.ProjectActivity;
import com.cyvazo.qsd.ui.main.ProjectHeaderListActivity;
import com.cyvazo.qsd.ui.project.BidInfoActivity;
import com.cyvazo.qsd.ui.project.BidPayActivity;
import com.cyvazo.qsd.ui.project.DetailActivity;
import com.cyvazo.qsd.ui.project.FailActivity;
import com.cyvazo.qsd.ui.project.InvestResActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.project.RedPackRuleActivity;
import com.cyvazo.qsd.ui.project.SuccessActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.TradePwdActivity;
import com.cyvazo.qsd.ui.dialog.ErrorDialog;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.cyvazo.qsd.ui.my.InvestActivity;
import com.eldatro.demo.R;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Investing in a project, as a user runs it against the server stand-in. */
public class InvestTest extends AppTest {

	@Before
	public void network() {
		// Granted before every test so the screens' network-state checks pass and they go on to
		// make their requests.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
	}

	/**
	 * The logged-in customer's balance as a two-decimal string, for example "5000.00" for a new
	 * customer given 5000.
	 */
	static String balance() {
		return post("user/account/queryAccountInfo.do", Account.class).getData().getBalance();
	}

	/**
	 * The amount still open to investment in the given project, read fresh from the project query
	 * rather than from any screen.
	 */
	static int left(long id) {
		return post("debt/queryDebtInfo.do", DebtDetail.class, "debtId", id + "").getData().getBalance();
	}

	/**
	 * The first row of the first page of ten orders; the tests rely on it being the order just
	 * placed.
	 */
	static InvestInfo lastOrder() {
		return post("user/order/queryOrderPage.do", Invest.class, "pageNumber", "1", "pageSize", "10").getData()
				.getData()[0];
	}

	/** Opens the list of red envelopes from the bid screen, picks the first and hands the choice back; returns the list. */
	static String choose(Activity from) throws Exception {
		// Robolectric only records the started intent, so the picker is opened from that intent by
		// follow, and the intent is kept to route the result back.
		Intent pick = starts(() -> click(from, R.id.use_redpack_layout));
		final Activity list = follow(from);
		final ListView rows = (ListView) list.findViewById(R.id.use_redpack_listview);
		// Position 1 below needs at least two rows, so the wait is for more than one.
		waitFor(() -> rows.getAdapter().getCount() > 1);
		String seen = shown(list);
		shadowOf(rows).performItemClick(1);
		// Robolectric does not deliver activity results on its own; this passes the picker's
		// result code and intent back to the bid screen as if the picker had closed.
		shadowOf(from).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return seen;
	}

	/** From the project's detail screen to the buy screen that its bid button leads to. */
	static Activity buy(long id) throws Exception {
		final Activity project = open(ProjectDetailActivity.class, debt(id));
		// The bid button stays disabled until the project has loaded, so tapping earlier would
		// start nothing and starts would wait in vain.
		waitFor(() -> project.findViewById(R.id.bid_btn).isEnabled());
		starts(() -> click(project, R.id.bid_btn));
		return follow(project);
	}

	/** Types the amount, agrees to the terms and goes on to the payment screen. */
	static Activity pay(final Activity buy, String amount) throws Exception {
		type(buy, R.id.amount_edt, amount);
		((CheckBox) buy.findViewById(R.id.agree_cb)).setChecked(true);
		// Either message shows that the red-envelope lookup for the typed amount has finished;
		// going on before that could race the lookup.
		waitFor(() -> shown(buy).contains("可用红包") || shown(buy).contains("无可用红包"));
		// The next button must lead to the payment screen here; a validation message would start a
		// different screen and fail this check.
		assertEquals(BidPayActivity.class.getName(),
				starts(() -> click(buy, R.id.bid_next_btn)).getComponent().getClassName());
		final Activity pay = follow(buy);
		waitFor(() -> shown(pay).contains("确认支付"));
		return pay;
	}

	@Test
	public void investFromTheBidScreenWithARedEnvelope() throws Exception {
		// A fresh customer with 5000 in the balance, so the red envelope and rate coupon counted
		// below are the new customer's own.
		newCustomer(PWD, "5000");
		// Read before investing so the drop in the remaining amount can be checked exactly.
		int before = left(1002);
		final ProjectActivity list = open(ProjectActivity.class, null);
		waitFor(() -> shown(list).contains("月薪宝1708期"));
		starts(() -> tapRow(list, "月薪宝1708期"));
		final Activity detail = follow(list);
		assertTrue(detail instanceof DetailActivity);
		starts(() -> click(detail, R.id.bid_btn));
		final Activity bid = follow(detail);
		assertTrue(bid instanceof BidInfoActivity);
		waitFor(() -> shown(bid).contains("可用余额\n5000.00元"));
		type(bid, R.id.amount_edt, "1000");
		// Red envelopes and rate coupons are offered only once an amount is typed, so the counts
		// appear after the amount.
		waitFor(() -> shown(bid).contains("1个可用红包") && shown(bid).contains("1个可用加息券"));
		// The chosen 10.00 envelope is deducted from the payment, so only 990.00 leaves the
		// balance: 5000.00 - 990.00 = 4010.00, as checked below.
		assertTrue(choose(bid).contains("¥10.00\n红包\n投资时抵扣10.00元\n"));
		assertTrue(shown(bid).contains("红包\n已抵用10.00元\n"));
		type(bid, R.id.tradepwd_edt, PWD);
		starts(() -> click(bid, R.id.bid_submit_btn));
		Activity success = follow(bid);
		assertTrue(success instanceof SuccessActivity);
		assertTrue(shown(success).contains("投资成功"));
		starts(() -> click(success, R.id.tz_btn));
		// The button on the success screen leads to the user's investment list.
		assertEquals(InvestActivity.class.getName(), next().getComponent().getClassName());

		assertEquals("4010.00", balance());
		// The remaining amount falls by the full 1000, not by the 990 paid, because the envelope
		// covers part of the investment.
		assertEquals(before - 1000, left(1002));
		InvestInfo order = lastOrder();
		assertEquals("月薪宝1708期 1000.00", order.getDebtTitle() + " " + order.getInvestAmount());
		// Exactly one envelope is now in the used state.
		assertEquals(1, post("user/redEnvelope/list.do", RedEnvelope.class, "status", "USED").getData().getTotalCount());
		final Activity again = open(DetailActivity.class, debt(1002));
		// A second visit reloads the project and must show the reduced remaining amount.
		waitFor(() -> shown(again).contains("可投金额" + (before - 1000) + "元"));
		starts(() -> click(again, R.id.bid_btn));
		final Activity bid2 = follow(again);
		type(bid2, R.id.amount_edt, "1000");
		// The spent envelope is no longer offered, and the balance shown is the one left after the
		// first investment.
		waitFor(() -> shown(bid2).contains("可用余额\n4010.00元") && shown(bid2).contains("无可用红包"));
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void payFromTheBalanceWithTheTradePassword() throws Exception {
		newCustomer(PWD, "5000");
		// setup drives the tab through create, start and resume, and the controller is kept so the
		// lifecycle can be driven again below.
		ActivityController<ProjectHeaderListActivity> tab = Robolectric.buildActivity(ProjectHeaderListActivity.class)
				.setup();
		final Activity list = tab.get();
		// The list shows the remaining amount in units of ten thousand, without trailing zeros;
		// for example 330000 becomes "33万" and 325000 becomes "32.5万".
		final String left = "剩余可投\n" + new BigDecimal(left(1002)).divide(new BigDecimal(10000)).stripTrailingZeros()
				.toPlainString() + "万\n";
		waitFor(() -> shown(list).contains(left));
		starts(() -> tapRow(list, "月薪宝1708期"));
		final Activity project = follow(list);
		waitFor(() -> project.findViewById(R.id.bid_btn).isEnabled());
		starts(() -> click(project, R.id.bid_btn));
		final Activity buy = follow(project);
		Activity pay = pay(buy, "1000");
		// With enough balance, the whole 1000.00 is paid from the balance.
		assertTrue(shown(pay).contains("投资金额\n1000.00元\n实际支付\n1000.00元\n使用账户余额支付\n"));
		starts(() -> click(pay, R.id.bid_next_btn));
		final Activity pwd = follow(pay);
		assertTrue(pwd instanceof TradePwdActivity);
		assertTrue(shown(pwd).contains("使用余额支付1000元"));
		starts(() -> keys(pwd, "111111"));
		// A wrong password opens a dialog offering to retry or recover the password, and nothing
		// is charged, as the unchanged balance shows.
		assertTrue(shown(follow(pwd)).contains("交易密码不正确\n重新输入\n找回密码\n"));
		assertEquals("5000.00", balance());
		starts(() -> keys(pwd, PWD));
		final Activity res = follow(pwd);
		assertTrue(res instanceof InvestResActivity);
		assertTrue(shown(res).contains("投资成功"));
		assertEquals("4000.00", balance());
		assertEquals(1000.0, Double.parseDouble(lastOrder().getInvestAmount()), 0);

		starts(() -> click(res, R.id.submit_btn));
		assertEquals(MainTab.class.getName(), next().getComponent().getClassName());
		// next only peeks at the started intent, so the same MainTab intent is read twice; index 1
		// selects the second tab.
		assertEquals(1, next().getIntExtra("index", 0));
		// The list keeps the amount from before the investment while it stays resumed.
		assertTrue(shown(list).contains(left));
		// Driving the tab through stop, restart and resume makes it reload, after which it shows
		// the reduced remaining amount.
		tab.pause().stop().restart().start().resume();
		final String now = new BigDecimal(left(1002)).divide(new BigDecimal(10000)).stripTrailingZeros().toPlainString();
		waitFor(() -> shown(list).contains("月薪宝1708期\n8\n%\n") && shown(list).contains("剩余可投\n" + now + "万\n"));
	}

	@Test
	public void bindACardAndPayByCard() throws Exception {
		// No starting balance is given, so the buy screen asks for a bank card first and the whole
		// payment later goes to the card.
		String phone = newCustomer(PWD, null);
		Activity buy = buy(1002);
		assertTrue(shown(buy).contains("绑定银行卡\n持卡人\n身份证\n银行卡\n手机号\n"));
		type(buy, R.id.name_edt, "李四");
		// An 11-digit phone gives 9 digits from position 2, making an 18-character ID number
		// unique to this customer.
		type(buy, R.id.id_edt, "110101199" + phone.substring(2));
		// 7 + 9 + 3 = 19 digits, so the card's last four digits are the phone's last digit
		// followed by "000", as the payment screen checks below.
		type(buy, R.id.card_edt, "6222020" + phone.substring(2) + "000");
		type(buy, R.id.phone_edt, phone);
		type(buy, R.id.amount_edt, "1000");
		((CheckBox) buy.findViewById(R.id.agree_cb)).setChecked(true);
		waitFor(() -> shown(buy).contains("中国工商银行\n单笔限额50000元，每日限额100000元\n"));
		starts(() -> click(buy, R.id.bid_next_btn));
		final Activity code = follow(buy);
		// The phone is masked as its first three digits, four stars and its last four digits: 3 +
		// 4 + 4 = 11.
		assertTrue(shown(code).contains("短信验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7)));
		type(code, R.id.code_edt, server.lastSmsCode(phone));
		starts(() -> click(code, R.id.sure_btn));
		final Activity pay = follow(code);
		assertTrue(pay instanceof BidPayActivity);
		waitFor(() -> shown(pay).contains("实际支付\n1000.00元\n中国工商银行 (尾号" + phone.substring(10) + "000)\n"));

		click(pay, R.id.get_code_btn);
		waitFor(() -> shown(pay).contains("秒"));
		String sent = server.lastSmsCode(phone);
		// Whatever code was sent, this picks the other of two fixed codes, so the entered code is
		// always wrong.
		type(pay, R.id.code_edt, sent.equals("000000") ? "111111" : "000000");
		starts(() -> click(pay, R.id.bid_next_btn));
		// A wrong code starts a message screen and leaves the payment screen in place for the
		// retry below.
		assertEquals("短信验证码错误", next().getStringExtra("message"));
		type(pay, R.id.code_edt, sent);
		starts(() -> click(pay, R.id.bid_next_btn));
		Activity res = follow(pay);
		assertTrue(res instanceof InvestResActivity);
		assertTrue(shown(res).contains("投资成功"));

		// The card used to pay is now listed with status 1.
		assertEquals(1, post("member/bankCard.do", BankCard.class).getData()[0].getStatus());
		// The balance stays at zero because the card paid for everything.
		assertEquals("0.00", balance());
		assertEquals("月薪宝1708期 1000.00", lastOrder().getDebtTitle() + " " + lastOrder().getInvestAmount());
	}

	@Test
	public void buyOnTheRateLadderPayingPartlyByCard() throws Exception {
		String phone = newCustomer(PWD, "10000");
		final Activity buy = buy(1003);
		// The rate ladder shows three steps before the project's title.
		assertTrue(shown(buy).contains("7.5%\n8.0%\n8.5%\n季薪宝0901期\n"));
		Activity pay = pay(buy, "50000");
		// 50000 lands on the 8% step; the balance covers 10000.00 and the card covers the other
		// 40000.00.
		assertTrue(shown(pay), shown(pay).contains("年化收益率\n8\n%\n")
				&& shown(pay).contains("投资金额\n50000.00元\n余额支付\n10000.00元\n银行卡支付\n40000.00元\n"));
		click(pay, R.id.get_code_btn);
		waitFor(() -> shown(pay).contains("秒"));
		type(pay, R.id.code_edt, server.lastSmsCode(phone));
		starts(() -> click(pay, R.id.bid_next_btn));
		assertTrue(follow(pay) instanceof InvestResActivity);
		assertEquals("0.00", balance());
		InvestInfo order = lastOrder();
		// The order keeps the ladder's rate, 8.0, that was chosen for the amount.
		assertEquals("季薪宝0901期 50000.00 8.0", order.getDebtTitle() + " " + order.getInvestAmount() + " "
				+ order.getAnnualRate());
	}

	/** The bid screen of the project, opened as the project's detail screen opens it. */
	static Activity bidScreen(long id) throws Exception {
		Bundle extras = new Bundle();
		// The bid screen takes the project's full details under "debtInfo", fetched here instead
		// of being loaded by the screen itself.
		extras.putSerializable("debtInfo", post("debt/queryDebtInfo.do", DebtDetail.class, "debtId", id + "").getData());
		final Activity bid = open(BidInfoActivity.class, extras);
		// The screen has loaded once it shows the same balance that the server reports.
		waitFor(() -> shown(bid).contains("可用余额\n" + balance() + "元"));
		return bid;
	}

	/** Types the amount and the trade password, taps to invest and returns the screen that opens. */
	static Intent submit(final Activity bid, String amount, String pwd) throws Exception {
		// Typing is skipped when the field already holds the amount, so the screen sees no new
		// edit of the amount.
		if (!amount.equals(((TextView) bid.findViewById(R.id.amount_edt)).getText().toString())) {
			type(bid, R.id.amount_edt, amount);
		}
		type(bid, R.id.tradepwd_edt, pwd);
		return starts(() -> click(bid, R.id.bid_submit_btn));
	}

	@Test
	public void theBidScreensCheckTheAmountAndThePassword() throws Exception {
		newCustomer(PWD, "50000");
		Activity bid = bidScreen(1002);
		// With a minimum of 100, 50 is too small, and 150 below is not a whole multiple of 100.
		assertEquals("投资金额不少于起投金额", submit(bid, "50", PWD).getStringExtra("message"));
		assertEquals("投资金额必须是起投金额的整数倍", submit(bid, "150", PWD).getStringExtra("message"));
		assertEquals("请输入支付密码~", submit(bid, "1000", "").getStringExtra("message"));
		// 50100 is a valid multiple of 100 but exceeds the 50000 balance, which opens dialog type
		// 7 asking the customer to top up.
		assertEquals(7, submit(bid, "50100", PWD).getIntExtra("dialogType", 0));
		assertTrue(shown(follow(bid)).contains("账户余额不足，请先充值\n"));
		assertEquals("交易密码不正确", submit(bid, "1000", "654321").getStringExtra("message"));
		// Project 1001 allows at most 10000 per investor, so 20000 is refused on its own bid
		// screen.
		assertEquals("最多可投10000", submit(bidScreen(1001), "20000", PWD).getStringExtra("message"));
		Intent forgot = starts(() -> click(bid, R.id.get_trade_pwd));
		assertEquals(GetTradePwdOneActivity.class.getName(), forgot.getComponent().getClassName());
		assertTrue(forgot.getBooleanExtra("isTradePwd", false));
		// None of the refused attempts took any money.
		assertEquals("50000.00", balance());

		Activity buy = buy(1001);
		type(buy, R.id.amount_edt, "1000");
		((CheckBox) buy.findViewById(R.id.agree_cb)).setChecked(false);
		// The buy screen checks the agreement box before the amount and then refuses an amount
		// above the project's limit.
		assertEquals("请阅读并同意服务协议", starts(() -> click(buy, R.id.bid_next_btn)).getStringExtra("message"));
		type(buy, R.id.amount_edt, "20000");
		assertEquals("超过最大可投金额", starts(() -> click(buy, R.id.bid_next_btn)).getStringExtra("message"));
	}

	@Test
	public void aRedEnvelopeIsSpentOnlyOnce() throws Exception {
		newCustomer(PWD, "5000");
		Activity first = bidScreen(1002);
		Activity second = bidScreen(1002);
		// Both screens pick the same single envelope before either submits.
		for (final Activity bid : new Activity[] { first, second }) {
			type(bid, R.id.amount_edt, "1000");
			waitFor(() -> shown(bid).contains("1个可用红包"));
			choose(bid);
		}
		assertEquals(SuccessActivity.class.getName(), submit(first, "1000", PWD).getComponent().getClassName());
		// The second screen still holds the envelope the first screen spent, so the server refuses
		// it, and only one investment is paid: 5000.00 - 990.00 = 4010.00.
		assertEquals("所选红包不可用", submit(second, "1000", PWD).getStringExtra("message"));
		assertEquals("4010.00", balance());
	}

	@Test
	public void withoutASessionTheBidButtonsLeadToLogin() throws Exception {
		// An empty token leaves the screens without a session, so the bid buttons lead to login
		// and carry the project along.
		BaseActivity.setToken("");
		for (Activity project : new Activity[] { open(DetailActivity.class, debt(1002)),
				open(ProjectDetailActivity.class, debt(1002)) }) {
			waitFor(() -> project.findViewById(R.id.bid_btn).isEnabled() && shown(project).contains("立即投资"));
			Intent login = starts(() -> click(project, R.id.bid_btn));
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(1002, ((DebtInfo) login.getSerializableExtra("debtInfo")).getId());
		}

		newCustomer(PWD, "5000");
		final Activity bid = bidScreen(1002);
		// The server session ends while the bid screen stays open, so the next submit is refused.
		post("common/logout.do");
		((BaseActivity) bid).setPwd("");
		assertEquals("用户未登录", submit(bid, "1000", PWD).getStringExtra("message"));
		// The message screen is started first; taking it off the queue lets next show the login
		// screen that follows.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		// Sending the user to login also closes the bid screen.
		assertTrue(bid.isFinishing());
	}

	@Test
	public void theFailureAndRuleScreens() throws Exception {
		final Activity fail = open(FailActivity.class, null);
		// The failure screen closes by itself and returns to the second tab of MainTab.
		waitFor(() -> fail.isFinishing());
		assertEquals(MainTab.class.getName(), next().getComponent().getClassName());
		assertEquals(1, next().getIntExtra("index", 0));

		Bundle rule = new Bundle();
		// Rule 3 shows only the red-envelope rules, and rule 4 only the rate coupon's way of
		// getting it.
		rule.putInt("rule", 3);
		String red = shown(open(RedPackRuleActivity.class, rule));
		assertTrue(red, red.contains("红包说明\n使用规则\n") && !red.contains("获取方式"));
		rule.putInt("rule", 4);
		String coupon = shown(open(RedPackRuleActivity.class, rule));
		assertTrue(coupon, coupon.contains("加息券说明\n获取方式\n") && !coupon.contains("使用规则"));
	}
}
