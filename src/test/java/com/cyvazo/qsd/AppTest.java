package com.cyvazo.qsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.cyvazo.qsd.ui.view.pullToRefresh.PullToRefreshLayout;
import com.eldatro.demo.R;

import stubserver.PlatformServer;

/** The app's jobs as a user runs them, against the server stand-in started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The login password of the users that the tests make. */
	protected static final String LOGIN_PWD = "abc123";
	protected static PlatformServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = PlatformServer.start(0);
		System.setProperty("qsd.server", "http://127.0.0.1:" + server.getPort());
	}

	/** Each test is a fresh start of the app: no session from a test before. */
	@Before
	public void freshSession() {
		BaseActivity.token = "";
	}

	/** The requests that a test's screens started end before the next test: a late re-login would change its session. */
	@After
	public void endRequests() throws Exception {
		for (int i = 0; i < 3; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A test that moved the server's day on leaves it at today. */
	@After
	public void today() {
		server.setDayOffset(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("qsd.server");
	}

	/** Runs the main looper, with the clock, until the condition holds (background requests go on meanwhile). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	protected static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** Opens the screen that the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Every text the screen shows, in order. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	/** Grants the manifest's permissions, as the installer does for an app that targets SDK 22. */
	public static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
	}

	/** The preferences, named by the package, where the app keeps its session. */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.eldatro.demo", Context.MODE_PRIVATE);
	}

	protected static String newPhone() {
		return "138" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A request as the screens send it, with the session the app holds. */
	protected static <T> T post(String path, Class<T> cls, String... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return HttpHelper.getInstance().doHttpsPost(RuntimeEnvironment.getApplication(),
				"https://www.example.com/api/" + path, map, cls);
	}

	/** Sends a request as the screens send it; fails unless the server answers status "0". */
	protected static Response post(String path, String... keysAndValues) {
		Response r = post(path, Response.class, keysAndValues);
		assertEquals(path + ": " + r.getMessage(), "0", r.getStatus());
		return r;
	}

	/** Keeps the session the app holds for this user as the app keeps it after logging in (user name, password, token). */
	protected static void keepSession(String phone) {
		prefs().edit().putString("username", phone).putString("pwd", LOGIN_PWD).putString("token", BaseActivity.getToken())
				.commit();
	}

	/** A new user (invited by the referee, "" for none), registered and logged in as the app keeps it. */
	protected static String newUser(String referee) {
		String phone = newPhone();
		post("common/sendMoibleSms.do", "mobile", phone, "sendFlag", "0");
		post("common/register.do", "username", phone, "password", LOGIN_PWD, "referee", referee, "smsCode",
				server.lastSmsCode(phone));
		keepSession(phone);
		return phone;
	}

	protected static String newUser() {
		return newUser("");
	}

	/**
	 * A new logged-in user (invited by the referee, "" for none) with this trade password and, unless the balance is
	 * null, a bound card whose number ends in cardEnd and the balance recharged from it ("0" for none).
	 */
	protected static String newCustomer(String tradePwd, String balance, String referee, String cardEnd) {
		String phone = newUser(referee);
		post("user/safety/setTradePassword.do", "tradePassword", tradePwd);
		if (balance != null) {
			post("member/bingCardstep1.do", "tel", phone, "idcard", "1101011990" + phone.substring(3), "cardno",
					"6222020" + phone.substring(3) + cardEnd, "cardName", "张三", "bankName", "");
			post("member/bingCardstep2.do", "phoneCode", server.lastSmsCode(phone));
			if (!"0".equals(balance)) {
				post("user/account/recharge.do", "money", balance, "password", tradePwd);
			}
		}
		return phone;
	}

	protected static String newCustomer(String tradePwd, String balance) {
		return newCustomer(tradePwd, balance, "", "0000");
	}

	/** A bundle of extras: strings, ints, longs, booleans and serializables. */
	protected static Bundle extras(Object... keysAndValues) {
		Bundle b = new Bundle();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String k = (String) keysAndValues[i];
			Object v = keysAndValues[i + 1];
			if (v instanceof String) {
				b.putString(k, (String) v);
			} else if (v instanceof Integer) {
				b.putInt(k, (Integer) v);
			} else if (v instanceof Long) {
				b.putLong(k, (Long) v);
			} else if (v instanceof Boolean) {
				b.putBoolean(k, (Boolean) v);
			} else {
				b.putSerializable(k, (Serializable) v);
			}
		}
		return b;
	}

	/** The screen last started, without taking it off the list. */
	protected static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The last screen of that class that the app started (later ones are dropped), once it is started. */
	protected static Intent started(final Class<?> cls) throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] hit = new Intent[1];
		waitFor(() -> {
			Intent i;
			while (hit[0] == null && (i = app.getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					hit[0] = i;
				}
			}
			return hit[0] != null;
		});
		return hit[0];
	}

	/** The message the app shows in its SignInDialog (BaseActivity.showMessage opens it with the message). */
	protected static String message() throws Exception {
		return started(SignInDialog.class).getStringExtra("message");
	}

	/** Every text the screen shows, in order. */
	protected static String shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Pulls up for the next page, as the list's pull-to-refresh layout does on release. */
	protected static void loadMore(View page) throws Exception {
		PullToRefreshLayout layout = (PullToRefreshLayout) page.findViewById(R.id.refresh_view);
		java.lang.reflect.Field listener = PullToRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((PullToRefreshLayout.OnRefreshListener) listener.get(layout)).onLoadMore(layout);
	}

	/** Taps the digits on the keypad of a trade-password view. */
	protected static void keys(Activity a, String digits) {
		ViewGroup board = (ViewGroup) a.findViewById(R.id.gv_keybord);
		for (char c : digits.toCharArray()) {
			for (int r = 0; r < board.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) board.getChildAt(r);
				for (int k = 0; k < row.getChildCount(); k++) {
					if (((TextView) row.getChildAt(k)).getText().toString().equals(String.valueOf(c))) {
						row.getChildAt(k).performClick();
					}
				}
			}
		}
	}
}
