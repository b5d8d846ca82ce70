/*
 * Opens each screen of the app in turn, as a logged-in customer with a bound card, a balance of
 * 20000 and one order on debt 1002, and records faults instead of stopping at the first. Before
 * each test, System.err is swapped for a stream that also keeps every Throwable printed through
 * println(Object). check clears that list, opens and settles one screen, and then filters the list
 * through uiFault. Failures collect across all screens and are asserted once at the end, so a
 * single run lists every broken screen. The pager test also walks every page of ten pager screens
 * and counts the distinct fragment classes they show.
 */
package com.cyvazo.qsd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;

import com.cyvazo.qsd.bean.Account;
import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.BannerPage;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.SignIn;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.main.TabShadows;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.active.*;
import com.cyvazo.qsd.ui.customer.CustomerServiceDialog;
import com.cyvazo.qsd.ui.dialog.*;
import com.cyvazo.qsd.ui.dinghb.DinghbActivity;
import com.cyvazo.qsd.ui.dinghb.DinghbRecordActivity;
import com.cyvazo.qsd.ui.dinghb.DinghbRuleActivity;
import com.cyvazo.qsd.ui.dinghb.IntoResActivity;
import com.cyvazo.qsd.ui.main.*;
import com.cyvazo.qsd.ui.more.*;
import com.cyvazo.qsd.ui.my.*;
import com.cyvazo.qsd.ui.project.*;
import com.cyvazo.qsd.ui.protal.*;
import com.cyvazo.qsd.ui.wallet.*;
import com.cyvazo.qsd.ui.welfare.BuyActivity;
import com.eldatro.demo.wxapi.WXEntryActivity;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every screen of the manifest opened as Android opens it, with the extras its callers pass, and every page of the
 * pager screens. The screens catch what goes wrong while they look up their views and only print it, so each
 * Throwable printed to System.err while a screen opens and settles is recorded; a screen fails on an exception out
 * of its start or on a printed NullPointerException, ClassCastException, InflateException or NotFoundException.
 */
@Config(shadows = { TabShadows.Group.class, TabShadows.Tabs.class, TabShadows.Host.class, TabShadows.Spec.class,
		TabShadows.Children.class })
public class ScreensTest extends AppTest {
	// The customer's trade password, also sent with the order placed at setup.
	static final String PWD = "135790";
	// Synchronized because screens' background threads may print while the test thread reads;
	// printedFaults also locks it while iterating, as synchronizedList requires.
	private final List<Throwable> printed = Collections.synchronizedList(new ArrayList<Throwable>());
	// Touched only from the test thread.
	private final List<String> failures = new ArrayList<String>();
	// The original stream: the wrapper forwards everything to it, and it is put back after each
	// test.
	private final PrintStream err = System.err;
	// Set once per test by customer and reused for extras and by loggedIn.
	private String phone, token, orderNo;

	@Before
	public void customer() throws Exception {
		grantPermissions();
		// A balance of 20000 covers the 1000 invested just below.
		phone = newCustomer(PWD, "20000", "", "0");
		token = BaseActivity.getToken();
		// The order number comes back as the response data and goes into InvestDetailActivity's
		// extras.
		orderNo = post("user/order/invest.do", Response.class, "investAmount", "1000", "debtId", "1002",
				"redEnvelopeId", "", "tradePassword", PWD, "interestCouponId", "").getData();
		// Installed after the setup requests, so only what the screens print is kept.
		// Throwable.printStackTrace prints the throwable itself through println(Object), so
		// printed stack traces are caught too.
		System.setErr(new PrintStream(err, true) {
			@Override
			public void println(Object x) {
				if (x instanceof Throwable) {
					printed.add((Throwable) x);
				}
				super.println(x);
			}
		});
	}

	@After
	public void restoreErr() {
		System.setErr(err);
	}

	/** Each screen of the manifest with the extras its callers pass. */
	private Object[][] screens() {
		// Real objects fetched as the customer, so the Serializable extras are the ones callers
		// pass. These requests run before check clears printed, so anything they print is never
		// counted.
		DebtInfo debt = post("debt/queryDebtInfo.do", DebtDetail.class, "debtId", "1002").getData();
		User user = post("user/queryUserInfo.do", User.class);
		BankCard card = post("member/bankCard.do", BankCard.class);
		Account account = post("user/account/queryAccountInfo.do", Account.class);
		// This endpoint takes its whole query string as one "params" value.
		BannerPage banner = post("common/queryBannerPage", BannerPage.class, "params",
				"?deviceType=1&status=0&businessType=1&positionType=108");
		Map<String, Object> none = new HashMap<String, Object>();
		none.put("params", "");
		// Sign-in is a PUT with an empty params map; its continuous-times count feeds both sign-in
		// screens below.
		SignIn sign = HttpHelper.getInstance().doHttpsPut(RuntimeEnvironment.getApplication(),
				"https://www.example.com/api/activity/sign_in", none, SignIn.class);
		// A local page address given to every screen that loads a web page.
		String url = "http://127.0.0.1/h5/newbie.html";
		// Each row is {class, extras}; null extras open the screen with a bare intent.
		return new Object[][] {
				{ BarrageActivity.class, extras("title", "新手福利", "url", url, "img", "") },
				{ PosterShareActivity.class, extras("title", "邀请好友", "describe", "各得20元", "href", url, "img", "",
						"shareImg", true, "showShareWay", "1:3", "type", "1") },
				{ ZhongqiuActivity.class, null },
				{ CustomerServiceDialog.class, null },
				{ CalculatorActivity.class, extras("debtInfo", debt) },
				{ ClearDataActivity.class, null },
				{ ErrorDialog.class, extras("status", 1, "errorMsg", "交易密码错误") },
				{ PurseDialog.class, extras("hasMoney", true, "money", "10") },
				{ PurseGuideDialog.class, null },
				{ PurseSucDialog.class, extras("money", "10") },
				{ com.cyvazo.qsd.ui.dialog.SignInActivity.class, null },
				{ SignInDialog.class, extras("message", "您的意见反馈提交成功~", "callBack", true) },
				{ SignInRewardActivity.class, extras("count", 3, "name", "5元红包", "describe", "连续签到3天奖励", "type", 1) },
				{ SignInRewardDialog.class, extras("count", sign.getData().getContinuousTimes(), "isSignin", true) },
				{ DinghbActivity.class, extras("count", 0) },
				{ DinghbRecordActivity.class, null },
				{ DinghbRuleActivity.class, null },
				{ com.cyvazo.qsd.ui.dinghb.IntoActivity.class, extras("duration", "30", "rate", "5.50") },
				{ IntoResActivity.class, extras("result", 1, "intoMoney", "1000", "duration", "30") },
				{ AgreeActivity.class, extras("title", "服务协议", "url", url) },
				{ DiscoverActivity.class, null },
				{ IndexActivity.class, null },
				{ MainTab.class, null },
				{ MineActivity.class, null },
				{ MoreActivity.class, null },
				{ ProjectActivity.class, null },
				{ ProjectHeaderListActivity.class, null },
				{ ProjectListActivity.class, null },
				{ RecommendActivity.class, null },
				{ SubjectActivity.class, extras("title", "新人专享", "url", url) },
				{ UserActivity.class, null },
				{ WealthActivity.class, null },
				{ AboutActivity.class, null },
				{ ActiveActivity.class, null },
				{ ContactUsActivity.class, null },
				{ FeedBackActivity.class, null },
				{ FocusActivity.class, extras("dialogType", 4) },
				{ HelpActivity.class, extras("category", "FAQ") },
				{ HelpDetailActivity.class, extras("type", 3, "title", "关于系统升级维护的公告", "id", 1) },
				{ NewVersionDialog.class, extras("version", "1.1", "content", "1.修复已知问题", "versionUrl",
						"http://127.0.0.1/download/app.apk") },
				{ ApplyResActivity.class, extras("status", 1) },
				{ BankLimitActivity.class, null },
				{ ChargeActivity.class, extras("money", "20000", "bankCard", card) },
				{ com.cyvazo.qsd.ui.my.EditPwdActivity.class, null },
				{ GetTradePwdOneActivity.class, extras("phone", phone, "name", "张三") },
				{ IdentifyInfoActivity.class, extras("userInfo", user, "bankCard", card) },
				{ InvestActivity.class, null },
				{ InvestDetailActivity.class, extras("orderNo", orderNo) },
				{ InviteActivity.class, extras("userMobile", phone, "useInterest", "0") },
				{ InviteListActivity.class, null },
				{ InviteWayActivity.class, extras("title", "送你888元红包", "describe", "注册即送", "href", url, "img", "") },
				{ LoginPwdActivity.class, extras("pwdType", 2, "phone", phone, "name", "张三") },
				{ MoneyDetailActivity.class, extras("status", 1) },
				{ MoneyRecordActivity.class, null },
				{ MyBankActivity.class, extras("bankCard", card) },
				{ MyInfoActivity.class, extras("userInfo", user) },
				{ MyInvestActivity.class, null },
				{ MyRedPackActivity.class, null },
				{ MyRewardActivity.class, extras("isCoupon", true) },
				{ RecordActivity.class, null },
				{ RewardActivity.class, extras("status", 1) },
				{ SettingsActivity.class, extras("userInfo", user) },
				{ ShareActivity.class, null },
				{ TradePwdSetOneActivity.class, extras("isEdit", true) },
				{ UsedRewardActivity.class, extras("status", 1) },
				{ UserMoneyActivity.class, extras("MoneyInfo", account) },
				{ UserinfoActivity.class, extras("userInfo", user) },
				{ WithdrawActivity.class, extras("money", "20000", "bankCard", card) },
				{ BidInfoActivity.class, extras("debtInfo", debt) },
				{ BidPayActivity.class, extras("debtInfo", debt, "account", account, "bankCard", card, "redEnvelopeId", "",
						"interestCouponId", "", "investMoney", "1000", "redMoney", "0") },
				{ BidRecordActivity.class, extras("debtId", 1002L) },
				{ DetailActivity.class, extras("debtInfo", debt) },
				{ FailActivity.class, null },
				{ InvestResActivity.class, extras("status", 1) },
				{ ListActivity.class, extras("status", 1) },
				{ NewBindCardActivity.class, extras("debtInfo", debt, "isIdentify", false) },
				{ PastFinancialActivity.class, null },
				{ ProjectDescActivity.class, extras("debtId", "1002") },
				{ ProjectDetailActivity.class, extras("debtInfo", debt, "debtBanner", banner, "currentTime",
						System.currentTimeMillis(), "checkDetail", true) },
				{ ProjectInfoActivity.class, extras("debtInfo", debt, "currentTime", System.currentTimeMillis()) },
				{ RedPackRuleActivity.class, extras("rule", 3) },
				{ RiskActivity.class, extras("debtId", "1002") },
				{ SetTradePwdActivity.class, null },
				{ SuccessActivity.class, null },
				{ UseRedPackActivity.class, extras("debtId", "1002", "investAmount", "1000") },
				{ AccountLockActivity.class, null },
				{ AddBankActivity.class, null },
				{ AddBankResActivity.class, null },
				{ com.cyvazo.qsd.ui.protal.EditPwdActivity.class, null },
				{ GestureActivity.class, null },
				{ GestureLockActivity.class, null },
				{ GetEditPwdActivity.class, extras("phone", phone, "code", "123456", "isTradePwd", false) },
				{ GuideActivity.class, null },
				{ LoginActivity.class, null },
				{ RegistActivity.class, null },
				{ RegistStepOneActivity.class, null },
				{ RegistStepThreeActivity.class, extras("status", 3) },
				{ RegistStepTwoActivity.class, extras("phone", "13900001111", "pwd", "abc123", "invitePhone", "",
						"isActive", false, "callbackUrl", "", "title", "", "redCount", "30") },
				{ RegisteSucActivity.class, extras("isActive", false, "callbackUrl", "", "title", "", "redCount", "30") },
				{ RememberPwdActivity.class, null },
				{ TradePwdActivity.class, extras("result", 6, "isPwd", true, "outMoney", "100") },
				{ WelcomeActivity.class, null },
				{ com.cyvazo.qsd.ui.signIn.SignInActivity.class, extras("count", sign.getData().getContinuousTimes(),
						"isSignin", true) },
				{ com.cyvazo.qsd.ui.wallet.IntoActivity.class, null },
				{ MesCodeActivity.class, extras("useAccount", 2, "intoMoney", "1000", "cardPay", "500", "accountMoney",
						"500", "cardNo", "尾号6789") },
				{ OutActivity.class, extras("money", "100") },
				{ WalletActivity.class, null },
				{ WalletMainActivity.class, null },
				{ WalletRateActivity.class, null },
				{ WalletRecordActivity.class, null },
				{ WalletResActivity.class, extras("result", 1, "intoMoney", "1000") },
				{ WalletRuleActivity.class, null },
				{ BuyActivity.class, extras("debtInfo", debt, "isIdentify", true) },
				{ WXEntryActivity.class, null } };
	}

	/** The app's session as LoginActivity leaves it (some screens drop it). */
	private void loggedIn() {
		// Run before every screen rather than once, so a screen that dropped the session doesn't
		// leave the next one logged out.
		BaseActivity.token = token;
		keepSession(phone);
	}

	/** Runs the main looper with the clock while the screen's requests go out and come back. */
	static void settle() throws InterruptedException {
		// Twelve rounds of a 25 ms sleep and 100 ms of looper time: about 0.3 s of wall time and
		// 1.2 s of simulated clock.
		for (int i = 0; i < 12; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static boolean uiFault(Throwable t) {
		// Walks the cause chain, so a RuntimeException wrapping a NullPointerException counts;
		// other kinds are ignored.
		for (; t != null; t = t.getCause()) {
			if (t instanceof NullPointerException || t instanceof ClassCastException || t instanceof InflateException
					|| t instanceof Resources.NotFoundException) {
				return true;
			}
		}
		return false;
	}

	/** Opens the screen; a fault is recorded under its name. */
	@SuppressWarnings("unchecked")
	private Activity check(String name, Class<?> cls, Bundle extras) {
		loggedIn();
		// Cleared before opening, so faults printed earlier are not charged to this screen.
		printed.clear();
		Activity a = null;
		try {
			a = open((Class<Activity>) cls, extras);
			settle();
			// An empty content frame means nothing was set as the content view; WXEntryActivity is
			// exempt from this check.
			if (cls != WXEntryActivity.class && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0) {
				failures.add(name + ": shows no view");
			}
		} catch (Throwable e) {
			failures.add(name + ": " + trace(e));
		}
		// Runs after a failure as well, so anything printed before the exception is reported too.
		printedFaults(name);
		return a;
	}

	private void printedFaults(String name) {
		// Held while iterating, since a background print could otherwise add to the list during
		// the loop.
		synchronized (printed) {
			for (Throwable t : printed) {
				if (uiFault(t)) {
					failures.add(name + ": printed " + trace(t));
				}
			}
			printed.clear();
		}
	}

	private static String trace(Throwable t) {
		// Starts with the throwable's toString, then each cause on a "caused by" line. Under each
		// one, at most four frames from com.cyvazo classes are listed, leaving out library frames.
		StringBuilder sb = new StringBuilder(t.toString());
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c != t) {
				sb.append("\n  caused by ").append(c);
			}
			int n = 0;
			for (StackTraceElement e : c.getStackTrace()) {
				// n increases only for app frames because of &&, so the fifth and later app frames
				// are dropped while library frames never count.
				if (e.getClassName().startsWith("com.cyvazo") && n++ < 4) {
					sb.append("\n    at ").append(e);
				}
			}
		}
		return sb.toString();
	}

	@Test
	public void everyScreenOpens() throws Exception {
		for (Object[] s : screens()) {
			// Fully qualified names, since several screens share a simple name across packages
			// (EditPwdActivity, SignInActivity, IntoActivity).
			check(((Class<?>) s[0]).getName(), (Class<?>) s[0], (Bundle) s[1]);
		}
		// The message joins all failures with blank lines; the test passes only when the list is
		// empty.
		assertEquals(String.join("\n\n", failures), 0, failures.size());
	}

	@Test
	public void everyPageShowsItsFragment() throws Exception {
		DebtInfo debt = post("debt/queryDebtInfo.do", DebtDetail.class, "debtId", "1002").getData();
		// UsedRewardActivity is opened twice, with status 1 and 2, so the pages of both states are
		// covered.
		Object[][] pagers = { { DiscoverActivity.class, null }, { MyInvestActivity.class, null },
				{ RecordActivity.class, null }, { MyRewardActivity.class, null },
				{ UsedRewardActivity.class, extras("status", 1) }, { UsedRewardActivity.class, extras("status", 2) },
				{ PastFinancialActivity.class, null },
				{ ProjectInfoActivity.class, extras("debtInfo", debt, "currentTime", System.currentTimeMillis()) },
				{ WalletRecordActivity.class, null }, { DinghbRecordActivity.class, null } };
		Set<String> kinds = new HashSet<String>();
		for (Object[] s : pagers) {
			String name = ((Class<?>) s[0]).getSimpleName();
			Activity a = check(name, (Class<?>) s[0], (Bundle) s[1]);
			// a is null when check caught an exception opening the screen; that case is also
			// reported as "no pager".
			ViewPager pager = a == null ? null : pager(a.getWindow().getDecorView());
			if (pager == null) {
				failures.add(name + ": no pager");
				continue;
			}
			// The cast requires a FragmentPagerAdapter; any other adapter throws
			// ClassCastException out of the test.
			FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// false selects the page at once, with no smooth scroll to settle.
				pager.setCurrentItem(i, false);
				settle();
				// FragmentPagerAdapter tags each fragment it adds "android:switcher:<pager
				// id>:<item id>", so pager id 7 and item id 2 give "android:switcher:7:2".
				Fragment f = ((FragmentActivity) a).getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + pager.getId() + ":" + adapter.getItemId(i));
				// The label reads "<screen> page <i> <fragment class>", without a class when no
				// fragment was found.
				String page = name + " page " + i + (f == null ? "" : " " + f.getClass().getSimpleName());
				if (f == null || f.getView() == null) {
					failures.add(page + ": no fragment view");
				}
				printedFaults(page);
				if (f != null) {
					kinds.add(f.getClass().getName());
				}
			}
		}
		assertEquals(String.join("\n\n", failures), 0, failures.size());
		// Fragment classes repeated across pages count once, so all ten pagers together must show
		// exactly 25 distinct classes.
		assertEquals("every fragment class shown: " + kinds, 25, kinds.size());
	}

	private static ViewPager pager(View v) {
		// Depth-first in child order, parent before children: the first pager found wins, so a
		// pager nested in another's page is never returned.
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = pager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
