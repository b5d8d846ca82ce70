/*
 * Drives registration, login, logout, lockout and automatic re-login through the app's own
 * screens, typing and tapping as a user would, then checks the screen that follows and what the
 * server reports for the session. Users are made through the shared helpers, and SMS codes are
 * read back from the in-process server. Checks made with post carry whatever token BaseActivity
 * holds at that moment, so a test that swaps that token decides which session the next post speaks
 * for. The saved preferences (username, pwd, token, SystemTime) are the state that the screens and
 * the assertions share.
 */
package com.cyvazo.qsd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.cyvazo.qsd.bean.Invite;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.my.LoginPwdActivity;
import com.cyvazo.qsd.ui.my.SettingsActivity;
import com.cyvazo.qsd.ui.project.SetTradePwdActivity;
import com.cyvazo.qsd.ui.protal.AccountLockActivity;
import com.cyvazo.qsd.ui.protal.AddBankActivity;
import com.cyvazo.qsd.ui.protal.GetEditPwdActivity;
import com.cyvazo.qsd.ui.protal.LoginActivity;
import com.cyvazo.qsd.ui.protal.RegistActivity;
import com.cyvazo.qsd.ui.protal.RegistStepOneActivity;
import com.cyvazo.qsd.ui.protal.RegistStepTwoActivity;
import com.cyvazo.qsd.ui.protal.RegisteSucActivity;
import com.cyvazo.qsd.ui.protal.RememberPwdActivity;
import com.eldatro.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterLoginTest extends AccountBase {

	@Test
	public void registerInTwoSteps() throws Exception {
		// The referrer is registered first so that its phone exists on the server when step one
		// submits it as the inviter.
		String referrer = newUser();
		String phone = newPhone();
		// An 18-character password of letters and digits, kept so that the later login check
		// proves a password of this length is accepted at registration and works afterwards.
		String longest = "abcdefghi123456789";
		Activity one = open(RegistStepOneActivity.class, null);
		type(one, R.id.phone_edt, phone);
		type(one, R.id.pwd_edt, longest);
		// The referrer field is filled only after the invite row is tapped, the order the screen
		// is used in.
		tap(one, R.id.invite1_layout);
		type(one, R.id.invite_phone_edt, referrer);
		tap(one, R.id.next_btn);
		Activity two = go(RegistStepTwoActivity.class);
		assertTrue(shown(two).contains(phone));
		// Step one has already asked the server to send the SMS, so the code for this phone is
		// there to read without waiting.
		type(two, R.id.code_edt, server.lastSmsCode(phone));
		tap(two, R.id.next_btn);
		assertTrue(shown(go(RegisteSucActivity.class)).contains("恭喜您注册成功"));
		// Registration leaves the session in preferences: the phone as user name and a token equal
		// to the static one BaseActivity holds.
		assertEquals(phone, prefs().getString("username", ""));
		assertEquals(BaseActivity.getToken(), prefs().getString("token", ""));
		assertEquals(phone, post("user/queryUserInfo.do", User.class).getData().getMobile());
		assertTrue(canLogIn(phone, longest));
		assertTrue(canLogIn(referrer, PWD));
		// One invitee is expected: the phone registered above with the referrer's number.
		assertEquals(1, post("user/inviteList.do", Invite.class).getData().getMembers().length);
	}

	@Test
	public void registerOnOneScreen() throws Exception {
		String phone = newPhone();
		Activity reg = open(RegistActivity.class, null);
		type(reg, R.id.register_phone_edt, phone);
		tap(reg, R.id.get_code_btn);
		// The code request runs in the background, so lastSmsCode stays null until the server has
		// received it; waiting avoids typing null.
		waitFor(() -> server.lastSmsCode(phone) != null);
		type(reg, R.id.regist_code_edt, server.lastSmsCode(phone));
		type(reg, R.id.register_pwd_edt, PWD);
		tap(reg, R.id.regist_btn);
		Activity bank = go(AddBankActivity.class);
		// The isRegiste flag marks this as the registration flow, and it is checked again on the
		// trade-password screen started from the bank screen.
		assertTrue(bank.getIntent().getBooleanExtra("isRegiste", false));
		assertEquals(phone, post("user/queryUserInfo.do", User.class).getData().getMobile());
		assertTrue(canLogIn(phone, PWD));
		tap(bank, R.id.right_txt);
		assertTrue(started(SetTradePwdActivity.class).getBooleanExtra("isRegiste", false));
	}

	@Test
	public void registrationRefusesBadInput() throws Exception {
		Activity reg = open(RegistActivity.class, null);
		tap(reg, R.id.get_code_btn);
		// An empty phone number is refused with a message before any request is sent.
		assertEquals("手机号不能为空~", message());
		Activity one = open(RegistStepOneActivity.class, null);
		// An 11-digit number that the step-one screen refuses as a phone number.
		type(one, R.id.phone_edt, "23800138000");
		type(one, R.id.pwd_edt, PWD);
		tap(one, R.id.next_btn);
		assertEquals("请填写正确的手机号码", message());
		String phone = newPhone();
		type(one, R.id.phone_edt, phone);
		type(one, R.id.pwd_edt, "abc");
		tap(one, R.id.next_btn);
		assertEquals("密码格式错误", message());
		type(one, R.id.pwd_edt, PWD);
		tap(one, R.id.invite1_layout);
		// A referrer phone that belongs to no user.
		type(one, R.id.invite_phone_edt, "13700000000");
		tap(one, R.id.next_btn);
		assertEquals("此推荐人不存在", message());
		type(one, R.id.invite_phone_edt, "");
		// The invite field is cleared and a phone that is already registered is used, so only the
		// duplicate check can fail.
		type(one, R.id.phone_edt, newUser());
		tap(one, R.id.next_btn);
		assertEquals("该手机号已注册", message());
		type(one, R.id.phone_edt, phone);
		tap(one, R.id.next_btn);
		Activity two = go(RegistStepTwoActivity.class);
		// Picks a code certain to differ from the one sent: "111111" if the server sent "000000",
		// otherwise "000000".
		type(two, R.id.code_edt, server.lastSmsCode(phone).equals("000000") ? "111111" : "000000");
		tap(two, R.id.next_btn);
		assertEquals("短信验证码错误", message());
		// A failed second step must leave no account behind.
		assertFalse(canLogIn(phone, PWD));
	}

	@Test
	public void logInAndOut() throws Exception {
		String phone = newUser();
		// The token is blanked in both preferences and BaseActivity, while the saved user name
		// stays, so the login screen opens with the phone filled in and no session.
		prefs().edit().putString("token", "").commit();
		BaseActivity.setToken("");
		Activity login = open(LoginActivity.class, null);
		assertEquals(phone, text(login, R.id.phone_edt));
		type(login, R.id.pwd_edt, PWD);
		tap(login, R.id.login_btn);
		started(MainTab.class);
		String token = prefs().getString("token", "");
		assertFalse(token.isEmpty());
		assertEquals(token, BaseActivity.getToken());
		User user = post("user/queryUserInfo.do", User.class);
		assertEquals(phone, user.getData().getMobile());

		// The settings screen gets the fetched user object as its "userInfo" extra.
		Bundle extras = new Bundle();
		extras.putSerializable("userInfo", user);
		Activity settings = open(SettingsActivity.class, extras);
		tap(settings, R.id.loginout_btn);
		started(LoginActivity.class);
		// The null default tells a key that was removed apart from one that was blanked; logout
		// blanks token and pwd to "".
		assertEquals("", prefs().getString("token", null));
		assertEquals("", prefs().getString("pwd", null));
		// Putting back the old token shows that the server itself ended that session.
		BaseActivity.setToken(token);
		assertEquals("用户未登录", post("user/queryUserInfo.do", Response.class).getMessage());
	}

	@Test
	public void lockedAccountGetsANewPassword() throws Exception {
		String phone = newUser();
		Activity login = open(LoginActivity.class, null);
		type(login, R.id.pwd_edt, "wrong1");
		// Four wrong tries show the remaining count going 4, 3, 2, 1; the fifth tap below locks
		// the account.
		for (int left = 4; left > 0; left--) {
			tap(login, R.id.login_btn);
			assertEquals("密码错误，您还可以尝试" + left + "次", message());
		}
		tap(login, R.id.login_btn);
		Activity lock = go(AccountLockActivity.class);
		assertFalse(canLogIn(phone, PWD));
		tap(lock, R.id.sure_btn);
		Activity remember = go(RememberPwdActivity.class);
		assertEquals(phone, text(remember, R.id.phone_edt));
		tap(remember, R.id.get_code_btn);
		// Waiting for the countdown text confirms that the code request went out before the code
		// is read.
		waitFor(() -> text(remember, R.id.get_code_btn).contains("秒后"));
		type(remember, R.id.code_edt, server.lastSmsCode(phone));
		tap(remember, R.id.next_btn);
		Activity edit = go(GetEditPwdActivity.class);
		type(edit, R.id.new_pwd_edt, "new123");
		type(edit, R.id.new_pwd1_edt, "new123");
		tap(edit, R.id.edit_btn);
		assertEquals("修改密码成功", message());
		Activity again = go(LoginActivity.class);
		type(again, R.id.pwd_edt, "new123");
		tap(again, R.id.login_btn);
		started(MainTab.class);
		assertFalse(canLogIn(phone, PWD));
	}

	@Test
	public void logsInAgainWithTheSavedPassword() throws Exception {
		String phone = newUser();
		// the server has forgotten the session: the answer "用户未登录" makes HttpConnectionPool log in again
		String first = BaseActivity.getToken();
		BaseActivity.setToken("expired");
		assertEquals("用户未登录", post("user/queryUserInfo.do", Response.class).getMessage());
		// The default equal to the first token makes a missing key count as unchanged, so the wait
		// ends only when a new token has been saved.
		waitFor(() -> !first.equals(prefs().getString("token", first)));
		assertEquals(BaseActivity.getToken(), prefs().getString("token", ""));
		assertEquals(phone, post("user/queryUserInfo.do", User.class).getData().getMobile());
		// back after 20 minutes: BaseActivity.onResume logs in again
		String second = BaseActivity.getToken();
		// The last-seen time is set 21 minutes back (now minus 1,260,000 ms), past the 20-minute
		// gap that makes onResume log in again.
		prefs().edit().putLong("SystemTime", System.currentTimeMillis() - 21 * 60 * 1000).commit();
		open(LoginPwdActivity.class, null);
		waitFor(() -> !second.equals(prefs().getString("token", second)));
		assertEquals(BaseActivity.getToken(), prefs().getString("token", ""));
		// the password was changed elsewhere: LoginAsyncTask drops the saved one and asks the user to log in
		post("user/updateUserPwd.do", Response.class, "oldUserPwd", PWD, "newUserPwd", "new123");
		prefs().edit().putLong("SystemTime", System.currentTimeMillis() - 21 * 60 * 1000).commit();
		open(LoginPwdActivity.class, null);
		started(LoginActivity.class);
		// The saved password no longer works, so the re-login shows a toast, and both pwd and
		// token are blanked instead of removed.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码错误"));
		assertEquals("", prefs().getString("pwd", null));
		assertEquals("", prefs().getString("token", null));
	}
}
