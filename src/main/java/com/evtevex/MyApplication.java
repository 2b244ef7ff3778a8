/*
 * Holds the application object for the process and a list of open activities that screens add on
 * create and remove on destroy. getTopActivity returns the last one added. exitApp finishes all of
 * them, appends the current content id to the CacheManager store, then kills the process.
 */
package com.evtevex;

import android.app.Activity;
import android.app.Application;

import com.melvenia.loginlib.LoginService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.CacheManager;

public class MyApplication extends Application {

	private static MyApplication instance;
	public final List activities = new LinkedList();
	private ArrayList cachedListA = new ArrayList();
	private ArrayList cachedListB = new ArrayList();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs once per process before any activity is created, so LoginService is initialized
		// before any screen calls it.
		LoginService.init(this,"comicbook", "APP_SECRET_PLACEHOLDER", "0000", "1.0.0");
	}

	// 单例模式
	public static MyApplication getInstance() {
		if (null == instance) {
			instance = new MyApplication();
		}
		return instance;
	}
	
	// add Activity
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	// remove Activity
	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	// get the top one Activity
	public Activity getTopActivity() {
		int size = activities.size();
		// Example: with three registered activities it returns the one at index 2; with none it
		// returns null.
		return size > 0 ? (Activity) activities.get(size - 1) : null;
	}

	// exit application
	public void exitApp() {
		// close all Activity
		finishAll();
		// Runs after finishAll and before the process is killed, so each exit adds the current
		// content id to the stored value.
		CacheManager.store(CacheManager.load() + AppConfig.contentId);
		// kill the process
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// close all Activity
	public void finishAll() {
		for (Object activity : activities) {
			// A player activity has its player stopped before the activity is finished.
			if (activity instanceof AbstractPlayBaseActivity) {
				((AbstractPlayBaseActivity) activity).stopPlayer();
			}
			((Activity) activity).finish();
		}
	}

	public void setCachedListA(ArrayList a) {
		this.cachedListA = a;
	}

	public void setCachedListB(ArrayList b) {
		this.cachedListB = b;
	}

}
