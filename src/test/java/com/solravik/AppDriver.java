package com.solravik;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.solravik.activity.R;
import com.solravik.activity.SolravikHomeActivity;
import com.solravik.activity.StartingViedoActivity;
import com.solravik.stub.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared test driver: runs the app the way a user does, from the manifest's launcher through the
 * screens it opens, against the backend stand-in. The home screen's tabs start their screens as
 * children of the home screen through {@link TabShadows} (registered in robolectric.properties).
 */
public final class AppDriver {

	/** Default real-time limit of {@link #waitUntil}. */
	public static long timeoutMillis = 30000;

	private AppDriver() {
	}

	/** Starts the app from the launcher (the launch intent of the package manager). */
	public static Activity launch() {
		return launch(null);
	}

	/** Starts the app from the launcher with extras in the launch intent (as another app passes them). */
	public static Activity launch(Bundle extras) {
		BackendServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity in the manifest", intent);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return start(intent);
	}

	/** Builds and sets up (create, start, resume) the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		assertNotNull("no activity started", intent);
		if (intent.getComponent() == null) {
			fail("started intent names no screen: " + intent);
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity started (by any screen) and not yet taken, or null; it is taken. */
	public static Intent nextStarted() {
		return peekStarted() == null ? null : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * The next activity started and not yet taken, or null; not taken. The system's permission
	 * screens are passed over (see {@link #answerPermissions}).
	 */
	public static Intent peekStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent = app.peekNextStartedActivity();
		while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
			app.getNextStartedActivity();
			intent = app.peekNextStartedActivity();
		}
		return intent;
	}

	/** Waits until a screen starts an activity, then builds and sets it up and returns it. */
	public static <T extends Activity> T follow(String description) {
		waitUntil(description, new Callable<Boolean>() {
			public Boolean call() {
				return peekStarted() != null;
			}
		});
		return start(nextStarted());
	}

	/**
	 * Idles the main looper (running what is due and moving its clock on in small steps, so
	 * postDelayed work runs) while the app's background threads and timers run in real time, until
	 * the condition holds; fails with the description after {@link #timeoutMillis}.
	 */
	public static void waitUntil(String description, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for: " + description);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(description, e);
		}
	}

	/** Fails if a request to one of the paths reached the backend stand-in over plain HTTP. */
	public static void assertSentOverHttps(String... paths) {
		for (Map<String, Object> seen : BackendServer.store().list("_plainHttp")) {
			for (String path : paths) {
				if (String.valueOf(seen.get("Request")).contains(path)) {
					fail("sent over plain HTTP: " + seen.get("Request"));
				}
			}
		}
	}

	/** Idles the main looper for the given simulated time (letting background threads run). */
	public static void idleFor(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static ShadowActivity.PermissionsRequest answered;

	/**
	 * Answers the screen's pending runtime permission request, granting or denying all it asked for.
	 * Returns false when no request is pending.
	 */
	public static boolean answerPermissions(Activity activity, boolean grant) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null || request == answered) {
			return false;
		}
		answered = request;
		int[] results = new int[request.requestedPermissions.length];
		if (grant) {
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		} else {
			java.util.Arrays.fill(results, -1);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return true;
	}

	/** The dialog now showing, or null. */
	public static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Launches the app and goes to the home screen as a user does: agrees to the first-run consent,
	 * grants the location permission (granted already, as on an earlier run, so the start can locate
	 * the device), skips the splash ad, taps through the video of a new version.
	 */
	public static SolravikHomeActivity home() {
		return home(null);
	}

	/** {@link #home()} with extras in the launch intent. */
	public static SolravikHomeActivity home(Bundle extras) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		final Activity starting = launch(extras);
		waitUntil("the start screen opens the next screen", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = shownDialog();
				View agree = d == null ? null : d.findViewById(R.id.line_agm_close);
				if (agree != null) {
					agree.performClick();
				}
				answerPermissions(starting, true);
				View skip = starting.findViewById(R.id.btn_index_jump);
				if (skip != null && skip.getVisibility() == View.VISIBLE && skip.isShown()) {
					skip.performClick();
				}
				return peekStarted() != null;
			}
		});
		Activity next = start(nextStarted());
		if (next instanceof StartingViedoActivity) {
			final View go = next.findViewById(R.id.btn_video_go);
			waitUntil("the video screen shows its button", new Callable<Boolean>() {
				public Boolean call() {
					return go.getVisibility() == View.VISIBLE;
				}
			});
			go.performClick();
			next = start(nextStarted());
		}
		if (!(next instanceof SolravikHomeActivity)) {
			fail("expected the home screen, got " + next);
		}
		return (SolravikHomeActivity) next;
	}

	/** Taps the home screen's tab (0 首页, 1 订单, 2 悦居, 3 我的) and returns the tab's screen. */
	public static Activity tab(TabActivity home, int index) {
		home.getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tabActivity(home);
	}

	/** The screen of the home screen's current tab. */
	public static Activity tabActivity(TabActivity home) {
		return home.getLocalActivityManager().getActivity(home.getTabHost().getCurrentTabTag());
	}
}
