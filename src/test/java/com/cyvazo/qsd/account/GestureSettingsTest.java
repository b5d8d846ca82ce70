/*
 * Walks the gesture lock, profile, settings, cache clearing and update check as a freshly
 * registered user meets them, checking both what the screens show and what they store. A gesture
 * is stored in preferences under the phone number followed by "GestureKey", as the pad points
 * drawn, in order. Each flow taps through its screens and follows the ones the app starts with go
 * or started, so it depends on the screens starting one another in that order.
 */
package com.cyvazo.qsd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.CheckBox;

import com.cyvazo.qsd.bean.BankCard;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.ui.dialog.ClearDataActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.main.MoreActivity;
import com.cyvazo.qsd.ui.more.NewVersionDialog;
import com.cyvazo.qsd.ui.my.IdentifyInfoActivity;
import com.cyvazo.qsd.ui.my.LoginPwdActivity;
import com.cyvazo.qsd.ui.my.MyInfoActivity;
import com.cyvazo.qsd.ui.my.SettingsActivity;
import com.cyvazo.qsd.ui.my.UserinfoActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.GestureActivity;
import com.cyvazo.qsd.ui.protal.GestureLockActivity;
import com.cyvazo.qsd.ui.protal.RememberPwdActivity;
import com.eldatro.demo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class GestureSettingsTest extends AccountBase {

	/**
	 * An empty string means no gesture is stored for this phone.
	 */
	static String gesture(String phone) {
		return prefs().getString(phone + "GestureKey", "");
	}

	/** Draws a new gesture twice on the gesture screen the app has started. */
	static void setGesture(int... points) throws Exception {
		// The second identical drawing confirms the gesture; the screen finishing shows it was
		// accepted.
		Activity lock = go(GestureLockActivity.class);
		draw(lock, points);
		draw(lock, points);
		assertTrue(lock.isFinishing());
	}

	@Test
	public void gestureLockSetAndAskedAtTheStart() throws Exception {
		String phone = newUser();
		Activity settings = open(UserinfoActivity.class, PasswordTest.userInfo());
		assertEquals("未设置", text(settings, R.id.gesture_txt));
		tap(settings, R.id.gesture_layout);
		Activity lock = go(GestureLockActivity.class);
		// Three points are below the minimum, so only the hint changes.
		draw(lock, 1, 2, 3);
		assertEquals("至少连续绘制4个点", text(lock, R.id.set_gesture_txt));
		draw(lock, 1, 2, 3, 6);
		assertEquals("请再次绘制手势密码", text(lock, R.id.set_gesture_txt));
		// A valid first drawing stores nothing until it is confirmed.
		assertEquals("", gesture(phone));
		// A different second drawing is rejected, and the next 1,2,3,6 still counts as the
		// confirmation, as the finish and the stored "1236" show.
		draw(lock, 1, 2, 3, 5);
		assertEquals("与上次绘制不一致，请重新绘制", text(lock, R.id.set_gesture_txt));
		draw(lock, 1, 2, 3, 6);
		assertTrue(lock.isFinishing());
		// The points are stored as their digits joined, so 1,2,3,6 becomes "1236".
		assertEquals("1236", gesture(phone));

		Activity unlock = open(GestureActivity.class, null);
		// The greeting masks the middle four digits, so 13812345678 shows as 138****5678.
		assertTrue(shown(unlock).contains("欢迎，" + phone.substring(0, 3) + "****" + phone.substring(7)));
		draw(unlock, 1, 2, 3, 5);
		assertTrue(unlock.findViewById(R.id.set_gesture_txt).isShown());
		assertEquals("手势密码错误，请重新绘制", text(unlock, R.id.set_gesture_txt));
		assertFalse(unlock.isFinishing());
		draw(unlock, 1, 2, 3, 6);
		// A correct drawing leads on to MainTab; started waits for it before the finishing check.
		started(MainTab.class);
		assertTrue(unlock.isFinishing());
	}

	@Test
	public void changeAndTurnOffGesture() throws Exception {
		String phone = newUser();
		// Planted straight in the preferences, so the test starts with a lock already set.
		prefs().edit().putString(phone + "GestureKey", "1236").commit();
		Activity settings = open(SettingsActivity.class, PasswordTest.userInfo());
		tap(settings, R.id.gesture_layout);
		Activity manage = go(LoginPwdActivity.class);
		assertTrue(((CheckBox) manage.findViewById(R.id.gesture_cb)).isChecked());
		tap(manage, R.id.edit_layout);
		Activity change = go(GestureLockActivity.class);
		draw(change, 1, 2, 3, 5);
		assertEquals("手势密码错误，请重新绘制", text(change, R.id.set_gesture_txt));
		draw(change, 1, 2, 3, 6);
		// A change first asks for the old gesture, and the new one is stored only after it is
		// drawn twice, so "1236" remains after the first drawing.
		assertEquals("请绘制新的手势密码", text(change, R.id.set_gesture_txt));
		draw(change, 7, 8, 9, 6);
		assertEquals("1236", gesture(phone));
		draw(change, 7, 8, 9, 6);
		assertTrue(change.isFinishing());
		assertEquals("7896", gesture(phone));

		// Unchecking the box asks for the current gesture once and then clears it to "".
		tap(manage, R.id.gesture_cb);
		Activity verify = go(GestureLockActivity.class);
		draw(verify, 7, 8, 9, 6);
		assertTrue(verify.isFinishing());
		assertEquals("", gesture(phone));
	}

	@Test
	public void forgottenGesture() throws Exception {
		String phone = newUser();
		prefs().edit().putString(phone + "GestureKey", "1236").commit();
		Activity unlock = open(GestureActivity.class, null);
		tap(unlock, R.id.set_gesture_cancel);
		Activity remember = go(RememberPwdActivity.class);
		assertEquals(phone, text(remember, R.id.phone_edt));
		assertFalse(remember.findViewById(R.id.phone_edt).isEnabled());
		tap(remember, R.id.get_code_btn);
		// The countdown text shows that the code was requested, so lastSmsCode now has this
		// phone's code.
		waitFor(() -> text(remember, R.id.get_code_btn).contains("秒后"));
		type(remember, R.id.code_edt, server.lastSmsCode(phone));
		tap(remember, R.id.next_btn);
		// After the SMS check a new gesture is set; five points are accepted.
		setGesture(7, 8, 9, 6, 3);
		assertEquals("78963", gesture(phone));
		// The first unlock screen is still open and accepts the new gesture.
		draw(unlock, 7, 8, 9, 6, 3);
		started(MainTab.class);
	}

	@Test
	public void profileAndSettingsRows() throws Exception {
		String phone = newUser();
		// Binds a card without recharging; the Response.class overload doesn't assert the status.
		post("member/bingCardstep1.do", Response.class, "tel", phone, "idcard", "1101011990" + phone.substring(3),
				"cardno", "6222020" + phone.substring(3) + "0000", "cardName", "张三", "bankName", "");
		post("member/bingCardstep2.do", Response.class, "phoneCode", server.lastSmsCode(phone));
		Bundle extras = PasswordTest.userInfo();
		Activity settings = open(SettingsActivity.class, extras);
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(settings, R.id.user_phone_txt));
		assertTrue(settings.findViewById(R.id.user_phone_txt).isShown());
		assertTrue(shown(settings).contains("交易密码\n未设置\n手势密码\n未设置"));

		Activity info = open(MyInfoActivity.class, extras);
		waitFor(() -> text(info, R.id.user_card_txt).equals("中国工商银行") && text(info, R.id.user_name_txt).equals("*三"));
		// The id shows its first three and last four digits, and those last four equal the phone's
		// because the id was built from it: phone ...5678 shows "110*******5678".
		assertEquals("110*******" + phone.substring(7), text(info, R.id.user_idcard_txt));
		// The card number keeps its first and last four digits, ending in the "0000" bound above.
		assertEquals("6222***********0000", text(info, R.id.user_cardno_txt));
		tap(info, R.id.id_layout);
		Activity identity = go(IdentifyInfoActivity.class);
		assertTrue(shown(identity).contains("*三\n身份证号\n110*******" + phone.substring(7) + "\n认证银行卡\n中国工商银行\n尾号0000"));

		// A second user takes over the session, so the next screen belongs to a user with no card.
		newUser();
		Activity noCard = open(UserinfoActivity.class, PasswordTest.userInfo());
		// The screen's private mBankCard is read by reflection to wait until the card request has
		// returned before the row texts are checked.
		waitFor(() -> ReflectionHelpers.<BankCard>getField(noCard, "mBankCard").getData() != null
				&& text(noCard, R.id.id_set_txt).equals("未认证") && text(noCard, R.id.card_set_txt).equals("未绑定"));
		tap(noCard, R.id.cardno_layout);
		started(AddBankActivity.class);
	}

	@Test
	public void clearCachedData() throws Exception {
		newUser();
		// the start screens set the image loader up before any settings screen opens
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		File cache = new File(Environment.getExternalStorageDirectory(), "com.eldatro.demo/imageloader");
		// Both calls return true only when the directory and the file are newly made.
		assertTrue(cache.mkdirs() && new File(cache, "banner.png").createNewFile());
		Activity settings = open(SettingsActivity.class, PasswordTest.userInfo());
		tap(settings, R.id.clear_layout);
		Activity clear = go(ClearDataActivity.class);
		tap(clear, R.id.sure_btn);
		assertEquals("清除成功", message());
		assertTrue(clear.isFinishing());
		// The parent of the imageloader directory must be gone, so the whole app folder on
		// external storage was removed, not just the file.
		assertFalse(cache.getParentFile().exists());
	}

	@Test
	public void versionCheckAndDownload() throws Exception {
		Activity more = open(MoreActivity.class, null);
		tap(more, R.id.update_layout);
		// At the installed version the check reports up to date through the message dialog.
		assertEquals("该版本为最新版本", message());

		// an older installation, below the lowest version the server still supports: the update is forced
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The version name is changed before the screen opens, so the screen shows V0.9.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.eldatro.demo").versionName = "0.9";
		Activity old = open(MoreActivity.class, null);
		assertTrue(shown(old).contains("V0.9"));
		tap(old, R.id.update_layout);
		Activity update = go(NewVersionDialog.class);
		assertTrue(shown(update).contains("新版本升级  V1.0\n1.修复已知问题\n2.优化投资体验"));
		tap(update, R.id.sure_btn);
		final Intent[] install = new Intent[1];
		// The download runs in the background, so the install intent is polled for.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The view intent's data is the downloaded file, which must be non-empty.
		File apk = new File(install[0].getData().getPath());
		assertEquals("app.apk", apk.getName());
		assertTrue(Files.size(apk.toPath()) > 0);
		// Waits until the latest dialog has closed, so nothing from the download outlives the
		// test.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
