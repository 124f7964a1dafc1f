/*
 * Each tab's screen is kept as a record under its tab id, with a lifecycle level of its own.
 * startActivity either builds the record or reuses it. It pauses the tab shown before and brings
 * the chosen tab up to the level the manager last got from its parent. Resume and pause move only
 * the shown tab; stop and destroy move every tab. The four empty shadows replace no methods, so
 * the framework's own code runs for those classes.
 */
package com.solravik;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tab screens under Robolectric (registered in robolectric.properties). Robolectric's own shadows
 * of TabActivity, ActivityGroup, TabHost and TabSpec keep the tabs in a list and start no tab
 * screen; the empty shadows here put the framework's own classes back (indicators in the
 * TabWidget, taps switch tabs). The framework's LocalActivityManager starts a child through
 * ActivityThread internals Robolectric lacks, so {@link Children} starts each tab's screen with a
 * Robolectric controller instead, as a child of the TabActivity (getParent(), its content in the
 * tab host), and moves it through the parent's lifecycle as the framework's manager does.
 */
public final class TabShadows {

	private TabShadows() {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class Children {
		/**
		 * The levels are ordered CREATED < STARTED < RESUMED, so moveTo can step between them by
		 * adding or subtracting one.
		 */
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

		@RealObject
		private LocalActivityManager real;
		/**
		 * Insertion order is kept, so stop and destroy walk the tabs in the order they were first
		 * opened.
		 */
		private final Map<String, Child> children = new LinkedHashMap<String, Child>();
		private Child current;
		/**
		 * This is the parent's level as last set by the dispatch calls. It starts at CREATED, so a
		 * tab started before dispatchResume is only created, and dispatchResume later brings it
		 * up.
		 */
		private int state = CREATED;

		private static final class Child {
			ActivityController<? extends Activity> controller;
			int state = CREATED;
			/**
			 * This is set once stop has run. The next rise from CREATED then goes through restart
			 * instead of start and postCreate, as a real stopped activity would.
			 */
			boolean stopped;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			Child child = children.get(id);
			// The tab shown before is paused only while the parent is resumed. Starting the tab
			// that is already shown pauses nothing.
			if (current != null && current != child && state == RESUMED) {
				moveTo(current, STARTED);
			}
			if (child == null) {
				child = new Child();
				// The owning activity is read from the real manager's mParent, which the
				// framework's LocalActivityManager keeps.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				try {
					// The screen's class comes from the intent's component name. asSubclass throws
					// ClassCastException if it is not an Activity.
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					child.controller = Robolectric.buildActivity(type, intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				// The parent is set both on the Activity field and on its shadow, so getParent()
				// returns the tab activity either way. mEmbeddedID marks the screen as embedded
				// under this tab id.
				ReflectionHelpers.setField(Activity.class, child.controller.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(child.controller.get())).setParent(parent);
				ReflectionHelpers.setField(Activity.class, child.controller.get(), "mEmbeddedID", id);
				// Only onCreate runs here; the moveTo below brings the tab to the parent's level.
				child.controller.create();
				children.put(id, child);
			}
			current = child;
			moveTo(child, state);
			return child.controller.get().getWindow();
		}

		/**
		 * Levels change one step at a time. Going up, CREATED to STARTED is restart if stopped,
		 * otherwise start plus postCreate; STARTED to RESUMED is resume plus postResume. Going
		 * down, RESUMED to STARTED is pause and STARTED to CREATED is stop. Example: a stopped
		 * child at CREATED with target RESUMED gets restart, then resume and postResume, and ends
		 * at 3.
		 */
		private static void moveTo(Child child, int target) {
			while (child.state < target) {
				if (child.state == CREATED) {
					if (child.stopped) {
						child.controller.restart();
					} else {
						child.controller.start().postCreate(null);
					}
				} else {
					child.controller.resume().postResume();
				}
				child.state++;
			}
			while (child.state > target) {
				if (child.state == RESUMED) {
					child.controller.pause();
				} else {
					child.controller.stop();
					child.stopped = true;
				}
				child.state--;
			}
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.controller.get();
		}

		@Implementation
		protected String getCurrentId() {
			// Matches by identity, so it returns null when nothing is shown.
			for (Map.Entry<String, Child> e : children.entrySet()) {
				if (e.getValue() == current) {
					return e.getKey();
				}
			}
			return null;
		}

		@Implementation
		protected Activity getActivity(String id) {
			Child child = children.get(id);
			return child == null ? null : child.controller.get();
		}

		/**
		 * Children are created in startActivity, and saveInstanceState returns null, so no tab
		 * state is saved or restored.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			state = RESUMED;
			if (current != null) {
				moveTo(current, RESUMED);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			if (current != null) {
				moveTo(current, STARTED);
			}
		}

		@Implementation
		protected void dispatchStop() {
			// Stop applies to every tab, not only the shown one.
			state = CREATED;
			for (Child child : children.values()) {
				moveTo(child, CREATED);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Each child is stopped before destroy, so pause and stop still run. Clearing the map
			// and current makes the getters return null afterwards.
			for (Child child : children.values()) {
				moveTo(child, CREATED);
				child.controller.destroy();
			}
			children.clear();
			current = null;
		}
	}
}
