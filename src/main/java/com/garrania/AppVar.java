/*
 * Process-wide static state shared by the application class, the billing code and the other
 * screens. Fields start empty or null and are filled during Garrania.onCreate and the billing
 * callbacks.
 */
package com.garrania;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppVar {

	public static String TAG = "garrania";
	public static Context appContext;
	/**
	 * Holds the Functions.getTimestamp value from the last billing setup result, or zero after a
	 * disconnect.
	 */
	public static int billingLastStart = 0;
	public static BillingClient billingClient = null;
	public static String price_always = "";
	public static Random rnd = new Random();
	public static Activity appActivity;
	public static TextView label_app_version;
	public static int num_initialize;

	//прогроев запущен или нет
	static Boolean if_app_in_foreground = false;

	public static String app_ver = String.valueOf(BuildConfig.VERSION_CODE);
	public static String app_ver_name = BuildConfig.VERSION_NAME;

	/**
	 * Both preference fields stay null until Garrania.onCreate assigns them.
	 */
	public static SharedPreferences myPref = null;
	public static SharedPreferences.Editor myPrefSave = null;

	public static ContentValues listEmoji = new ContentValues();
	public static ContentValues listKeys = new ContentValues();

	//id of the right answer button
	public static String btn_id_true = "";

	/**
	 * Replaced in Garrania.onCreate. Entry 0 is the product that unlocks the unlimited version.
	 */
	public static List<String> skuList = new ArrayList<>();

}
