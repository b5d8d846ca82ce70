package com.cyvazo.qsd.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.BaseActivity;
import com.cyvazo.qsd.ui.main.ProjectHeaderListActivity;
import com.cyvazo.qsd.ui.main.ProjectActivity;
import com.cyvazo.qsd.ui.main.ProjectListActivity;
import com.cyvazo.qsd.ui.project.*;
import com.eldatro.demo.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExploreH14Test extends AppTest {
	static final String PWD = "123456";

	static String user(String balance) throws Exception {
		String phone = "138" + String.format("%08d", new Random().nextInt(100000000));
		post("common/sendMoibleSms.do", "mobile", phone, "sendFlag", "0");
		post("common/register.do", "username", phone, "password", "abc123", "referee", "", "smsCode",
				server.lastSmsCode(phone));
		post("user/safety/setTradePassword.do", "tradePassword", PWD);
		post("member/bingCardstep1.do", "tel", phone, "idcard", "1101011990" + phone.substring(3), "cardno",
				"6222020" + phone.substring(3) + "0000", "cardName", "张三", "bankName", "");
		post("member/bingCardstep2.do", "phoneCode", server.lastSmsCode(phone));
		post("user/account/recharge.do", "money", balance, "password", PWD);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.eldatro.demo", Context.MODE_PRIVATE).edit()
				.putString("username", phone).putString("pwd", "abc123").putString("token", BaseActivity.getToken())
				.commit();
		return phone;
	}

	static void post(String path, String... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		Response r = HttpHelper.getInstance().doHttpsPost(RuntimeEnvironment.getApplication(),
				"https://www.example.com/api/" + path, map, Response.class);
		assertEquals(path + ": " + r.getMessage(), "0", r.getStatus());
	}

	static void idle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	static void show(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName() + "\n" + texts(a.getWindow().getDecorView()));
	}

	static android.os.Bundle id(long id) {
		android.os.Bundle b = new android.os.Bundle();
		b.putLong("debtId", id);
		return b;
	}

	@Test
	public void detail() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		user("5000");
		Activity d = open(ProjectDetailActivity.class, id(1002));
		idle(3000);
		show(d);
		click(d, R.id.detail_layout);
		Activity x = follow(d); idle(2000); show(x);
		click(d, R.id.risk_layout);
		x = follow(d); idle(2000); show(x);
		click(d, R.id.bid_layout);
		x = follow(d); idle(2000); show(x);
		click(d, R.id.calculator_btn);
		x = follow(d); idle(500); type(x, R.id.inputedt, "10000"); show(x);
		click(d, R.id.more_l1);
		x = follow(d); idle(3000); show(x);
		((android.support.v4.view.ViewPager) x.findViewById(R.id.id_view_pager)).setCurrentItem(1);
		idle(2000); show(x);
		((android.support.v4.view.ViewPager) x.findViewById(R.id.id_view_pager)).setCurrentItem(2);
		idle(2000); show(x);
	}

	@Test
	public void bindAndPay() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		String phone = user("500");
		Activity d = open(ProjectDetailActivity.class, id(1002));
		idle(3000);
		click(d, R.id.bid_btn);
		idle(3000);
		System.out.println(next() + " " + next().getExtras());
		Activity n = follow(d); idle(3000); show(n);
		type(n, R.id.amount_edt, "1000");
		((android.widget.CheckBox) n.findViewById(R.id.agree_cb)).setChecked(true);
		idle(2000);
		click(n, R.id.bid_next_btn);
		idle(3000);
		System.out.println(next() + " " + next().getExtras());
		Activity p = follow(n); idle(3000); show(p);
		click(p, R.id.get_code_btn);
		idle(3000);
		show(p);
		type(p, R.id.code_edt, server.lastSmsCode(phone));
		click(p, R.id.bid_next_btn);
		idle(3000);
		System.out.println(next() + " " + next().getExtras());
		Activity r = follow(p); idle(1000); show(r);
		Activity b = open(ProjectDetailActivity.class, id(1003));
		idle(3000);
		click(b, R.id.bid_btn);
		idle(3000);
		System.out.println(next() + " " + next().getExtras());
		Activity buy = follow(b); idle(3000); show(buy);
	}

	static String bare() throws Exception {
		String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
		post("common/sendMoibleSms.do", "mobile", phone, "sendFlag", "0");
		post("common/register.do", "username", phone, "password", "abc123", "referee", "", "smsCode",
				server.lastSmsCode(phone));
		post("user/safety/setTradePassword.do", "tradePassword", PWD);
		RuntimeEnvironment.getApplication().getSharedPreferences("com.eldatro.demo", Context.MODE_PRIVATE).edit()
				.putString("username", phone).putString("pwd", "abc123").putString("token", BaseActivity.getToken())
				.commit();
		return phone;
	}

	static void keys(Activity a, String digits) {
		android.view.ViewGroup board = (android.view.ViewGroup) a.findViewById(R.id.gv_keybord);
		for (char c : digits.toCharArray()) {
			for (int r = 0; r < board.getChildCount(); r++) {
				android.view.ViewGroup row = (android.view.ViewGroup) board.getChildAt(r);
				for (int k = 0; k < row.getChildCount(); k++) {
					if (((android.widget.TextView) row.getChildAt(k)).getText().toString().equals(String.valueOf(c))) {
						row.getChildAt(k).performClick();
					}
				}
			}
		}
	}

	@Test
	public void errors() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		String phone = user("5000");
		Activity d = open(ProjectDetailActivity.class, id(1002));
		idle(2000);
		click(d, R.id.bid_btn);
		idle(2000);
		Activity n = follow(d); idle(2000);
		type(n, R.id.amount_edt, "1000");
		((android.widget.CheckBox) n.findViewById(R.id.agree_cb)).setChecked(true);
		idle(1000);
		click(n, R.id.bid_next_btn);
		idle(2000);
		Activity p = follow(n); idle(2000); show(p);
		click(p, R.id.bid_next_btn);
		System.out.println(next() + " " + next().getExtras());
		Activity t = follow(p); idle(500); show(t);
		keys(t, "111111");
		idle(2000);
		System.out.println(next() + " " + next().getExtras());
		Activity e = follow(t); if (e != null) { idle(1000); show(e); }
		keys(t, PWD);
		idle(2000);
		System.out.println(next() + " " + next().getExtras());
		// BidInfo errors
		Activity dd = open(DetailActivity.class, id(1002));
		idle(2000);
		click(dd, R.id.bid_btn);
		idle(2000);
		Activity b = follow(dd); idle(2000);
		type(b, R.id.amount_edt, "50"); type(b, R.id.tradepwd_edt, PWD);
		click(b, R.id.bid_submit_btn); System.out.println(next() + " " + next().getExtras());
		type(b, R.id.amount_edt, "150");
		click(b, R.id.bid_submit_btn); System.out.println(next() + " " + next().getExtras());
		type(b, R.id.amount_edt, "9000");
		click(b, R.id.bid_submit_btn); System.out.println(next() + " " + next().getExtras());
		type(b, R.id.amount_edt, "1000"); type(b, R.id.tradepwd_edt, "654321"); idle(1000);
		click(b, R.id.bid_submit_btn); idle(2000); System.out.println(next() + " " + next().getExtras());
		// envelope
		click(b, R.id.use_redpack_layout);
		Activity u = follow(b); idle(2000); show(u);
		ListView l = (ListView) u.findViewById(R.id.use_redpack_listview);
		System.out.println("u items " + l.getCount());
		shadowOf(l).performItemClick(1);
		System.out.println("res " + shadowOf(u).getResultCode() + " " + shadowOf(u).getResultIntent().getExtras());
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		show(b);
		// not logged in
		BaseActivity.setToken("");
		RuntimeEnvironment.getApplication().getSharedPreferences("com.eldatro.demo", Context.MODE_PRIVATE).edit().clear().commit();
		Activity nd = open(DetailActivity.class, id(1002)); idle(2000);
		click(nd, R.id.bid_btn); System.out.println(next() + " " + next().getExtras());
		Activity np = open(ProjectDetailActivity.class, id(1002)); idle(2000);
		click(np, R.id.bid_btn); System.out.println(next() + " " + next().getExtras());
		// bind card flow
		String ph = bare();
		Activity d2 = open(ProjectDetailActivity.class, id(1002)); idle(2000);
		click(d2, R.id.bid_btn); idle(2000);
		System.out.println(next() + " " + next().getExtras());
		Activity nb = follow(d2); idle(2000); show(nb);
		type(nb, R.id.amount_edt, "1000");
		type(nb, R.id.name_edt, "李四");
		type(nb, R.id.id_edt, "1101011990" + ph.substring(3));
		type(nb, R.id.card_edt, "6222020" + ph.substring(3) + "0000");
		type(nb, R.id.phone_edt, ph);
		idle(2000);
		((android.widget.CheckBox) nb.findViewById(R.id.agree_cb)).setChecked(true);
		show(nb);
		click(nb, R.id.bid_next_btn); idle(2000);
		System.out.println(next() + " " + next().getExtras());
		Activity mc = follow(nb); idle(1000); show(mc);
		type(mc, R.id.code_edt, server.lastSmsCode(ph));
		click(mc, R.id.sure_btn); idle(2000);
		System.out.println(next() + " " + next().getExtras());
		Activity bp = follow(mc); idle(2000); show(bp);
	}

	@Test
	public void browse() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		final ProjectHeaderListActivity a = open(ProjectHeaderListActivity.class, null);
		idle(3000);
		show(a);
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandablelist);
		System.out.println("count " + lv.getCount() + " children " + lv.getChildCount());
		Activity pa = open(ProjectActivity.class, null);
		idle(3000);
		show(pa);
		Activity pl = open(ProjectListActivity.class, null);
		idle(3000);
		show(pl);
		Activity pf = open(PastFinancialActivity.class, null);
		idle(3000);
		show(pf);
	}

	@Test
	public void invest() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
		user("5000");
		Activity pa = open(ProjectActivity.class, null);
		idle(3000);
		ListView lv = (ListView) pa.findViewById(R.id.project_publish_listview);
		System.out.println("items " + lv.getCount());
		lv.performItemClick(null, 2, 0);
		System.out.println(next() + " " + next().getExtras());
		Activity d = follow(pa);
		idle(3000);
		show(d);
		click(d, R.id.bid_btn);
		idle(3000);
		System.out.println(next() + " " + next().getExtras());
		Activity b = follow(d);
		idle(3000);
		show(b);
		type(b, R.id.amount_edt, "1000");
		idle(3000);
		type(b, R.id.tradepwd_edt, PWD);
		show(b);
		click(b, R.id.bid_submit_btn);
		idle(3000);
		System.out.println(next() + " " + next().getExtras());
		Activity s = follow(b);
		show(s);
	}
}
