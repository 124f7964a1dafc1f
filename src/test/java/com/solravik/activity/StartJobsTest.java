package com.solravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solravik.AppDriver;
import com.solravik.stub.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {com.solravik.RealTabs.RealTabActivity.class, com.solravik.RealTabs.RealTabHost.class, com.solravik.RealTabs.RealTabSpec.class})
public class StartJobsTest {

	@BeforeClass
	public static void startServer() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		BackendServer.ensureStarted();
	}

	@Test
	public void launcherReachesHomeWithItsTabs() {
		SolravikHomeActivity home = AppDriver.home();
		System.err.println("DBG " + home.getTabHost() + " " + home.findViewById(android.R.id.tabhost) + " " + home.getTabWidget().getChildCount() + " cur=" + home.getTabHost().getCurrentTabTag()+ " la="+home.getLocalActivityManager().getCurrentActivity() + " w=" + home.getTabWidget() + " w2=" + home.tabWidget);
		assertEquals(4, home.getTabWidget().getTabCount());
		for (int i = 0; i < 4; i++) {
			Activity tab = AppDriver.tab(home, i);
			System.err.println("TAB " + i + " " + tab);
		}
	}
}
