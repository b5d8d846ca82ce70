/*
 * Tests the launch path and app-wide hooks. WelcomeActivity leads to the guide, the gesture lock
 * or MainTab; the home tab fills from the server; push clicks and messages start the screens they
 * name; and the crash handler writes a report file. start, guideSeen, push and next are the shared
 * helpers. next removes each started intent as it reads it, so a test must read intents in the
 * order the app started them.
 */
package com.cyvazo.qsd.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.ui.CrashHandler;
import com.cyvazo.qsd.ui.active.BarrageActivity;
import com.cyvazo.qsd.ui.main.DiscoverActivity;
import com.cyvazo.qsd.ui.main.IndexActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.SubjectActivity;
import com.cyvazo.qsd.ui.more.FocusActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.cyvazo.qsd.ui.more.NewVersionDialog;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.protal.GestureActivity;
import com.cyvazo.qsd.ui.protal.GuideActivity;
import com.cyvazo.qsd.ui.protal.WelcomeActivity;
import com.cyvazo.qsd.ui.view.FloatView;
import com.eldatro.demo.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.youth.banner.Banner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, guide, gesture lock or the four tabs with the home page; push messages; the crash handler. */
@Config(shadows = { TabShadows.Group.class, TabShadows.Tabs.class, TabShadows.Host.class, TabShadows.Spec.class,
		TabShadows.Children.class })
public class StartTest extends AppTest {

	@Before
	public void install() throws Exception {
		// Runs before every test, so each one starts with the permissions already granted.
		grantPermissions();
	}

	/** Launches the app's launcher screen and opens the screen it leaves for. */
	public static Activity start() throws Exception {
		final Activity welcome = open(WelcomeActivity.class, null);
		// The splash finishes itself once it has started the next screen, which follow then opens.
		waitFor(() -> welcome.isFinishing());
		return follow(welcome);
	}

	static void guideSeen() {
		// Stores the string "false", not a boolean, under the guide key; without it start opens
		// GuideActivity, as firstStartShowsGuideOnce shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", Context.MODE_PRIVATE).edit()
				.putString("guide_activity", "false").commit();
	}

	@Test
	public void startOpensHomeTabWithServerData() throws Exception {
		guideSeen();
		final Activity welcome = open(WelcomeActivity.class, null);
		// Also waits for floatImg, so the float image data is already saved when the tabs are
		// built.
		waitFor(() -> welcome.isFinishing() && prefs().getString("floatImg", "").length() > 0);
		Intent launched = shadowOf(welcome).getNextStartedActivity();
		// Built through a controller instead of open so that this same instance can later receive
		// a new intent.
		ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class, launched).setup();
		MainTab tab = controller.get();
		final View root = tab.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("月薪宝1708期") && texts(root).contains("12,850,000"));
		String home = texts(root);
		assertTrue(home, home.contains("理财小课堂：如何选择适合自己的理财产品"));
		assertTrue(home, home.contains("新手专享第18期") && home.contains("100\n起投金额") && home.contains("平台累计投资"));
		assertTrue(home, home.contains("首页") && home.contains("理财") && home.contains("发现") && home.contains("我的"));
		Application app = RuntimeEnvironment.getApplication();
		// The popup page is the first screen started; consuming it here makes the banner click's
		// intent the next one.
		Intent popup = next(app);
		assertEquals(BarrageActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("http://127.0.0.1/h5/festival.html", popup.getStringExtra("url"));
		IndexActivity index = (IndexActivity) tab.getCurrentActivity();
		Banner banner = (Banner) index.findViewById(R.id.banner);
		// Two banner images come from the server data.
		assertEquals(2, banner.getChildCount());
		assertTrue(banner.getChildAt(0).performClick());
		assertEquals("http://127.0.0.1/h5/newbie.html", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		// Nothing else was started after the banner's intent.
		assertNull("no update offered: the app is the latest version", shadowOf(app).getNextStartedActivity());

		ViewGroup content = (ViewGroup) tab.findViewById(android.R.id.content);
		// The float view is added as the last child of the content view.
		View floatView = content.getChildAt(content.getChildCount() - 1);
		assertTrue(floatView instanceof FloatView && floatView.getVisibility() == View.VISIBLE);

		click(index, R.id.notice_txt);
		Intent again = shadowOf(app).getNextStartedActivity();
		// MainTab is singleTask: Android hands the intent to the running one
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				app.getPackageManager().getActivityInfo(again.getComponent(), 0).launchMode);
		// Replays the singleTask delivery by hand: pause, pass the intent to the same instance,
		// resume.
		controller.pause().newIntent(again).resume();
		waitFor(() -> texts(root).contains("平台累计成交额突破3.5亿元"));
		assertEquals(DiscoverActivity.class, tab.getCurrentActivity().getClass());
		assertEquals(View.GONE, floatView.getVisibility());
		// The chosen tab index is saved: 2, together with the discover tab checked above.
		assertEquals(2, prefs().getInt("index", 0));
	}

	@Test
	public void firstStartShowsGuideOnce() throws Exception {
		Activity guide = start();
		assertEquals(GuideActivity.class, guide.getClass());
		// The close button is hidden on the first page; moving the pager to position 3 lets the
		// click go through.
		assertEquals(View.GONE, guide.findViewById(R.id.btn_close_guide).getVisibility());
		((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(3);
		click(guide, R.id.btn_close_guide);
		assertEquals(MainTab.class, follow(guide).getClass());
		// A second start skips the guide, so closing it was remembered.
		assertEquals(MainTab.class, start().getClass());
	}

	@Test
	public void gestureLockComesBeforeTabsWhenSet() throws Exception {
		guideSeen();
		String phone = newUser();
		// The gesture key is stored per user under the phone number followed by GestureKey; a
		// non-empty key sends start to GestureActivity, an empty one to MainTab.
		prefs().edit().putString(phone + "GestureKey", "0124").commit();
		assertEquals(GestureActivity.class, start().getClass());
		prefs().edit().putString(phone + "GestureKey", "").commit();
		assertEquals(MainTab.class, start().getClass());
	}

	@Test
	public void unreachableServerPromptsAndStillOpensTabs() throws Exception {
		guideSeen();
		String running = System.getProperty("qsd.server");
		System.setProperty("qsd.server", "http://127.0.0.1:1");
		try {
			final MainTab tab = (MainTab) start();
			// Exactly two toasts are awaited, and the server error message must be one of them.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertTrue(ShadowToast.showedToast("服务器异常，请稍后再试"));
			String home = texts(tab.getWindow().getDecorView());
			assertTrue(home, home.contains("首页") && !home.contains("新手专享第18期"));
			// Without server data the image area still holds its two children.
			assertEquals(2, ((ViewGroup) tab.getCurrentActivity().findViewById(R.id.img_layout)).getChildCount());
		} finally {
			System.setProperty("qsd.server", running);
		}
	}

	@Test
	public void olderVersionIsOfferedTheUpdate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Marking the installed version as 0.9 makes the server's version newer, so IndexActivity
		// must offer the update.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		final Activity index = open(IndexActivity.class, null);
		// peek leaves the intent in place, so follow can still open it.
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		Activity dialog = follow(index);
		assertEquals(NewVersionDialog.class, dialog.getClass());
		String shown = texts(dialog.getWindow().getDecorView());
		assertTrue(shown, shown.contains("新版本升级  V1.0") && shown.contains("优化投资体验"));
	}

	@Test
	public void pushMessagesOpenTheScreenTheyName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushAgent agent = PushAgent.getInstance(app);
		// A project push starts ProjectDetailActivity, with the string id 1002 turned into the
		// long extra debtId.
		agent.getNotificationClickHandler().dealWithCustomAction(app, push("project", "1002"));
		Intent project = next(app);
		assertEquals(ProjectDetailActivity.class.getName(), project.getComponent().getClassName());
		assertEquals(1002L, project.getLongExtra("debtId", 0));

		// An advice push passes its id as int extra 3, and HelpDetailActivity then loads that
		// advice.
		agent.getNotificationClickHandler().openActivity(app, push("advice", "3"));
		Intent advice = next(app);
		assertEquals(3, advice.getIntExtra("id", 0));
		assertTrue(NewsTest.page(open(HelpDetailActivity.class, advice.getExtras())).contains("分散投资"));

		UMessage active = push("active", "0");
		// An active push carries its page url in the extras, and the url is passed on to
		// SubjectActivity.
		active.extra.put("url", "http://127.0.0.1/h5/signin.html");
		agent.getNotificationClickHandler().dealWithCustomAction(app, active);
		Intent subject = next(app);
		assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals("http://127.0.0.1/h5/signin.html", subject.getStringExtra("url"));

		UMessage custom = push("project", "1001");
		// The custom message text is shown on FocusActivity together with the title.
		custom.custom = "新手专享第18期开售";
		agent.getMessageHandler().dealWithCustomMessage(app, custom);
		Activity focus = open(FocusActivity.class, next(app).getExtras());
		String shown = texts(focus.getWindow().getDecorView());
		assertTrue(shown, shown.contains("平台消息") && shown.contains("新手专享第18期开售") && shown.contains("去看看"));
	}

	private static UMessage push(String type, String id) {
		UMessage msg = new UMessage();
		msg.title = "平台消息";
		// extra must be created here before keys can be put in it; every push carries type, id and
		// a name.
		msg.extra = new HashMap<String, String>();
		msg.extra.put("type", type);
		msg.extra.put("id", id);
		msg.extra.put("name", "签到有礼");
		return msg;
	}

	private static Intent next(Application app) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable; each
		// getNextStartedActivity call removes the intent it returns, so repeated calls step
		// through started screens in order.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void crashHandlerKeepsTheReport() throws Exception {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		// Each Robolectric sandbox of this JVM loads its own CrashHandler, and each wraps the one before: start afresh.
		Thread.setDefaultUncaughtExceptionHandler(null);
		((CrashHandler) handler).init(RuntimeEnvironment.getApplication());
		// The handler is called directly, and the test expects exactly one report in the crash
		// folder under the app's files directory.
		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
		assertEquals(1, reports.length);
		// Read as UTF-8 so the Chinese message compares intact.
		assertTrue(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8").contains("测试崩溃"));
	}
}
