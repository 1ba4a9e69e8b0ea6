/*
 * Robolectric tests of SplashActivity. When setUp(true) is used, the screen opens MainActivity
 * once between 2.9 and 3.1 seconds of looper time have passed and then finishes. If the screen is
 * backed out of and destroyed first, nothing starts later. When setUp(false) is used, the screen
 * shows a dialog that mentions GPS, and its exit button finishes the screen with nothing started
 * afterwards.
 */
package com.belvalix.gpstrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.ui.activity.MainActivity;
import com.belvalix.gpstrack.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void grantedWithGpsOnOpensMainActivityAfterDelay() throws Exception {
        TestSupport.setUp(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // At 2900 ms nothing has started yet; after 200 ms more, at 3100 ms in all, MainActivity
        // has started, so the delay lies in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second splash is backed out of and destroyed before its delay ends; 5 seconds later
        // nothing has started, so the pending launch is dropped.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void gpsOffShowsDialogAndCancelFinishes() throws Exception {
        TestSupport.setUp(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("GPS"));

        // The negative button, labelled exit, finishes the splash screen instead of opening
        // MainActivity.
        Button exit = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
