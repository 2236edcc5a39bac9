/*
 * Drives Google Play Billing for one in-app product, the first entry of AppVar.skuList, and
 * records whether it is owned in the saved flag "is_unlimited_version". build must run before
 * start, because both use the shared AppVar.billingClient. start connects, loads product details
 * into mSkuDetailsList through getAvailableProducts, and rebuilds the flag from acknowledged
 * purchases. buy can only launch a product that is already in mSkuDetailsList, so it needs the
 * details query to have answered. Purchase results come back through the listener that build
 * installs, which sets the flag, refreshes the status label and acknowledges new purchases.
 */
package com.garrania;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class AppBilling {

	/**
	 * Holds the saved ownership flag as it was before start reset it. The delayed check and the
	 * price-drop logic compare against this value.
	 */
	static boolean check_is_unlimited;

	/**
	 * Filled only when a details query answers OK, and the whole list is replaced each time rather
	 * than merged.
	 */
	private static List<SkuDetails> mSkuDetailsList = new ArrayList<>();

	/**
	 * Set while a purchase tap is being handled and cleared 3000 ms later by a posted runnable.
	 */
	static boolean block_button_buy = false;

	/**
	 * Requires AppVar.appActivity to be non-null, because it is read by the first log line, the
	 * billing flow and the error toast.
	 */
	@SuppressWarnings("deprecation")
	public static void buy(String buy_sku) {
		Functions.myLog("AppBilling() buy -> (activity:" + AppVar.appActivity.getClass().getSimpleName() + ")");

		// A tap within 3 s of an accepted tap is only logged. Example: a tap at t=0 sets the flag,
		// the runnable clears it at t=3000 ms, so a tap at t=1500 ms is ignored.
		if (!block_button_buy) {
			block_button_buy = true;

			// The no-argument Handler binds to the calling thread's looper, so buy must run on a
			// looper thread such as the main thread.
			Handler handler = new Handler();
			Runnable runnabled = new Runnable() {
				public void run() {
					block_button_buy = false;
				}
			};
			handler.postDelayed(runnabled, 3000);

			// If no SKU in the list matches buy_sku, the loop ends and the method returns without
			// any message.
			if (mSkuDetailsList.size() > 0) {
				for (SkuDetails skuDetails : mSkuDetailsList) {
					if (buy_sku.equals(skuDetails.getSku())) {
						final BillingFlowParams params = BillingFlowParams.newBuilder()
								.setSkuDetails(skuDetails)
								.build();
						int launchResult = AppVar.billingClient.launchBillingFlow(AppVar.appActivity, params).getResponseCode();

						// Only the first matching SKU is launched, and the return below stops the
						// search once a launch has been tried.
						switch (launchResult) {
							case BillingClient.BillingResponseCode.OK: {
								Functions.myLog("Successful launch of google pay");
								break;
							}
							// An owned product unlocks the app directly here, without waiting for
							// a purchase callback.
							case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
								Functions.tagSaveBool("is_unlimited_version", true);

								if (AppVar.appActivity != null) {
									AppVar.appActivity.isFinishing();
								}

								Functions.setLabelAppStatus();
								break;
							}
							default: {
								Functions.myLog("Error: LaunchBillingFlow Fail,code=" + launchResult);
								Functions.showToast(AppVar.appActivity, AppVar.appActivity.getString(R.string.text_error_no_billing), Toast.LENGTH_LONG);
							}
						}
						return;
					}
				}
			} else {
				Functions.myLog("Error: mSkuDetailsList is empty.");
				return;
			}
		} else {
			Functions.myLog("Error: clicking prevention (3s)");
		}
	}

	/**
	 * Creates the shared client and installs the one listener that receives every purchase result.
	 * It must be called before start or buy.
	 */
	public static void build(@NonNull Context context) {

		Functions.myLog("AppBilling() build->");

		AppVar.billingClient =
				BillingClient.newBuilder(context)
						.enablePendingPurchases()
						.setListener(new PurchasesUpdatedListener() {
							@Override
							public void onPurchasesUpdated(BillingResult billingResult,
														   List<Purchase> purchases) {
								// Purchases whose state is not PURCHASED, such as pending ones,
								// are only logged and are neither unlocked nor acknowledged.
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
									for (Purchase purchase : purchases) {
										Functions.myLog("purchase=>" + purchase.getOriginalJson());
										if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
											Functions.myLog("onPurchasesUpdated() PURCHASED:" + purchase.getSku());
											// Only the first skuList entry unlocks the app, but
											// every purchased SKU still gets acknowledged below.
											if (purchase.getSku().equals(AppVar.skuList.get(0))) {
												Functions.showToast(AppVar.appActivity, AppVar.appActivity.getString(R.string.text_unlimited_version_activated), Toast.LENGTH_LONG);
												Functions.tagSaveBool("is_unlimited_version", true);
												Functions.setLabelAppStatus();
												Functions.tagSave("purchase_sku", purchase.getSku());
												Functions.myLog("PURCHASED sku status!!! serverSendUserData())");
												Functions.myLog("PURCHASED sku!!!");
											}
											// Play Billing refunds purchases that are not
											// acknowledged within a few days, so each new purchase
											// is acknowledged once. The outcome is only logged.
											if (!purchase.isAcknowledged()) {
												AcknowledgePurchaseParams acknowledgePurchaseParams =
														AcknowledgePurchaseParams.newBuilder()
																.setPurchaseToken(purchase.getPurchaseToken())
																.build();
												AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
													@Override
													public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
														if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
															Functions.myLog("Acknowledge purchase success (OK)");
														} else {
															Functions.myLog("Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());
														}
													}
												};
												AppVar.billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);

											}
										}
									}
								} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
									// Treats the owned response as proof of purchase and unlocks
									// without inspecting any purchase list.
									Functions.tagSaveBool("is_unlimited_version", true);
									Functions.myLog("Purchase ITEM_ALREADY_OWNED");

									Functions.setLabelAppStatus();

								} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
									Functions.myLog("Purchase USER_CANCELED");
								} else {
									Functions.showToast(AppVar.appActivity, AppVar.appActivity.getString(R.string.text_error_no_billing), Toast.LENGTH_LONG);
									Functions.myLog("Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
								}
							}
						}).build();

	}

	/**
	 * The connection is asynchronous, and all follow-up work happens in the listener callbacks.
	 */
	@SuppressWarnings("deprecation")
	public static void start() {
		Functions.myLog("AppBilling() start->");

		AppVar.billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				// The timestamp is recorded for any setup result, including failure, and is set
				// back to zero on disconnect.
				AppVar.billingLastStart = Functions.getTimestamp();

				// Read before the reset below, so it keeps the ownership state from the previous
				// session.
				check_is_unlimited = Functions.tagLoadBool("is_unlimited_version");

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					AppBilling.getAvailableProducts();

					// queryPurchases returns the purchases cached on the device without a network
					// call.
					Purchase.PurchasesResult purchasesResult = AppVar.billingClient.queryPurchases(BillingClient.SkuType.INAPP);

					//Reset all billing now
					Functions.tagSaveBool("is_unlimited_version", false);

					// The flag is rebuilt from scratch: it stays false unless an acknowledged
					// purchase of skuList[0] is found. An owned purchase that has not yet been
					// acknowledged leaves it false.
					if (purchasesResult.getPurchasesList() != null) {
						for (Purchase purchase : purchasesResult.getPurchasesList()) {

							if (purchase.isAcknowledged()) {
								Functions.myLog("onBillingSetupFinished() " + purchase.getSku());
								if (purchase.getSku().equals(AppVar.skuList.get(0))) {
									Functions.tagSaveBool("is_unlimited_version", true);
									Functions.tagSave("purchase_sku", purchase.getSku());
								}
							}
						}
					}

					Functions.setLabelAppStatus();

					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						public void run() {
							// Runs 30 s later and refreshes the label only if the app was
							// unlimited before start but is not now. Example: check_is_unlimited
							// is true and the saved flag is now false, so both tests pass.
							if (!Functions.tagLoadBool("is_unlimited_version") && check_is_unlimited != Functions.tagLoadBool("is_unlimited_version")) {
								Functions.myLog("change sku status!!! ");
								Functions.setLabelAppStatus();
							}
						}
					};
					handler.postDelayed(runnable, 30000);


				} else {
					Functions.myLog("Start failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				// Zero marks the client as not connected.
				AppVar.billingLastStart = 0;
				Functions.myLog("Start failed,Billing Service Disconnected,The BillingClient is not ready");
			}
		});
	}

	/**
	 * Does nothing if the client is not ready. Otherwise results arrive asynchronously and
	 * overwrite mSkuDetailsList.
	 */
	private static void getAvailableProducts() {

		Functions.myLog("AppBilling() getAvailableProducts->");

		if (AppVar.billingClient.isReady()) {
			SkuDetailsParams skuDetailsParams = SkuDetailsParams
					.newBuilder()
					.setSkusList(AppVar.skuList)
					.setType(BillingClient.SkuType.INAPP)
					.build();
			AppVar.billingClient.querySkuDetailsAsync(skuDetailsParams,
					new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult,
														 List<SkuDetails> skuDetailsList) {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								// The list is replaced even when it is empty, in which case buy
								// later logs that the list is empty.
								mSkuDetailsList = skuDetailsList;
								if (skuDetailsList.size() > 0) {
									for (SkuDetails skuDetails : skuDetailsList) {
										String sku = skuDetails.getSku();
										String price = skuDetails.getPrice();
										Long priceAmount;
										Long priceAmountOld;

										priceAmount = skuDetails.getPriceAmountMicros();

										Functions.myLog("getAvailableProducts() sku:" + sku + ", price=" + price);

										// Any exception in the price tracking is swallowed, so
										// price_always below is still set for this SKU.
										try {

											// Prices are tracked only for users who are not
											// unlimited and only until the show_adv_buy flag has
											// been set once.
											if ((!check_is_unlimited && !Functions.tagLoadBool("show_adv_buy"))) {

												// Prices are in micros and are stored as an int, for
												// example 1.99 becomes 1990000. Amounts above
												// Integer.MAX_VALUE wrap around when intValue is
												// saved.
												priceAmountOld = (long) Functions.tagLoadInt("price_amount_old");

												if (priceAmount != null && priceAmount >= 1) {

													// Example: a stored 2990000 and a new 1990000 set
													// show_adv_buy. On the first run the stored value is
													// 0, which fails the >= 1 test, so only the new
													// price is saved.
													if (priceAmountOld > priceAmount && priceAmountOld >= 1) {
														Functions.tagSaveBool("show_adv_buy", true);
														Functions.myLog("price low!!! old:" + priceAmountOld + " -> new:" + priceAmount);
													}

													Functions.tagSaveInt("price_amount_old", priceAmount.intValue());

												}

												Functions.myLog("sku priceAmount:" + priceAmount + " price_amount_old:" + priceAmountOld);
											}
										} catch (Exception e) {

										}

										// Compares without regard to case, unlike the exact
										// matches used in buy and in the purchase checks.
										if (sku.equalsIgnoreCase(AppVar.skuList.get(0))) {
											AppVar.price_always = price;
										}
									}
								} else {
									Functions.myLog("skuDetailsList is empty.");
								}
							} else {
								Functions.myLog("Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
							}
						}
					});
		}
	}

	/**
	 * Issues two purchase-history queries for in-app products and ignores both responses.
	 */
	public static void clearGooglePlayStoreBillingCacheIfPossible(BillingClient billingClient) {
		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
			}
		});

		billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {

			}
		});
	}

}
