package com.garrania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnAQuestionAndFollowsTheForeground() {
        assertEquals(AppVar.appContext.getResources().getStringArray(R.array.emoji_flag).length, AppVar.listEmoji.size());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.garrania.lifecycle-process");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String word = ((TextView) activity.findViewById(R.id.labelWord)).getText().toString();
        int rightId = activity.getResources().getIdentifier(AppVar.btn_id_true, "id", activity.getPackageName());
        String rightFlag = ((TextView) activity.findViewById(rightId)).getText().toString();
        assertEquals(word, AppVar.listEmoji.getAsString(rightFlag));
        assertEquals("0%", ((TextView) activity.findViewById(R.id.btnStatOkPercent)).getText().toString());
        assertEquals("Flag Quiz v.0.9", ((TextView) activity.findViewById(R.id.labelAppVersion)).getText().toString());
        assertTrue(AppVar.if_app_in_foreground);

        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(AppVar.if_app_in_foreground);
    }
}
