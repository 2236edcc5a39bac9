/*
 * Application entry point that sets up process-wide state before any screen starts. It fills the
 * product list, builds and connects billing, initialises bundled emoji and registers for process
 * lifecycle events. It then stores the context and preferences in AppVar, applies the night-mode
 * setting and records the install time once.
 */
package com.garrania;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;

public class Garrania extends Application implements LifecycleObserver {
	private static Context appContext;

	@Override
	public void onCreate() {

		super.onCreate();

		// Must be filled before billing starts, because the billing callbacks read skuList.get(0).
		AppVar.skuList = new ArrayList<>();
		AppVar.skuList.add("unlimited");

		// build must come first, because start connects the client that build creates.
		AppBilling.build(this);
		AppBilling.start();

		EmojiCompat.Config config;
		config = new BundledEmojiCompatConfig(this);
		EmojiCompat.init(config);

		// The process lifecycle reports ON_START and ON_STOP for the app as a whole, not for each
		// activity.
		final Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();

		lifecycle.addObserver(this);

		appContext = this;
		AppVar.appContext = this;

		AppVar.myPref = PreferenceManager.getDefaultSharedPreferences(this);
		AppVar.myPrefSave = AppVar.myPref.edit();

		Functions.myLog("Start -->");

		Functions.preloadData("flag");

		if (Functions.tagLoadBool("enable_dark_mode")) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		} else {
			switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {

				case Configuration.UI_MODE_NIGHT_YES:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					break;

				case Configuration.UI_MODE_NIGHT_NO:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					break;

				case Configuration.UI_MODE_NIGHT_UNDEFINED:
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					break;

			}

			// Light mode is applied unless dark mode was enabled in the settings
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}

		// A stored value of zero means no install time has been saved, so the time is written only
		// on the first launch.
		if (Functions.tagLoadInt("installation_timestamp") == 0) {
			Functions.tagSaveInt("installation_timestamp", Functions.getTimestamp());
		}

	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Called when the app's first visible activity starts. The matching stop handler clears the
	 * flag once no activity is visible.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onMoveToForeground() {
		AppVar.if_app_in_foreground = true;
		Functions.myLog("Garrania -> if_app_in_foreground: " + AppVar.if_app_in_foreground);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onMoveToBackground() {
		AppVar.if_app_in_foreground = false;
		Functions.myLog("Garrania -> if_app_in_foreground: " + AppVar.if_app_in_foreground);
	}
}
