/*
 * Checks the quiz screen: how answers are scored and marked, the statistics label, the day and
 * night switch, the flag list screen, a short flag list, the parsed flag data and two list
 * helpers. The static helpers at the top are shared with BillingTest, RateTest and StartTest.
 * start builds and settles the main activity, idle moves the main looper's clock so delayed tasks
 * run, and answer taps the right button and reports a newly shown dialog. Answer buttons are found
 * by id name, because AppVar.btn_id_true holds the name of the right one.
 */
package com.garrania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Builds the main activity through create, start, resume and visible, then idles one second so
     * that work posted at start has run before a test looks at the screen.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due; this is how
     * the tests wait out the quiz's delays.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Resolves an id name, such as the one held in AppVar.btn_id_true, to the view with that id.
     */
    static TextView button(MainActivity activity, String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    // Answers right; returns the dialog that the answer opened, if any.
    static Dialog answer(MainActivity activity) {
        // The latest dialog is read before and after the tap, and it counts only if it is a
        // different dialog that is still showing. A dialog left over from earlier answers
        // therefore gives null. The half-second idle lets the next question appear.
        Dialog before = ShadowDialog.getLatestDialog();
        button(activity, AppVar.btn_id_true).performClick();
        idle(500);
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing() ? after : null;
    }

    /**
     * Whichever of btn1 and btn2 is not the right one, for example btn2 when btn1 is right.
     */
    static String wrongButton() {
        return AppVar.btn_id_true.equals("btn1") ? "btn2" : "btn1";
    }

    /**
     * The drawable resource that the button's background was created from, which tells the ok and
     * fail circles apart.
     */
    static int background(TextView button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The question label must show the country name that listEmoji gives for the flag on the right
     * button.
     */
    static void assertQuestion(MainActivity activity) {
        String rightFlag = button(activity, AppVar.btn_id_true).getText().toString();
        assertEquals(text(activity, R.id.labelWord), AppVar.listEmoji.getAsString(rightFlag));
    }

    @Test
    public void rightAnswerCountsAndTheNextQuestionFollowsHalfASecondLater() {
        MainActivity activity = start();
        TextView right = button(activity, AppVar.btn_id_true);
        right.performClick();

        // Before any idling, the answer is already scored and marked and the button is disabled;
        // the next question waits for the half-second idle.
        assertEquals(R.drawable.ic_circle_ok, background(right));
        assertEquals(1, Functions.tagLoadInt("q_count_total"));
        assertEquals(1, Functions.tagLoadInt("q_count_ok"));
        assertEquals("100%", text(activity, R.id.btnStatOkPercent));
        assertFalse(right.isEnabled());
        idle(500);
        // btn4 being enabled again shows that the buttons were reset for the new question.
        assertTrue(button(activity, "btn4").isEnabled());
        assertQuestion(activity);
    }

    @Test
    public void wrongAnswerMarksBothAndWaitsOneAndAHalfSeconds() {
        MainActivity activity = start();
        TextView right = button(activity, AppVar.btn_id_true);
        TextView wrong = button(activity, wrongButton());
        wrong.performClick();

        assertEquals(R.drawable.ic_circle_fail, background(wrong));
        assertEquals(R.drawable.ic_circle_ok, background(right));
        // The right button keeps blinking with an animation that repeats without end.
        assertEquals(Animation.INFINITE, right.getAnimation().getRepeatCount());
        assertEquals(1, Functions.tagLoadInt("q_count_total"));
        assertEquals(0, Functions.tagLoadInt("q_count_ok"));
        assertEquals("0%", text(activity, R.id.btnStatOkPercent));
        // After 1000 ms the buttons are still disabled, and after 1500 ms they are enabled again,
        // so the wrong-answer pause ends between the two.
        idle(1000);
        assertFalse(wrong.isEnabled());
        idle(500);
        assertTrue(wrong.isEnabled());
        assertQuestion(activity);
    }

    @Test
    public void percentageIsRoundedUpAndClearedByATap() {
        MainActivity activity = start();
        // 2 right out of 3 is 66.7%, which is shown rounded up as 67%.
        Functions.tagSaveInt("q_count_total", 3);
        Functions.tagSaveInt("q_count_ok", 2);
        activity.refreshStat();
        assertEquals("67%", text(activity, R.id.btnStatOkPercent));

        // Tapping the percentage resets both stored counts to zero.
        activity.findViewById(R.id.btnStatOkPercent).performClick();
        assertEquals("0%", text(activity, R.id.btnStatOkPercent));
        assertEquals(0, Functions.tagLoadInt("q_count_total"));
        assertEquals(0, Functions.tagLoadInt("q_count_ok"));
    }

    @Test
    public void dayNightSwitchesNowAndForLaterStarts() {
        start().findViewById(R.id.btnDayNight).performClick();
        idle(100);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Setting the night mode recreates activities, so the current activity is read back from
        // AppVar.appActivity rather than taken from start.
        MainActivity activity = (MainActivity) AppVar.appActivity;
        assertEquals(activity.getString(R.string.text_emoji_day), text(activity, R.id.btnDayNight));

        ((Garrania) RuntimeEnvironment.getApplication()).onCreate();
        // Creating the application again keeps night mode, so the choice is stored for later
        // starts.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        activity.findViewById(R.id.btnDayNight).performClick();
        idle(100);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        activity = (MainActivity) AppVar.appActivity;
        assertEquals(activity.getString(R.string.text_emoji_night), text(activity, R.id.btnDayNight));
    }

    @Test
    public void flagListScreenListsEveryFlagAndReturns() {
        MainActivity main = start();
        // Tapping the version label opens the flag list screen.
        main.findViewById(R.id.labelAppVersion).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());

        TestActivity list = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        String shown = ((TextView) list.findViewById(R.id.textTestEmoji)).getText().toString();
        // Each flag must appear in the list text together with its country name, as "flag name".
        for (String flag : AppVar.listEmoji.keySet()) {
            assertTrue(shown.contains(flag + " " + AppVar.listEmoji.getAsString(flag)));
        }
        ((ViewGroup) list.findViewById(R.id.textTestEmoji).getParent().getParent()).getChildAt(0).performClick();
        // The first child of the list text's grandparent, tapped just before this line, leads back
        // to the main activity. The back press below, on a fresh list screen, does the same.
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        list = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerThanFiveFlagsShowTheNoEmojiLabel() {
        // Only four flags remain, keyed through listKeys 0 to 3, before the activity starts.
        AppVar.listEmoji.clear();
        for (int i = 0; i < 4; i++) {
            AppVar.listEmoji.put(AppVar.listKeys.getAsString(String.valueOf(i)), "Country " + i);
        }
        MainActivity activity = start();
        // With only these, the screen shows the no-emoji label instead of the question layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.labelNoEmoji).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutQ).getVisibility());
    }

    @Test
    public void flagDataIsParsedIntoContiguousKeys() {
        // The parsed map holds num_initialize flags. listKeys maps each index from 0 to
        // num_initialize - 1 to one of them, the same flag that genEmoji builds for that index.
        assertEquals(AppVar.num_initialize, AppVar.listEmoji.size());
        for (int i = 0; i < AppVar.num_initialize; i++) {
            String flag = AppVar.listKeys.getAsString(String.valueOf(i));
            assertTrue(AppVar.listEmoji.containsKey(flag));
            assertEquals(flag, Functions.genEmoji(i));
        }
        // Two flag strings are checked against their country names; the second name has an accent
        // and an apostrophe.
        assertEquals("France", AppVar.listEmoji.getAsString("\uD83C\uDDEB\uD83C\uDDF7"));
        assertEquals("Côte d'Ivoire", AppVar.listEmoji.getAsString("\uD83C\uDDE8\uD83C\uDDEE"));
    }

    @Test
    public void listHelpersClearAndDrawDistinctValues() {
        // Parts are trimmed, empty parts are dropped, and the rest are joined with semicolons;
        // null input and blank input both give an empty string.
        assertEquals("a;b", Functions.getClearStringForArray(" a; ;b;"));
        assertEquals("", Functions.getClearStringForArray(null));
        assertEquals("", Functions.getClearStringForArray(" ; "));

        // Drawing 5 numbers from 3 up to but not including 8 leaves no choice, so the result is
        // exactly 3 to 7, in order.
        assertArrayEquals(new int[] {3, 4, 5, 6, 7}, Functions.randomNumbersWithoutRepetition(3, 8, 5));
        for (int run = 0; run < 200; run++) {
            // Two hundred draws check that 5 values taken from 0 to 9 are always distinct and in
            // range.
            int[] drawn = Functions.randomNumbersWithoutRepetition(0, 10, 5);
            assertEquals(5, Arrays.stream(drawn).distinct().filter(n -> n >= 0 && n < 10).count());
        }
    }
}
