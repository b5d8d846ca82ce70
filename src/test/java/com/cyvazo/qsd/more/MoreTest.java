/*
 * Exercises feedback, contact and customer-service screens, the FocusActivity dialog across its
 * dialogType values, and the web-page screens whose links and JavaScript bridge lead to native
 * screens. Most tests open a screen with extras, tap, and check the intent it started through its
 * shadow, using follow where the next screen's own text must be checked. Web tests hand URLs to
 * the page's WebViewClient and call the bridge's methods by reflection, as the WebView would. Some
 * link targets and the bridge's parameters depend on whether a user is logged in, so the order of
 * newUser calls within a test decides what is expected.
 */
package com.cyvazo.qsd.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.active.BarrageActivity;
import com.cyvazo.qsd.ui.customer.CustomerServiceDialog;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.cyvazo.qsd.ui.main.AgreeActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.more.ContactUsActivity;
import com.cyvazo.qsd.ui.more.FeedBackActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.my.ChargeActivity;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.cyvazo.qsd.ui.my.InviteWayActivity;
import com.cyvazo.qsd.ui.my.MyRewardActivity;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.cyvazo.qsd.ui.my.TradePwdSetOneActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.AddBankResActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.WelcomeActivity;
import com.eldatro.demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Feedback, contact, the message dialog and the web pages. */
public class MoreTest extends AppTest {

	/**
	 * Takes the intent the activity started and fails unless it targets the class given; a screen
	 * that started nothing ends in a NullPointerException here.
	 */
	private static Intent next(Activity activity, Class<?> cls) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * The dialog's kind travels as an int extra named "dialogType".
	 */
	private static Bundle dialogType(int type) {
		return extras("dialogType", type);
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		String phone = newUser();
		final FeedBackActivity feedback = open(FeedBackActivity.class, null);
		type(feedback, R.id.feedback_edt, "希望增加夜间模式");
		// The 8 characters typed leave 200 − 8 = 192 of the limit.
		assertEquals("还可以输入192个字", text(feedback, R.id.tip_txt));
		click(feedback, R.id.submit_btn);
		waitFor(() -> shadowOf(feedback).peekNextStartedActivity() != null);
		Activity dialog = follow(feedback);
		assertEquals("您的意见反馈提交成功~", text(dialog, R.id.dialog_msg_txt));
		click(dialog, R.id.sure_btn);
		// The dialog's result is fed back to the feedback screen, which finishes on it.
		shadowOf(feedback).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		assertTrue(feedback.isFinishing());
		// The server has recorded exactly this one text for the user.
		assertEquals(Collections.singletonList("希望增加夜间模式"), server.feedback(phone));
	}

	@Test
	public void feedbackNeedsTextAndASession() throws Exception {
		final FeedBackActivity feedback = open(FeedBackActivity.class, null);
		click(feedback, R.id.submit_btn);
		assertEquals("意见反馈不能为空~", text(follow(feedback), R.id.dialog_msg_txt));

		BaseActivity.setToken("");
		// No session in memory, but a token and password still saved, so the submit goes out
		// without a session and the app reacts to the refusal.
		prefs().edit().putString("token", "gone").putString("pwd", "abc123").commit();
		type(feedback, R.id.feedback_edt, "建议");
		click(feedback, R.id.submit_btn);
		waitFor(() -> feedback.isFinishing());
		// The two screens started are taken in turn: the login screen, then the message dialog;
		// the saved token and password end up blanked.
		next(feedback, LoginActivity.class);
		assertEquals("用户未登录", text(follow(feedback), R.id.dialog_msg_txt));
		assertEquals("", prefs().getString("token", null));
		assertEquals("", prefs().getString("pwd", null));
	}

	@Test
	public void contactCallsThePhoneFromTheConfig() throws Exception {
		// CALL_PHONE is granted so that the dial button can start ACTION_CALL directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		open(WelcomeActivity.class, null);
		// The welcome screen fetches the config and saves the phone number, which the contact
		// screen then reads from preferences.
		waitFor(() -> "400-800-8888".equals(prefs().getString("telphone", null)));
		ContactUsActivity contact = open(ContactUsActivity.class, null);
		assertEquals("400-800-8888", text(contact, R.id.phone_txt));
		click(contact, R.id.dial_btn);
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-8888", call.getDataString());

		// The phone image asks first, through a dialog whose confirm button dials and closes it.
		click(contact, R.id.phone_img);
		Activity focus = follow(contact);
		assertEquals("400-800-8888", text(focus, R.id.dialog_msg_txt));
		assertEquals("呼叫", text(focus, R.id.sure_btn));
		click(focus, R.id.sure_btn);
		assertEquals("tel:400-800-8888", shadowOf(focus).getNextStartedActivity().getDataString());
		assertTrue(focus.isFinishing());
	}

	@Test
	public void customerServiceOffersThePhoneAndTheChat() throws Exception {
		CustomerServiceDialog service = open(CustomerServiceDialog.class, null);
		assertEquals("400-000-0000", text(service, R.id.phone_txt));
		click(service, R.id.appkefu_txt);
		// The chat option is refused with a toast, leaving the phone as the only way in.
		assertEquals("在线客服暂不可用，请拨打客服电话", ShadowToast.getTextOfLatestToast());
		click(service, R.id.phone_txt);
		// The phone option opens the dialog with type 10 and closes the service screen.
		assertEquals(10, next(service, FocusActivity.class).getIntExtra("dialogType", 0));
		assertTrue(service.isFinishing());

		service = open(CustomerServiceDialog.class, null);
		click(service, R.id.close_btn);
		assertTrue(service.isFinishing());
	}

	@Test
	public void eachDialogTypeShowsItsTextAndOpensItsScreen() throws Exception {
		// Each row: dialog type, message, confirm label, and the screen that confirming opens.
		Object[][] cases = {
				{ 1, "为保证账户与资金安全，请完成实名认证绑定银行卡后再提现", "去认证", AddBankActivity.class },
				{ 2, "为保证账户与资金安全，请完成实名认证绑定银行卡后再充值", "去认证", AddBankActivity.class },
				{ 3, "为保证账户与资金安全，请完成实名认证绑定银行卡后再投资", "去认证", AddBankActivity.class },
				{ 4, "为保证资金安全，请先设置交易密码", "立即设置", TradePwdSetOneActivity.class },
				{ 5, "您的银行卡绑定失败，请重新绑定", "重新绑定", AddBankActivity.class },
				{ 6, "您的银行卡正在绑定中，请稍后再投", "查看绑定状态", AddBankResActivity.class },
				{ 7, "账户余额不足，请先充值", "去充值", ChargeActivity.class },
				{ 13, "为保证账户与资金安全，请完成实名认证", "去认证", AddBankActivity.class },
				{ 14, "您当前的账户余额为100元", "立即充值", ChargeActivity.class } };
		for (Object[] c : cases) {
			Bundle extras = dialogType((Integer) c[0]);
			// Every case gets the money and content extras; type 14 shows the content with its
			// font tag rendered away, and type 7 passes the money on to the charge screen.
			extras.putString("money", "100");
			extras.putString("content", "您当前的账户余额为<font color='#ee2f13'>100</font>元");
			FocusActivity focus = open(FocusActivity.class, extras);
			assertEquals(c[1], text(focus, R.id.dialog_msg_txt));
			assertEquals(c[2], text(focus, R.id.sure_btn));
			click(focus, R.id.sure_btn);
			Intent next = next(focus, (Class<?>) c[3]);
			assertTrue(focus.isFinishing());
			if (c[0].equals(7)) {
				assertEquals("100", next.getStringExtra("money"));
			}
		}
	}

	@Test
	public void pushMessageDialogOpensWhatTheMessageNames() throws Exception {
		// Each row: message type, id, URL, and the screen the confirm button should open.
		String[][] cases = { { "project", "7", null, ProjectDetailActivity.class.getName() },
				{ "advice", "3", null, HelpDetailActivity.class.getName() },
				{ "active", null, "https://www.wallet-app.example/weixin/active.html", SubjectActivity.class.getName() } };
		for (String[] c : cases) {
			Bundle extras = dialogType(9);
			extras.putString("title", "新标上线");
			extras.putString("message", "七天标今日开售");
			extras.putString("type", c[0]);
			extras.putString("id", c[1]);
			extras.putString("url", c[2]);
			extras.putString("name", "活动");
			FocusActivity focus = open(FocusActivity.class, extras);
			assertEquals("新标上线", text(focus, R.id.dialog_title_txt));
			assertEquals("七天标今日开售", text(focus, R.id.dialog_msg_txt));
			assertEquals("去看看", text(focus, R.id.sure_btn));
			click(focus, R.id.sure_btn);
			Intent next = shadowOf(focus).getNextStartedActivity();
			assertEquals(c[3], next.getComponent().getClassName());
			assertTrue(focus.isFinishing());
			// A project id of "7" arrives as the long debtId 7, and an advice id of "3" as int id
			// 3 with type 3; an active message passes its URL and uses the name as the title.
			if (c[0].equals("project")) {
				assertEquals(7L, next.getLongExtra("debtId", 0));
			} else if (c[0].equals("advice")) {
				assertEquals(3, next.getIntExtra("id", 0));
				assertEquals(3, next.getIntExtra("type", 0));
			} else {
				assertEquals(c[2], next.getStringExtra("url"));
				assertEquals("活动", next.getStringExtra("title"));
			}
		}
		// Without a message type there is nothing to open, so the confirm button is hidden and
		// only cancel closes the dialog.
		Bundle plain = dialogType(9);
		plain.putString("message", "系统维护通知");
		FocusActivity focus = open(FocusActivity.class, plain);
		assertEquals(View.GONE, focus.findViewById(R.id.sure_btn).getVisibility());
		click(focus, R.id.cancel_btn);
		assertTrue(focus.isFinishing());
	}

	@Test
	public void questionUpdateAndForgottenPasswordDialogs() throws Exception {
		Bundle update = dialogType(8);
		update.putString("version", "1.1");
		update.putString("content", "1.修复已知问题");
		final FocusActivity updating = open(FocusActivity.class, update);
		// The update title is built from the version extra.
		assertEquals("新版本升级  V1.1", text(updating, R.id.dialog_title_txt));
		assertEquals("1.修复已知问题", text(updating, R.id.dialog_msg_txt));
		click(updating, R.id.sure_btn);
		assertEquals("软件更新中...", shadowOf((ProgressDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
		// The progress dialog closes once the download is done, and then an install intent with
		// the APK MIME type is started.
		waitFor(() -> !ShadowProgressDialog.getLatestDialog().isShowing() && shadowOf(updating).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(updating).getNextStartedActivity().getType());
		FocusActivity focus = open(FocusActivity.class, update);
		click(focus, R.id.cancel_btn);
		// Cancelling the update records that in the isUpdate preference.
		assertTrue(prefs().getBoolean("isUpdate", false));

		Bundle ask = dialogType(11);
		ask.putString("msg", "是否放弃设置交易密码？");
		focus = open(FocusActivity.class, ask);
		assertEquals("是否放弃设置交易密码？", text(focus, R.id.dialog_msg_txt));
		click(focus, R.id.sure_btn);
		// Type 11 answers its caller with RESULT_OK and isClose set.
		assertEquals(Activity.RESULT_OK, shadowOf(focus).getResultCode());
		assertTrue(shadowOf(focus).getResultIntent().getBooleanExtra("isClose", false));

		String phone = newUser();
		// Type 12 needs a logged-in user; it starts the trade-password reset with that user's
		// phone once the background lookup answers.
		final FocusActivity forgot = open(FocusActivity.class, dialogType(12));
		click(forgot, R.id.sure_btn);
		waitFor(() -> shadowOf(forgot).peekNextStartedActivity() != null);
		assertEquals(phone, next(forgot, GetTradePwdOneActivity.class).getStringExtra("phone"));

		// With no extras the dialog falls back to its default message, and its button leads on to
		// another message dialog.
		focus = open(FocusActivity.class, null);
		assertEquals("打开微信，搜索并关注官方公众号，及时获取平台最新动态", text(focus, R.id.dialog_msg_txt));
		click(focus, R.id.sure_btn);
		assertEquals("您还未安装微信客户端", text(follow(focus), R.id.dialog_msg_txt));
	}

	private static Object bridge(Activity page) {
		// The page's bridge object, as registered on its WebView under the name
		// "JavaScriptInterface".
		return shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("JavaScriptInterface");
	}

	private static Object call(Object bridge, String method) throws Exception {
		// Bridge methods take no arguments here; setAccessible lets them be called even if not
		// public.
		Method m = bridge.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(bridge);
	}

	private static String to(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** Follows a link of the page as the WebView hands it to the page's client. */
	private static Intent link(Activity page, String url) {
		// The client claims every URL given here; for a page it does not map, it loads the URL in
		// the same WebView and starts nothing, so null comes back.
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void subjectLoadsItsPageAndAnswersIt() throws Exception {
		newUser();
		Bundle extras = new Bundle();
		extras.putString("title", "理财节");
		extras.putString("url", "https://www.wallet-app.example/weixin/active/fest.html");
		SubjectActivity page = open(SubjectActivity.class, extras);
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://www.wallet-app.example/weixin/active/fest.html", shadow.getLastLoadedUrl());
		assertEquals("理财节", text(page, R.id.title_txt));
		// Called by hand, as the WebView would when loading begins, before the bridge's parameters
		// are read.
		shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
		String param = (String) call(bridge(page), "getAndroidParam");
		// With a user logged in, the parameters mark the user as logged in and carry the token
		// BaseActivity holds.
		assertTrue(param, param.contains("\"userLogin\":\"true\"") && param.contains("\"xAuthToken\":\"" + BaseActivity.getToken() + "\""));
		assertTrue(param.contains("\"from\":\"android\""));
		assertEquals(FeedBackActivity.class.getName(), to(link(page, "https://www.wallet-app.example/weixin/#/user/about/aboutfeedback")));
	}

	@Test
	public void subjectLinksOpenTheScreensTheyName() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("url", "http://127.0.0.1/h5/newbie.html");
		SubjectActivity page = open(SubjectActivity.class, extras);
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/h5/newbie.html", null);
		// No user has logged in in this test, so the parameters carry no token.
		assertFalse(((String) call(bridge(page), "getAndroidParam")).contains("xAuthToken"));
		call(bridge(page), "clearAndroidCache");
		// Clearing the cache through the bridge reloads the page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		String w = "https://www.wallet-app.example/weixin/";
		// Without a session the envelope link leads to login; after newUser below, the same link
		// opens the rewards screen.
		assertEquals(LoginActivity.class.getName(), to(link(page, w + "user/envelope.html")));
		Intent login = link(page, w + "user/login.html?callback=" + w + "active/fest.html");
		assertEquals(w + "active/fest.html", login.getStringExtra("callbackUrl"));
		// The debtId is read from a hash route and from a query string alike.
		assertEquals(7L, link(page, w + "#/project/project_info?debtId=7").getLongExtra("debtId", 0));
		assertEquals(8L, link(page, w + "project/proInfo.html?debtId=8&from=home").getLongExtra("debtId", 0));
		assertEquals(ContactUsActivity.class.getName(), to(link(page, w + "#/user/about/aboutContact")));
		assertNull(link(page, "http://127.0.0.1/h5/other.html"));
		assertEquals("http://127.0.0.1/h5/other.html", shadowOf(web).getLastLoadedUrl());
		newUser();
		assertEquals(MyRewardActivity.class.getName(), to(link(page, w + "user/envelope.html")));
		assertEquals(InviteWayActivity.class.getName(), to(link(page, w + "#/user/remmend/recommend_open")));
		// The project list link opens the main tab at index 1 and closes the page.
		Intent tab = link(page, w + "project/list.html");
		assertEquals(MainTab.class.getName(), to(tab));
		assertEquals(1, tab.getIntExtra("index", 0));
		assertTrue(page.isFinishing());
	}

	@Test
	public void agreeLoadsItsPageAndItsLinksOpenTheScreensTheyName() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("title", "注册协议");
		extras.putString("url", "https://www.wealthapp.example/weixin/agreement.html");
		AgreeActivity page = open(AgreeActivity.class, extras);
		assertEquals("https://www.wealthapp.example/weixin/agreement.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("注册协议", text(page, R.id.title_txt));
		String w = "https://www.wealthapp.example/weixin/";
		// Without a session the feedback link leads to login; after newUser it opens the feedback
		// screen.
		assertEquals(LoginActivity.class.getName(), to(link(page, w + "#/user/about/aboutfeedback")));
		newUser();
		assertTrue(((String) call(bridge(page), "getAndroidParam")).contains("\"xAuthToken\":\"" + BaseActivity.getToken() + "\""));
		assertEquals(FeedBackActivity.class.getName(), to(link(page, w + "#/user/about/aboutfeedback")));
		// The interest link opens its screen with status 2, and the envelope link here opens a
		// different rewards screen from the one on the subject page.
		assertEquals(2, link(page, w + "#/user/interest").getIntExtra("status", 0));
		assertEquals(RewardActivity.class.getName(), to(link(page, w + "user/envelope.html")));
		// The site's root opens the main tab at index 0 and closes the page.
		Intent home = link(page, w);
		assertEquals(0, home.getIntExtra("index", -1));
		assertTrue(page.isFinishing());
	}

	@Test
	public void barrageOpensItsActivityOrCloses() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("title", "新手福利 注册送30元红包");
		extras.putString("url", "http://127.0.0.1/h5/newbie.html");
		// A 28×36 PNG is written to a temporary file and passed by file URI, so the image the
		// screen loads is real; the wait lasts until it has been set.
		File png = File.createTempFile("newbie", ".png");
		Bitmap.createBitmap(28, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		extras.putString("img", Uri.fromFile(png).toString());
		final BarrageActivity barrage = open(BarrageActivity.class, extras);
		waitFor(() -> ((ImageView) barrage.findViewById(R.id.barrage_img)).getDrawable() != null);
		// Tapping the image opens the subject page with the same URL and title and closes the
		// barrage.
		click(barrage, R.id.barrage_img);
		Intent subject = next(barrage, SubjectActivity.class);
		assertEquals("http://127.0.0.1/h5/newbie.html", subject.getStringExtra("url"));
		assertEquals("新手福利 注册送30元红包", subject.getStringExtra("title"));
		assertTrue(barrage.isFinishing());

		BarrageActivity closed = open(BarrageActivity.class, extras);
		// The close button finishes the barrage without opening anything.
		click(closed, R.id.barrage_close_btn);
		assertTrue(closed.isFinishing());
	}
}
