/*
 * Five Robolectric shadows. The four empty ones are registered only so that the framework's own
 * activity-group, tab-activity, tab-host and tab-spec code runs in place of Robolectric's built-in
 * shadows. `Children` replaces how `LocalActivityManager` launches tab content. It keeps one
 * Robolectric controller per tab id and pauses and resumes these controllers as the tab host
 * switches between ids.
 */
package com.cyvazo.qsd.main;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabActivity and TabHost keep tabs in a list and start no tab activity, and the
 * framework's LocalActivityManager needs an ActivityThread that Robolectric lacks. With these five classes listed
 * in a test's @Config(shadows = ...) the framework's TabActivity and TabHost run, and each tab's activity is launched as
 * Robolectric launches an activity (created, started and resumed, its TabActivity as parent), its window shown in
 * the tab; the tab left is paused.
 */
public class TabShadows {
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		@RealObject
		LocalActivityManager real;
		/**
		 * One controller per tab id, so a tab that is shown again resumes the activity it already
		 * built instead of creating a second one. Entries are never removed.
		 */
		private final Map<String, ActivityController<? extends Activity>> launched = new HashMap<>();
		/**
		 * Controller of the tab shown last. It is null until the first `startActivity`.
		 */
		private ActivityController<? extends Activity> current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// The tab being left is paused first. Starting the id that is already current pauses
			// its activity and then resumes it again.
			if (current != null) {
				current.pause();
			}
			current = launched.get(id);
			if (current == null) {
				// The class comes from the intent's component, so tab intents must name an
				// explicit component. `asSubclass` throws if that class is not an `Activity`.
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				current = Robolectric.buildActivity(cls, intent);
				((ShadowActivity) Shadow.extract(current.get())).setParent(
						(Activity) ReflectionHelpers.getField(real, "mParent"));
				// Creation runs only on the first visit to an id; `postCreate` gets no saved
				// state.
				current.create().start().postCreate(null);
				launched.put(id, current);
			}
			current.resume();
			// The tab host puts this window's content into the tab.
			return current.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
