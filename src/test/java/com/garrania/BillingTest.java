/*
 * Drives the purchase of the unlimited version through the limit dialog, with the billing stub
 * standing in for the store. Each test starts the activity one answer short of the daily limit, so
 * the second answer opens the dialog. QuizTest's start, idle and answer helpers start the
 * activity, move the clock and answer. The stub's offer and approvePurchase decide what the store
 * sells and which purchase flow completes. Every stub answer is posted to the main looper, so a
 * step shows its effect only after idling.
 */
package com.garrania;

import static com.garrania.QuizTest.idle;
import static com.garrania.QuizTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    MainActivity activity;

    @Before
    public void startAtTheDailyLimit() {
        AppBilling.block_button_buy = false;
        // The product is offered before the activity starts, because the stub filters its offers
        // at the moment the app queries them. The later price assertion reads the "$1.99" given
        // here, and 1990000 is the amount that price_amount_old is later expected to take.
        AppVar.billingClient.offer(new SkuDetails("unlimited", "$1.99", 1990000));
        activity = start();
        // With 48 answers stored for the day, the first answer of a test is the 49th and the
        // second is the 50th, which opens the limit dialog.
        Functions.tagSaveInt("q_day_of_week", Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 1);
        Functions.tagSaveInt("q_day_count", 48);
    }

    Dialog answer() {
        return QuizTest.answer(activity);
    }

    /**
     * Clicks a dialog button and runs the main looper for three seconds, so the stub's posted
     * billing answers and the toasts they cause have run before the asserts.
     */
    static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(3000);
    }

    @Test
    public void theFiftiethAnswerOfADayOpensTheLimitDialog() {
        assertNull(answer());
        Dialog dialog = answer();
        assertEquals(activity.getString(R.string.text_emoji_limit_over), ((TextView) dialog.findViewById(R.id.dialog_unlimited_header)).getText().toString());
        assertEquals(activity.getString(R.string.text_limit_show), ((TextView) dialog.findViewById(R.id.dialog_unlimited_desc)).getText().toString());
        // The answer that opened the dialog is not counted, so the total stays at 1, from the
        // first answer only.
        assertEquals(1, Functions.tagLoadInt("q_count_total"));

        // Buying later only closes the dialog. The limit still holds, so the next answer opens the
        // dialog again and the total is still 1.
        tap(dialog, R.id.button_buy_later);
        assertFalse(dialog.isShowing());
        assertNotNull(answer());
        assertEquals(1, Functions.tagLoadInt("q_count_total"));
    }

    @Test
    public void buyingTheUnlimitedVersionLiftsTheLimit() {
        answer();
        Dialog dialog = answer();
        // No purchase has been approved, so the stub's launchBillingFlow answers with its error
        // code. The app shows the no-billing toast and leaves the flag unset.
        tap(dialog, R.id.button_buy_unlimited_always);
        assertEquals(activity.getString(R.string.text_error_no_billing), ShadowToast.getTextOfLatestToast());
        assertFalse(Functions.tagLoadBool("is_unlimited_version"));

        // After approval, a new answer opens a fresh dialog whose buy completes. The stub posts
        // the purchase, the app acknowledges it, marks the version unlimited and relabels the
        // version.
        AppVar.billingClient.approvePurchase("unlimited");
        tap(answer(), R.id.button_buy_unlimited_always);
        assertEquals(activity.getString(R.string.text_unlimited_version_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(Functions.tagLoadBool("is_unlimited_version"));
        assertTrue(AppVar.billingClient.queryPurchases("inapp").getPurchasesList().get(0).isAcknowledged());
        assertEquals("Flag Quiz v.0.9 Unlimited", QuizTest.text(activity, R.id.labelAppVersion));
        // Without the limit, the next answer opens no dialog and counts, bringing the total to 2.
        assertNull(answer());
        assertEquals(2, Functions.tagLoadInt("q_count_total"));
    }

    @Test
    public void buyNeedsAReadyClientAndTheNetwork() {
        answer();
        Dialog dialog = answer();
        // A freshly built stub client reports isReady false until its startConnection task has
        // run. So a tap right after the rebuild gives the no-billing toast and the dialog stays
        // open.
        AppBilling.build(RuntimeEnvironment.getApplication());
        tap(dialog, R.id.button_buy_unlimited_always);
        assertEquals(activity.getString(R.string.text_error_no_billing), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the buy stops at the connection check instead, again leaving the
        // dialog open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(dialog, R.id.button_buy_unlimited_always);
        assertEquals(activity.getString(R.string.text_error_no_connect_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void connectingClearsOrRestoresThePurchaseAndNotesAPriceDrop() {
        // The price comes from the SkuDetails offered in setup, fetched while the activity
        // started.
        assertEquals("$1.99", AppVar.price_always);
        Functions.tagSaveBool("is_unlimited_version", true);
        // The stub owns nothing, so connecting again clears a stored unlimited flag.
        AppBilling.start();
        idle(1000);
        assertFalse(Functions.tagLoadBool("is_unlimited_version"));

        // A stored old amount of 2990000, above the offered 1990000, sets show_adv_buy, and the
        // old amount is replaced by the current one.
        Functions.tagSaveInt("price_amount_old", 2990000);
        AppBilling.start();
        idle(1000);
        assertTrue(Functions.tagLoadBool("show_adv_buy"));
        assertEquals(1990000, Functions.tagLoadInt("price_amount_old"));

        // Once a purchase is owned, the next connection restores the cleared flag from the stub's
        // purchases.
        AppVar.billingClient.approvePurchase("unlimited");
        AppBilling.buy("unlimited");
        idle(1000);
        Functions.tagSaveBool("is_unlimited_version", false);
        AppBilling.start();
        idle(1000);
        assertTrue(Functions.tagLoadBool("is_unlimited_version"));
    }
}
