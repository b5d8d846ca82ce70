/*
 * Browses the project lists and a project's detail screens, checking what they show against data
 * fetched from the server. Also holds the screen helpers that InvestTest imports. starts clears
 * Robolectric's record of started screens, runs an action and waits for a new one. find and tapRow
 * locate a row by its visible text. drag fakes a finger on pull-to-refresh views, and page with
 * rows read the fragments of a pager screen. bidButton opens a detail screen and checks what its
 * bid button says and whether it is enabled.
 */
package com.cyvazo.qsd.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.bean.DebtDetail;
import com.cyvazo.qsd.bean.DebtInfo;
import com.cyvazo.qsd.bean.SevenRate;
import com.cyvazo.qsd.ui.main.ProjectActivity;
import com.cyvazo.qsd.ui.main.ProjectHeaderListActivity;
import com.cyvazo.qsd.ui.main.ProjectListActivity;
import com.cyvazo.qsd.ui.project.DetailActivity;
import com.cyvazo.qsd.ui.project.ListActivity;
import com.cyvazo.qsd.ui.project.PastFinancialActivity;
import com.cyvazo.qsd.ui.project.ProjectDetailActivity;
import com.cyvazo.qsd.ui.project.ProjectInfoActivity;
import com.eldatro.demo.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Browsing the projects and a project's detail, as a user runs them against the server stand-in. */
public class ProjectTest extends AppTest {
	/**
	 * The trade password that newCustomer sets, and the one every successful payment types.
	 */
	static final String PWD = "123456";

	@Before
	public void network() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
	}

	static Bundle debt(long id) {
		// The extra under which the detail screens expect the project id.
		return extras("debtId", id);
	}

	static String shown(Fragment f) {
		return texts(f.getView());
	}

	/** Runs the action and waits until it has started a screen; returns that screen's intent. */
	static Intent starts(Runnable action) throws Exception {
		// Clearing first means only a screen started by this action can end the wait.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		action.run();
		// The wait never ends if the action starts no screen.
		waitFor(() -> next() != null);
		return next();
	}

	static void idle(long ms) throws Exception {
		// Counts from the current uptime, so it waits ms more from when it is called.
		final long end = SystemClock.uptimeMillis() + ms;
		waitFor(() -> SystemClock.uptimeMillis() >= end);
	}

	/** The shown view that holds exactly this text. */
	static View find(View view, String text) {
		// A hidden view and everything under it are skipped, so text on a hidden page is never
		// matched.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts, and the search goes depth first, returning
		// the first match in child order.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the list row that shows this text. */
	static void tapRow(Activity a, String text) {
		View row = find(a.getWindow().getDecorView(), text);
		// Climbs to the row view that is a direct child of the list, which getPositionForView
		// needs; a text not shown on screen gives a null row and a NullPointerException.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// A row with its own click listener handles the tap itself; otherwise the list's item
		// click is used, as a real tap would.
		if (!row.performClick()) {
			list.performItemClick(row, position, position);
		}
	}

	/** Drags a finger over the view from one height to another and lets go. */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, 50 ms apart at x = 100, are enough for the pull-to-refresh view
		// to see a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The page at this position of the screen's pager, once its view is made. */
	static Fragment page(FragmentActivity a, int position) {
		// The pager's fragments come in the order the fragment manager holds them.
		List<Fragment> pages = a.getSupportFragmentManager().getFragments();
		// Returns null until the page exists and has made its view, so callers can poll it with
		// waitFor.
		return pages.size() > position && pages.get(position).getView() != null ? pages.get(position) : null;
	}

	static int rows(Fragment page) {
		// Every pager page is taken to hold its rows in notice_listview.
		return ((ListView) page.getView().findViewById(R.id.notice_listview)).getAdapter().getCount();
	}

	@Test
	@Config(qualifiers = "h1600dp")
	public void browseTheProjectsTab() throws Exception {
		final ProjectHeaderListActivity tab = open(ProjectHeaderListActivity.class, null);
		waitFor(() -> shown(tab).contains("已还款"));
		// The rate the tab shows is the first entry of the server's rate list, with trailing zeros
		// stripped, such as "3.50" shown as "3.5".
		String rate = post("wallet/rateList.do", SevenRate.class, "days", "2").getData()[0].getRate();
		String list = shown(tab);
		// The pattern checks the order of the sections, the 33万 remaining on 月薪宝1708期, and a
		// countdown before the next sale.
		assertTrue(list, list.matches("(?s).*活期理财\n.*\n" + new BigDecimal(rate).stripTrailingZeros().toPlainString()
				+ "\n%\n新手专享\n新手专享第18期\n.*精选推荐\n月薪宝1708期\n.*\n33万\n季薪宝0901期\n.*"
				+ "福利推荐\n年薪宝0301期\n.*\\d\\d:\\d\\d:\\d\\d\n后开售\n履约中1个，已还款11个\n"));

		Intent detail = starts(() -> tapRow(tab, "月薪宝1708期"));
		// The project is handed on whole under "debtInfo", not as an id.
		assertEquals(1002, ((DebtInfo) detail.getSerializableExtra("debtInfo")).getId());
		final Activity project = follow(tab);
		waitFor(() -> shown(project).contains("立即投资"));
		assertTrue(shown(project).contains("月薪宝1708期\n"));

		// The summary text sits inside the clickable view, so its parent is tapped.
		starts(() -> ((View) find(tab.getWindow().getDecorView(), "履约中1个，已还款11个").getParent()).performClick());
		final FragmentActivity past = (FragmentActivity) follow(tab);
		assertTrue(past instanceof PastFinancialActivity);
		// The second page holds the repaid projects and has loaded its first ten.
		waitFor(() -> page(past, 1) != null && rows(page(past, 1)) == 10);
		final Fragment done = page(past, 1);
		assertTrue(shown(page(past, 0)).contains("月薪宝1707期\n已售罄\n"));
		assertTrue(shown(done).startsWith("下拉刷新\n月薪宝1706期\n还款完成\n"));

		((ViewPager) past.findViewById(R.id.id_view_pager)).setCurrentItem(1);
		View pull = done.getView().findViewById(R.id.refresh_view);
		// Dragging up from 600 to 0 loads the next page and adds the eleventh project.
		drag(pull, 600, 0);
		waitFor(() -> rows(done) == 11);
		assertTrue(shown(done).contains("月薪宝1608期\n"));
		// Two seconds pass before the next drag.
		idle(2000);
		// Dragging down refreshes the page back to the first ten rows.
		drag(pull, 0, 600);
		waitFor(() -> rows(done) == 10);
	}

	@Test
	public void browseTheOlderProjectLists() throws Exception {
		final ProjectActivity projects = open(ProjectActivity.class, null);
		waitFor(() -> shown(projects).contains("还款完成"));
		String s = shown(projects);
		assertTrue(s, s.matches("(?s).*销售中\n新手专享第18期\n.*月薪宝1708期\n.*季薪宝0901期\n.*年薪宝0301期\n销售中\n.*"
				+ "已售罄项目\n>\n月薪宝1707期\n.*已还款项目\n>\n月薪宝1706期\n.*月薪宝1702期\n.*"));
		// The older lists show only a few of the repaid projects.
		assertFalse(s.contains("月薪宝1701期"));
		Intent detail = starts(() -> tapRow(projects, "新手专享第18期"));
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1001, ((DebtInfo) detail.getSerializableExtra("debtInfo")).getId());

		starts(() -> click(projects, R.id.rl2));
		final Activity done = follow(projects);
		assertTrue(done instanceof ListActivity);
		// All twelve finished projects come first; switching the list then shows only the two
		// sold-out ones.
		waitFor(() -> ((ListView) done.findViewById(R.id.project_listview)).getAdapter().getCount() == 12);
		assertTrue(shown(done).contains("已还款\n"));
		click(done, R.id.publish_txt);
		waitFor(() -> ((ListView) done.findViewById(R.id.project_listview)).getAdapter().getCount() == 2);
		assertTrue(shown(done).contains("月薪宝1707期\n已售罄\n"));

		final ProjectListActivity selling = open(ProjectListActivity.class, null);
		waitFor(() -> shown(selling).contains("履约中项目1个，已还款项目11个，点击查看"));
		assertTrue(shown(selling).contains("新手专享第18期\n"));
		starts(() -> click(selling, R.id.project1_txt));
		assertEquals(ListActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void lookAtAProjectsDetail() throws Exception {
		final ProjectDetailActivity project = open(ProjectDetailActivity.class, debt(1002));
		waitFor(() -> shown(project).contains("立即投资"));
		// The remaining days come from the server so the check does not depend on today's date.
		int days = post("debt/queryDebtInfo.do", DebtDetail.class, "debtId", "1002").getData().getDaysLeft();
		assertTrue(shown(project), shown(project).matches("(?s).*月薪宝1708期\n.*\n8\n年化收益率\n.*还款当日计息，共计" + days
				+ "天\n.*项目总额\n500,000\n可投金额\n\\d{3},\\d{3}\n起投金额\n100\n还款方式\n到期还本付息\n.*"));

		starts(() -> click(project, R.id.detail_layout));
		final Activity desc = follow(project);
		waitFor(() -> shown(desc).contains("项目简介\n月薪宝系列，期限30天，到期还本付息。"));
		assertTrue(shown(desc).contains("借款人信息\n借款人：李**，餐饮行业，年营业额200万元。"));
		starts(() -> click(project, R.id.risk_layout));
		final Activity risk = follow(project);
		waitFor(() -> shown(risk).contains("房产抵押，评估价值150万元。"));
		// Both views are empty on this screen; the count of records shows only on the older detail
		// screen.
		assertEquals("", text(project, R.id.record_num) + text(project, R.id.percent_txt));
		starts(() -> ((View) find(project.getWindow().getDecorView(), "投资记录").getParent()).performClick());
		final Activity records = follow(project);
		waitFor(() -> shown(records).contains("186****2222\n120000元\n"));
		assertTrue(shown(records).contains("137****1111\n50000元\n"));

		starts(() -> click(project, R.id.calculator_btn));
		Activity calculator = follow(project);
		type(calculator, R.id.inputedt, ".");
		// A lone "." gives no amount, and the estimate shows 0.
		assertEquals("0", ((TextView) calculator.findViewById(R.id.pay_txt)).getText().toString());
		type(calculator, R.id.inputedt, "10000");
		// Interest is amount × 8% × days / 365, rounded half-even to cents and stripped of
		// trailing zeros; for 30 days, 10000 × 0.08 × 30 / 365 = 65.753..., shown as "65.75".
		assertEquals(new BigDecimal(10000 * 0.08 * days / 365).setScale(2, RoundingMode.HALF_EVEN).stripTrailingZeros()
				.toPlainString(), ((TextView) calculator.findViewById(R.id.pay_txt)).getText().toString());

		starts(() -> click(project, R.id.more_l1));
		final FragmentActivity info = (FragmentActivity) follow(project);
		assertTrue(info instanceof ProjectInfoActivity);
		// The first two pages load with the screen, and the third makes its view only once the
		// pager turns to it.
		waitFor(() -> shown(info).contains("投资记录\n2\n") && page(info, 1) != null
				&& shown(page(info, 0)).contains("月薪宝系列，期限30天") && shown(page(info, 1)).contains("房产抵押"));
		((ViewPager) info.findViewById(R.id.id_view_pager)).setCurrentItem(2);
		waitFor(() -> page(info, 2) != null && shown(page(info, 2)).matches("(?s).*186\\*{4}2222\n120000元\n.*137\\*{4}1111\n50000元\n.*"));

		final Activity older = open(DetailActivity.class, debt(1002));
		waitFor(() -> shown(older).contains("投资记录\n2人\n"));
		assertTrue(shown(older).contains("月薪宝1708期\n8\n年化收益率\n"));
	}

	@Test
	public void theBidButtonFollowsTheProjectsState() throws Exception {
		newCustomer(PWD, "5000");
		bidButton(ProjectDetailActivity.class, 1001, "立即投资");
		bidButton(ProjectDetailActivity.class, 1006, "已还款");
		bidButton(ProjectDetailActivity.class, 1005, "履约中");
		bidButton(ProjectDetailActivity.class, 1004, "\\d\\d:\\d\\d:\\d\\d +后开售");
		// One investment in another project makes the customer no longer new, so the newcomer
		// project 1001 turns its button off below.
		post("user/order/invest.do", "investAmount", "1000", "debtId", "1003", "redEnvelopeId", "", "tradePassword", PWD,
				"interestCouponId", "");
		bidButton(ProjectDetailActivity.class, 1001, "仅新手可投");
		bidButton(DetailActivity.class, 1001, "仅新手可投");
		bidButton(DetailActivity.class, 1002, "立即投资");
	}

	/** The bid button of the project's detail screen comes to say this once the screen has loaded, and is on only to bid. */
	static void bidButton(Class<? extends Activity> screen, long id, String says) throws Exception {
		final Activity a = open(screen, debt(id));
		final TextView button = (TextView) a.findViewById(R.id.bid_btn);
		// says is a regular expression, which lets the countdown of a project not yet on sale
		// match.
		waitFor(() -> button.getText().toString().matches(says));
		// The button is enabled only when it offers to invest.
		assertEquals(says.equals("立即投资"), button.isEnabled());
	}
}
