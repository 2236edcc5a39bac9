/*
 * Checks the rating dialog that the quiz opens after sixteen answers, using QuizTest's start and
 * answer helpers and BillingTest's tap. Five stars open the store page when a network is present,
 * while fewer stars only thank the user. Rating hides the dialog for good, whereas "later" brings
 * it back after another sixteen answers.
 */
package com.garrania;

import static com.garrania.BillingTest.tap;
import static com.garrania.QuizTest.answer;
import static com.garrania.QuizTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateTest {

    MainActivity activity;

    @Before
    public void startTheQuiz() {
        activity = start();
    }

    /**
     * Fifteen answers must open no dialog; the sixteenth returns the rating dialog, or null if
     * none showed.
     */
    Dialog rateDialogAfterSixteenAnswers() {
        for (int i = 1; i < 16; i++) {
            assertNull(answer(activity));
        }
        return answer(activity);
    }

    /**
     * Sets the stars, then taps "rate now" and idles so the result has happened before the
     * asserts.
     */
    void rate(Dialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(stars);
        tap(dialog, R.id.button_dialog_rate_now);
    }

    @Test
    public void fiveStarsOnTheSixteenthAnswerOpenTheStorePage() {
        rate(rateDialogAfterSixteenAnswers(), 5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garrania", store.getDataString());
        assertTrue(Functions.tagLoadBool("hide_rate_app"));
    }

    @Test
    public void fewerStarsThankAndTheDialogNeverComesBack() {
        rate(rateDialogAfterSixteenAnswers(), 3);
        assertEquals(activity.getString(R.string.text_thank_you), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Another sixteen answers bring no dialog back.
        assertNull(rateDialogAfterSixteenAnswers());
    }

    @Test
    public void withoutNetworkFiveStarsShowTheError() {
        Dialog dialog = rateDialogAfterSixteenAnswers();
        // The network is cut after the dialog opens, so only the store launch fails; the dialog is
        // still marked as hidden.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rate(dialog, 5);
        assertEquals(activity.getString(R.string.text_error_no_connect_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Functions.tagLoadBool("hide_rate_app"));
    }

    @Test
    public void laterClosesTheDialogUntilSixteenAnswersLater() {
        Dialog dialog = rateDialogAfterSixteenAnswers();
        tap(dialog, R.id.button_dialog_rate_later);
        assertFalse(dialog.isShowing());
        // "Later" only closes the dialog; sixteen more answers open it again.
        assertNotNull(rateDialogAfterSixteenAnswers());
    }
}
