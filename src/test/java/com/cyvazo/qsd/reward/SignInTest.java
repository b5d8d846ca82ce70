/*
 * Checks daily sign-in end to end against the server's clock. Each test pins the default time zone
 * to GMT+8 first and restores it after, reaches the sign-in page through the home tile, and waits
 * for the streak the server reports. Later days are simulated by moving the server's day offset,
 * and the app's calendar view is inspected through reflection.
 */
package com.cyvazo.qsd.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.SignInInfo;
import com.cyvazo.qsd.ui.dialog.SignInRewardActivity;
import com.cyvazo.qsd.ui.dialog.SignInRewardDialog;
import com.cyvazo.qsd.ui.main.IndexActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.RecommendActivity;
import com.cyvazo.qsd.ui.my.RewardActivity;
import com.cyvazo.qsd.ui.signIn.SignInActivity;
import com.eldatro.demo.R;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SignInTest extends AppTest {
	private final TimeZone zone = TimeZone.getDefault();

	/** The platform's dates are Beijing time; so are the phones that the app is made for. */
	@Before
	public void beijingTime() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	/** Taps the home tab's sign-in tile and returns the sign-in page that opens. */
	static Activity signIn() throws Exception {
		final IndexActivity home = open(IndexActivity.class, null);
		// The tile is clicked only once it is visible and its label has loaded; an earlier click
		// may not reach a ready listener.
		waitFor(() -> home.findViewById(R.id.signin_layout).isShown() && text(home, R.id.sign_txt1).equals("连续签到领红包"));
		click(home, R.id.signin_layout);
		// A one-element array lets the lambda keep the activity it found; the wait retries follow
		// until that activity is non-null.
		final Activity[] page = new Activity[1];
		waitFor(() -> (page[0] = follow(home)) != null);
		assertTrue(page[0] instanceof SignInActivity);
		return page[0];
	}

	/** Waits until the sign-in page shows that streak (the server's count replaces the one it was opened with). */
	static void streak(Activity page, final String days) throws Exception {
		final TextView count = (TextView) page.findViewById(R.id.day_txt);
		waitFor(() -> days.equals(count.getText().toString()));
	}

	@Test
	public void signingInCountsTheDayOnTheCalendar() throws Exception {
		RewardTest.user("100", "");
		final Activity page = signIn();
		// The first sign-in of the day pops the reward dialog with a streak of 1.
		Activity dialog = follow(page);
		assertTrue(dialog instanceof SignInRewardDialog);
		assertEquals("您本月已连续签到1天，请再接再厉！", ((TextView) dialog.findViewById(R.id.dialog_msg_txt)).getText());
		// Read after the zone is set to GMT+8, so today matches the day the server records.
		final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		final Object calendar = page.findViewById(R.id.monthDateView);
		// signDaysList is a private field of the calendar view, so reflection is used to see which
		// days it marks.
		waitFor(() -> ReflectionHelpers.<List<Integer>>getField(calendar, "signDaysList").contains(today));
		assertEquals(1, ReflectionHelpers.<List<Integer>>getField(calendar, "signDaysList").size());
		streak(page, "1");
	}

	@Test
	public void signingInTwiceOnOneDayCountsOnce() throws Exception {
		RewardTest.user("100", "");
		follow(signIn());
		Activity again = signIn();
		// A second sign-in on the same day opens no dialog and leaves the streak at 1.
		assertNull(follow(again));
		streak(again, "1");
		final RecommendActivity other = open(RecommendActivity.class, null);
		waitFor(() -> "已签到".equals(((TextView) other.findViewById(R.id.sign_in_txt)).getText().toString()));
		click(other, R.id.sign_ll);
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		assertTrue(follow(other) instanceof SignInActivity);
	}

	@Test
	public void threeDaysInARowEarnTheReward() throws Exception {
		RewardTest.user("100", "");
		LocalDate now = LocalDate.now(ZoneOffset.ofHours(8));
		// Days from today to the first of next month, so the streak starts at a month start and
		// never crosses into another month; on the 30th of a 31-day month this is 31 - 30 + 1 = 2.
		int firstOfNextMonth = now.lengthOfMonth() - now.getDayOfMonth() + 1;
		for (int day = 0; day < 2; day++) {
			server.setDayOffset(firstOfNextMonth + day);
			Activity page = signIn();
			assertEquals("您本月已连续签到" + (day + 1) + "天，请再接再厉！",
					((TextView) follow(page).findViewById(R.id.dialog_msg_txt)).getText());
		}
		// The third consecutive day brings up the reward screen instead of the plain dialog.
		server.setDayOffset(firstOfNextMonth + 2);
		Activity page = signIn();
		Activity reward = follow(page);
		streak(page, "3");
		assertTrue(texts(reward.getWindow().getDecorView()).contains("恭喜您获得连续签到3天奖励\n5元红包\n立即使用"));
		click(reward, R.id.sure_btn);
		Intent main = shadowOf(reward).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), main.getComponent().getClassName());
		// Using the reward leads to the main tab page at index 1.
		assertEquals(1, main.getIntExtra("index", 0));
		final RewardActivity mine = open(RewardActivity.class, extras("status", 1));
		waitFor(() -> texts(mine.findViewById(R.id.reward_listview)).contains("¥5.00"));
	}

	@Test
	public void theOtherVersionsPopupShowsTheStreakDigits() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("count", "12");
		// Fully qualified because the other SignInActivity, from the signIn package, is the one
		// imported.
		Activity popup = open(com.cyvazo.qsd.ui.dialog.SignInActivity.class, extras);
		// A count of 12 is shown as three single digits, 0, 1 and 2, each in its own view.
		assertTrue(texts(popup.getWindow().getDecorView()).contains("已连续签到\n0\n1\n2\n天"));
		click(popup, R.id.sign_reward);
		Activity reward = follow(popup);
		assertTrue(reward instanceof SignInRewardActivity);
		click(reward, R.id.use_btn);
		assertEquals(1, shadowOf(reward).getNextStartedActivity().getIntExtra("index", 0));

		extras.putString("count", "3");
		// Gson parses this leniently, so the single quotes and unquoted names are accepted.
		extras.putSerializable("signInReward", new Gson().fromJson("{continuousTimes:'3',awardContainerList:[{name:'连续签到3天奖励',"
				+ "activityAwardBOList:[{name:'5元红包',typeMsg:'红包'}]}]}", SignInInfo.class));
		popup = open(com.cyvazo.qsd.ui.dialog.SignInActivity.class, extras);
		click(popup, R.id.sign_reward);
		assertTrue(shown(follow(popup)).contains("5元红包\n连续签到3天奖励"));
	}
}
