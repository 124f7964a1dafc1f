/*
 * A process-wide singleton, created lazily, that keeps a stack of registered activities.
 * addActivity drops entries that are finishing and then pushes the activity unless it is already
 * present, so each activity appears at most once. finishAllActivities pops every entry and
 * finishes it. Every method is synchronized.
 */
package com.solravik.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：每个界面在创建时登记，退出应用或回到首页时一次关闭全部界面。
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 登记界面（已关闭的界面顺带移出栈）
	 */
	public synchronized void addActivity(Activity activity) {
		// Walks backwards so that removing by index does not skip the next entry.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).isFinishing()) {
				activityStack.remove(i);
			}
		}
		if (!activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/**
	 * 关闭栈中全部界面
	 */
	public synchronized void finishAllActivities() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities that are already finishing are only dropped from the stack.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
