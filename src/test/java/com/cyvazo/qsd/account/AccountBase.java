/*
 * Shared base of the account tests. Before each test it clears the record of started activities,
 * so started and go see only what this test's screens start. Helpers check a login against the
 * server, build the screen the app started of a given class, tap only where a user could, and draw
 * on the gesture pad.
 */
package com.cyvazo.qsd.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.Response;
import com.eldatro.demo.R;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the account tests: log-in checks, screens followed by class, taps and gestures as the user makes them. */
abstract class AccountBase extends AppTest {
	static final String PWD = LOGIN_PWD;

	@Before
	public void forgetStartedScreens() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	static boolean canLogIn(String phone, String pwd) {
		// True only on status "0"; unlike post(path, ...), a refusal returns false instead of
		// failing.
		return "0".equals(post("common/login.do", Response.class, "username", phone, "password", pwd).getStatus());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T go(Class<T> cls) throws Exception {
		// Waits until the app starts that class, then builds it from that very intent, so it gets
		// the extras its caller passed.
		return (T) Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** A tap as the user makes it: only on a shown, enabled view. */
	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		// Stricter than AppTest.click: a hidden or disabled view fails the test instead of being
		// clicked.
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
	}

	/** Draws through the points (1-9, left to right, top to bottom) of the gesture pad. */
	static void draw(Activity a, int... points) {
		View pad = a.findViewById(R.id.gesture_lockview);
		// A third of the pad's width is used for both columns and rows.
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= points.length; i++) {
			// The loop runs one step past the points, and that step repeats the last point as
			// ACTION_UP. Points 1,2,3,6 give DOWN at 1, MOVE at 2, 3 and 6, then UP at 6. Point 6
			// (p = 5) sits at column 5 % 3 = 2, row 5 / 3 = 1, so at (2.5, 1.5) cells.
			int p = points[Math.min(i, points.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			// All events share the one timestamp t.
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, cell * (p % 3) + cell / 2, cell * (p / 3) + cell / 2, 0));
		}
	}
}
