package com.cyvazo.qsd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.dialog.SignInDialog;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Helpers of the account tests: users made through the app's HTTP client, screens followed by class. */
abstract class AccountBase extends AppTest {
	static final String PWD = "abc123";

	@Before
	public void forgetStartedScreens() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.eldatro.demo", Context.MODE_PRIVATE);
	}

	static String newPhone() {
		return "138" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** A request as the screens send it, with the session the app holds. */
	static <T> T post(String path, Class<T> cls, String... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return HttpHelper.getInstance().doHttpsPost(RuntimeEnvironment.getApplication(),
				"https://www.example.com/api/" + path, map, cls);
	}

	static boolean canLogIn(String phone, String pwd) {
		return "0".equals(post("common/login.do", Response.class, "username", phone, "password", pwd).getStatus());
	}

	/** A registered user, logged in as the app keeps it after registering. */
	static String user() {
		String phone = newPhone();
		post("common/sendMoibleSms.do", Response.class, "mobile", phone, "sendFlag", "0");
		assertEquals("0", post("common/register.do", Response.class, "username", phone, "password", PWD, "smsCode",
				server.lastSmsCode(phone)).getStatus());
		prefs().edit().putString("username", phone).putString("pwd", PWD).putString("token", BaseActivity.getToken())
				.commit();
		return phone;
	}

	/** The last screen of that class that the app started (later ones are dropped), once it is started. */
	static Intent started(final Class<?> cls) throws Exception {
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

	@SuppressWarnings("unchecked")
	static <T extends Activity> T go(Class<T> cls) throws Exception {
		return (T) Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** The message the app shows in its SignInDialog. */
	static String message() throws Exception {
		return started(SignInDialog.class).getStringExtra("message");
	}

	static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A tap as the user makes it: only on a shown, enabled view. */
	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
	}

	/** Taps the digits on the keypad of a trade-password view. */
	static void keys(Activity a, String digits) {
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

	/** Draws through the points (1-9, left to right, top to bottom) of the gesture pad. */
	static void draw(Activity a, int... points) {
		View pad = a.findViewById(R.id.gesture_lockview);
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell * (p % 3) + cell / 2, cell * (p / 3) + cell / 2, 0));
		}
	}
}
