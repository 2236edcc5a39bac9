/*
 * Starts the app as a launch would and checks the first screen, then checks the foreground flag
 * that follows the process lifecycle.
 */
package com.garrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnAQuestionAndFollowsTheForeground() {
        // The flag map is filled from the emoji_flag resource array when the application starts,
        // before any activity exists.
        assertEquals(AppVar.appContext.getResources().getStringArray(R.array.emoji_flag).length, AppVar.listEmoji.size());
        // The process lifecycle is set up under this authority before the activity starts, so the
        // start and stop below reach AppVar.if_app_in_foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.garrania.lifecycle-process");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        QuizTest.idle(1000);

        QuizTest.assertQuestion(activity);
        assertEquals("0%", QuizTest.text(activity, R.id.btnStatOkPercent));
        assertEquals("Flag Quiz v.0.9", QuizTest.text(activity, R.id.labelAppVersion));
        assertTrue(AppVar.if_app_in_foreground);

        controller.pause().stop();
        // The stop reaches the flag only after this idle, so the flag is checked afterwards.
        QuizTest.idle(1000);
        assertFalse(AppVar.if_app_in_foreground);
    }
}
