/*
 * Drives the password screens end to end against the test server: changing the login password by
 * two routes, refusing wrong or mismatched input, setting and changing the trade password, and
 * recovering a forgotten one with an SMS code. Each test registers a fresh user with newUser,
 * walks the screens by typing into and tapping views, and then checks the result in the saved
 * preferences and on the server through post, canLogIn and tradePassword. The two static helpers
 * build the extras the settings screen is opened with and ask the server whether a trade password
 * matches.
 */
package com.cyvazo.qsd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.bean.User;
import com.cyvazo.qsd.ui.dialog.ErrorDialog;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.my.EditPwdActivity;
import com.cyvazo.qsd.ui.my.GetTradePwdOneActivity;
import com.cyvazo.qsd.ui.my.LoginPwdActivity;
import com.cyvazo.qsd.ui.my.TradePwdSetOneActivity;
import com.cyvazo.qsd.ui.my.UserinfoActivity;
import com.cyvazo.qsd.ui.project.SetTradePwdActivity;
import com.cyvazo.qsd.ui.protal.GetEditPwdActivity;
import com.cyvazo.qsd.ui.protal.RegistStepThreeActivity;
import com.cyvazo.qsd.ui.protal.RememberPwdActivity;
import com.eldatro.demo.R;

import org.junit.Test;

public class PasswordTest extends AccountBase {

	/**
	 * Fetches the current user's info from the server at call time and puts it under the key
	 * userInfo, the extras UserinfoActivity is opened with.
	 */
	static Bundle userInfo() {
		Bundle extras = new Bundle();
		extras.putSerializable("userInfo", post("user/queryUserInfo.do", User.class));
		return extras;
	}

	static boolean tradePassword(String pwd) {
		// True only when the server's check answers with status "0"; any other status gives false,
		// and calling equals on the literal keeps a null status from throwing.
		return "0".equals(post("user/safety/checkTradePassword.do", Response.class, "tradePassword", pwd).getStatus());
	}

	@Test
	public void changeLoginPassword() throws Exception {
		String phone = newUser();
		Activity settings = open(UserinfoActivity.class, userInfo());
		tap(settings, R.id.edit_pwd_layout);
		Activity manage = go(LoginPwdActivity.class);
		// The same manage screen serves both login and trade passwords (see
		// setAndChangeTradePassword), so its text shows which one it was opened for.
		assertTrue(shown(manage).contains("修改登录密码"));
		tap(manage, R.id.edit_layout);
		// Fully qualified because the imported EditPwdActivity is a different screen with the same
		// simple name; this one asks for the current password first.
		Activity check = go(com.cyvazo.qsd.ui.protal.EditPwdActivity.class);
		type(check, R.id.pwd_edt, PWD);
		tap(check, R.id.login_btn);
		Activity set = go(RegistStepThreeActivity.class);
		type(set, R.id.pwd_edt, "new123");
		type(set, R.id.pwd1_edt, "new123");
		tap(set, R.id.next_btn);
		started(UserinfoActivity.class);
		// The saved password must follow the change, or later automatic logins would use the old
		// one.
		assertEquals("new123", prefs().getString("pwd", ""));
		// Both checks are needed: the new password must work and the old one must no longer work.
		assertTrue(canLogIn(phone, "new123"));
		assertFalse(canLogIn(phone, PWD));
	}

	@Test
	public void changeLoginPasswordOnTheOtherScreen() throws Exception {
		String phone = newUser();
		// The other route takes the old password and the new one twice on a single screen, opened
		// with no extras.
		Activity edit = open(EditPwdActivity.class, null);
		type(edit, R.id.old_pwd_edt, PWD);
		type(edit, R.id.new_pwd_edt, "new123");
		type(edit, R.id.new_pwd1_edt, "new123");
		tap(edit, R.id.edit_btn);
		started(UserinfoActivity.class);
		assertTrue(canLogIn(phone, "new123"));
		assertFalse(canLogIn(phone, PWD));
	}

	@Test
	public void loginPasswordRefusesBadInput() throws Exception {
		String phone = newUser();
		Activity check = open(com.cyvazo.qsd.ui.protal.EditPwdActivity.class, null);
		type(check, R.id.pwd_edt, "wrong1");
		tap(check, R.id.login_btn);
		assertEquals("密码错误请重新输入", message());
		Bundle changing = new Bundle();
		// The screen is opened directly with status 3, so the mismatch check is reached without
		// passing the previous screen.
		changing.putInt("status", 3);
		Activity set = open(RegistStepThreeActivity.class, changing);
		type(set, R.id.pwd_edt, "new123");
		type(set, R.id.pwd1_edt, "new124");
		tap(set, R.id.next_btn);
		assertEquals("两次密码设置不相同，请重新设置", message());
		Activity other = open(EditPwdActivity.class, null);
		type(other, R.id.old_pwd_edt, "wrong1");
		type(other, R.id.new_pwd_edt, "new123");
		type(other, R.id.new_pwd1_edt, "new123");
		tap(other, R.id.edit_btn);
		assertEquals("原登录密码不正确", message());

		Activity remember = open(RememberPwdActivity.class, null);
		type(remember, R.id.phone_edt, "");
		tap(remember, R.id.get_code_btn);
		assertEquals("手机号不能为空~", message());
		// A ten-digit number is rejected by the format check.
		type(remember, R.id.phone_edt, "2380013800");
		tap(remember, R.id.get_code_btn);
		assertEquals("手机号码格式不正确~", message());
		type(remember, R.id.phone_edt, phone);
		type(remember, R.id.code_edt, "123456");
		tap(remember, R.id.next_btn);
		// Next is refused before any code was requested, whatever code is typed.
		assertEquals("请先获取验证码~", message());
		tap(remember, R.id.get_code_btn);
		// The countdown text on the button appears only after the request went out, so the code is
		// read only after it.
		waitFor(() -> text(remember, R.id.get_code_btn).contains("秒后"));
		// Types a code certain to differ from the one sent: if the server sent 000000 it types
		// 111111, otherwise 000000.
		type(remember, R.id.code_edt, server.lastSmsCode(phone).equals("000000") ? "111111" : "000000");
		tap(remember, R.id.next_btn);
		// The wrong code does not stop this step; it is only reported when the new password is
		// submitted.
		Activity edit = go(GetEditPwdActivity.class);
		type(edit, R.id.new_pwd_edt, "new123");
		type(edit, R.id.new_pwd1_edt, "new124");
		tap(edit, R.id.edit_btn);
		assertEquals("两次密码输入不一致~", message());
		type(edit, R.id.new_pwd1_edt, "new123");
		tap(edit, R.id.edit_btn);
		assertEquals("短信验证码错误", message());
		// After every refusal the original password still logs in.
		assertTrue(canLogIn(phone, PWD));
	}

	@Test
	public void setAndChangeTradePassword() throws Exception {
		newUser();
		Bundle extras = userInfo();
		Activity settings = open(UserinfoActivity.class, extras);
		// The default 3 differs from the awaited 2, so the wait ends only once the key actually
		// holds 2.
		waitFor(() -> prefs().getInt("tradePwdExists", 3) == 2);
		assertEquals("未设置", text(settings, R.id.set_txt));
		tap(settings, R.id.edit_tradepwd_layout);
		Activity set = go(TradePwdSetOneActivity.class);
		// The first entry, then the confirmation; matching entries set the password and the screen
		// finishes itself.
		keys(set, "123456");
		keys(set, "123456");
		waitFor(set::isFinishing);
		assertTrue(tradePassword("123456"));

		Activity again = open(UserinfoActivity.class, extras);
		// Once a trade password exists, the label is blank.
		assertEquals("", text(again, R.id.set_txt));
		tap(again, R.id.edit_tradepwd_layout);
		Activity manage = go(LoginPwdActivity.class);
		tap(manage, R.id.edit_layout);
		Activity change = go(TradePwdSetOneActivity.class);
		keys(change, "111111");
		// A wrong current trade password opens ErrorDialog with the message in its errorMsg extra.
		assertEquals("交易密码不正确", started(ErrorDialog.class).getStringExtra("errorMsg"));
		keys(change, "123456");
		// The correct old password switches the screen to asking for the new one; waiting for that
		// text keeps the next keys from landing on the old step.
		waitFor(() -> text(change, R.id.msg_txt).equals("请输入新的交易密码，用于支付验证"));
		keys(change, "654321");
		keys(change, "654320");
		// A mismatched confirmation shows the error layout, after which the new password must be
		// entered twice more.
		assertTrue(change.findViewById(R.id.error_layout).isShown());
		keys(change, "654321");
		keys(change, "654321");
		waitFor(change::isFinishing);
		assertTrue(tradePassword("654321"));
		assertFalse(tradePassword("123456"));
	}

	@Test
	public void setTradePasswordAfterRegistering() throws Exception {
		newUser();
		Bundle extras = new Bundle();
		// isRegiste marks the flow that follows registration, which must end on MainTab with index
		// extra 3.
		extras.putBoolean("isRegiste", true);
		Activity set = open(SetTradePwdActivity.class, extras);
		type(set, R.id.trade_pwd_edt, "123456");
		type(set, R.id.trade_pwd1_edt, "123457");
		tap(set, R.id.set_btn);
		assertEquals("两次密码输入不一致~", message());
		type(set, R.id.trade_pwd1_edt, "123456");
		tap(set, R.id.set_btn);
		assertEquals(3, started(MainTab.class).getIntExtra("index", 0));
		assertTrue(tradePassword("123456"));
	}

	@Test
	public void forgottenTradePassword() throws Exception {
		String phone = newUser();
		// Sets a trade password directly on the server so there is one to forget.
		post("user/safety/setTradePassword.do", Response.class, "tradePassword", "123456");
		// as TradePwdActivity shows a wrong trade password
		Bundle wrong = new Bundle();
		wrong.putInt("status", 1);
		wrong.putString("errorMsg", "交易密码不正确");
		// The dialog is opened directly with these extras, so recovery starts without a failed
		// payment first.
		Activity error = open(ErrorDialog.class, wrong);
		assertTrue(shown(error).contains("交易密码不正确"));
		tap(error, R.id.get_btn);
		Activity one = go(GetTradePwdOneActivity.class);
		// Masks the middle digits: for an eleven-digit number the first three and the last four
		// stay visible.
		assertTrue(shown(one).contains(phone.substring(0, 3) + "****" + phone.substring(7)));
		tap(one, R.id.get_code_btn);
		waitFor(() -> text(one, R.id.get_code_btn).contains("秒后"));
		// The code the server really sent lets the flow reach the edit screen.
		type(one, R.id.code_edt, server.lastSmsCode(phone));
		tap(one, R.id.next_btn);
		Activity edit = go(GetEditPwdActivity.class);
		// GetEditPwdActivity also serves login-password recovery, so its title confirms the trade
		// variant.
		assertTrue(shown(edit).contains("修改交易密码"));
		type(edit, R.id.new_pwd_edt, "777777");
		type(edit, R.id.new_pwd1_edt, "777777");
		tap(edit, R.id.edit_btn);
		assertEquals("修改成功", message());
		assertTrue(tradePassword("777777"));
	}
}
