/*
 * Drives a first launch end to end: permissions are granted, StartTest.start returns whatever
 * screen the launch reaches, and a guide screen is paged to its end and closed so that follow can
 * build the screen it started. After a fixed four-second run of the main looper, the final
 * screen's texts are printed and its window is drawn at 480 by 800 into a PNG. Any activity that
 * screen started is then opened and printed. It relies on AppTest's per-class server and on the
 * tab shadows named in the configuration.
 */
package com.cyvazo.qsd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvazo.qsd.main.StartTest;
import com.cyvazo.qsd.main.TabShadows;
import com.cyvazo.qsd.ui.main.MainTab;
import com.cyvazo.qsd.ui.protal.GuideActivity;
import com.eldatro.demo.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: installs the app (its permissions granted, as for an app that targets SDK 22),
 * launches WelcomeActivity as Android would and follows it to the screen it leads to; on a first start that is the
 * guide, which it pages through and closes as a user does. It prints each screen's class and texts, lets the last
 * one load its data from the server stand-in and saves a picture of it as target/start.png, then prints the pop-up
 * that it opens, if any.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { TabShadows.Group.class, TabShadows.Tabs.class, TabShadows.Host.class, TabShadows.Spec.class,
		TabShadows.Children.class })
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		grantPermissions();
		Activity screen = StartTest.start();
		print(screen);
		if (screen instanceof GuideActivity) {
			ViewPager pages = (ViewPager) screen.findViewById(R.id.guidePages);
			// Selects the last page (index count - 1, so index 2 of 3 pages) before the close
			// click, as a user reaches it after paging through.
			pages.setCurrentItem(pages.getAdapter().getCount() - 1);
			click(screen, R.id.btn_close_guide);
			screen = follow(screen);
		}
		// waitFor returns only once its condition holds, so a deadline as the condition makes a
		// fixed four-second run of looper and clock, well inside waitFor's 15-second limit.
		final long loaded = System.currentTimeMillis() + 4000;
		waitFor(() -> System.currentTimeMillis() > loaded);
		print(screen);
		View root = screen.getWindow().getDecorView();
		// The decor view has no real display behind it, so it is measured and laid out at exactly
		// 480x800 first; this gives every child a size before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
		Activity popup = follow(screen);
		if (popup != null) {
			print(popup);
		}
	}

	private static void print(Activity screen) {
		String name = screen.getClass().getName();
		if (screen instanceof MainTab) {
			// For the tab host, the name also reports which embedded tab activity is current.
			name += " (tab: " + ((MainTab) screen).getCurrentActivity().getClass().getName() + ")";
		}
		System.out.println("Screen: " + name);
		System.out.println(texts(screen.getWindow().getDecorView()));
	}
}
