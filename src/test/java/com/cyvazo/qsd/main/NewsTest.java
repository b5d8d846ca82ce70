/*
 * Checks the content screens against the test server's fixed data. Each test opens a screen, waits
 * with shows until an expected text appears, and then asserts on the whole text, on list clicks
 * and on what a detail screen loaded into its WebView. shows and page are the waiting helpers, and
 * StartTest also uses page. The last test points the server property at an address where requests
 * fail and restores it afterwards.
 */
package com.cyvazo.qsd.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.cyvazo.qsd.AppTest;
import com.cyvazo.qsd.ui.main.DiscoverActivity;
import com.cyvazo.qsd.ui.main.RecommendActivity;
import com.cyvazo.qsd.ui.more.AboutActivity;
import com.cyvazo.qsd.ui.more.ActiveActivity;
import com.cyvazo.qsd.ui.more.HelpActivity;
import com.cyvazo.qsd.ui.more.HelpDetailActivity;
import com.eldatro.demo.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** News, notices and help: the discover tab and its two pages, help, activities, about, and the other home page. */
public class NewsTest extends AppTest {

	/** What the screen shows, once it shows the text. */
	static String shows(Activity screen, String text) throws Exception {
		// The decor view spans the whole window, pager pages included, so texts sees everything on
		// the screen.
		final View root = screen.getWindow().getDecorView();
		waitFor(() -> texts(root).contains(text));
		return texts(root);
	}

	/** The content that the detail screen loaded into its page, once loaded. */
	static String page(Activity detail) throws Exception {
		final WebView web = (WebView) detail.findViewById(R.id.content_webview);
		// The shadow records the last loadDataWithBaseURL call and returns null until the screen
		// has loaded its content.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	static ListView list(View page) {
		// The discover pages and help use the same list id, so the lookup is limited to the given
		// view to pick the right list.
		return (ListView) page.findViewById(R.id.notice_listview);
	}

	@Test
	public void discoverShowsNoticeActivitiesAndAdvice() throws Exception {
		// Set so the top message is shown and can be closed at the end of the test.
		prefs().edit().putBoolean("showEmergMes", true).commit();
		DiscoverActivity discover = open(DiscoverActivity.class, null);
		String shown = shows(discover, "【公告】关于系统升级维护的公告");
		shows(discover, "新手福利 注册送30元红包");
		assertTrue(shown, shown.contains("动态") && shown.contains("消息"));

		ViewPager pager = (ViewPager) discover.findViewById(R.id.id_view_pager);
		pager.setCurrentItem(1);
		// The second page loads its own data; its text is awaited before its list is touched.
		shows(discover, "平台累计成交额突破3.5亿元");
		ListView advice = list(((ViewGroup) pager.getChildAt(1)));
		// performItemClick returns true only when a click listener is set, so this also proves
		// that one is attached.
		assertTrue(advice.performItemClick(advice.getChildAt(0), 0, 0));
		Activity detail = follow(discover);
		assertEquals(HelpDetailActivity.class, detail.getClass());
		assertTrue(page(detail).contains("分散投资"));
		// Advice details leave the name label blank.
		assertEquals("", text(detail, R.id.name_txt));

		click(discover, R.id.close_mes_btn);
		assertEquals(View.GONE, discover.findViewById(R.id.top_mes_layout).getVisibility());
		// The default true makes a missing key fail, so closing must store false.
		assertTrue(!prefs().getBoolean("showEmergMes", true));
	}

	@Test
	public void helpListsQuestionsAndOpensTheAnswer() throws Exception {
		Bundle faq = new Bundle();
		faq.putString("category", "FAQ");
		HelpActivity help = open(HelpActivity.class, faq);
		String shown = shows(help, "提现多久到账？");
		assertTrue(shown, shown.contains("常见问题") && shown.contains("如何注册和登录？") && shown.contains("如何绑定银行卡？"));
		ListView questions = list(help.getWindow().getDecorView());
		// Position 2 is the third question, whose title the answer screen must then show.
		assertTrue(questions.performItemClick(questions.getChildAt(2), 2, 0));
		Activity answer = follow(help);
		assertTrue(shows(answer, "如何绑定银行卡？").length() > 0);
		assertTrue(page(answer).contains("预留手机号"));
	}

	@Test
	public void activitiesAndAboutUs() throws Exception {
		String shown = shows(open(ActiveActivity.class, null), "月薪宝 稳健收益");
		assertTrue(shown, shown.contains("活动列表") && shown.contains("新手福利 注册送30元红包") && shown.contains("进行中"));
		assertTrue(shows(open(AboutActivity.class, null), "专注于个人理财").contains("关于"));
	}

	@Test
	public void otherHomePageShowsProjectNoticeAndFigures() throws Exception {
		String shown = shows(open(RecommendActivity.class, null), "关于系统升级维护的公告");
		assertTrue(shown, shown.contains("新手专享第18期") && shown.contains("12860") && shown.contains("357,987,000"));
	}

	@Test
	public void unreachableServerPromptsAndShowsNothing() throws Exception {
		String running = System.getProperty("qsd.server");
		// An address where requests fail; the finally block restores the running server so later
		// tests reach it again.
		System.setProperty("qsd.server", "http://127.0.0.1:1");
		try {
			Bundle faq = new Bundle();
			faq.putString("category", "FAQ");
			HelpActivity help = open(HelpActivity.class, faq);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
			// The failed load leaves the list without questions.
			assertTrue(!texts(help.getWindow().getDecorView()).contains("如何注册和登录？"));
		} finally {
			System.setProperty("qsd.server", running);
		}
	}
}
