/*
 * Starts the app's launcher activity under Robolectric and prints the view tree of the splash
 * screen and of the activity the splash opens next. TestSupport.setUp and setBaseUrl run before
 * any activity is built. The main looper is then advanced three seconds so the splash can start
 * its successor. That successor is built from the recorded intent and printed too. Each print
 * walks visible, laid-out views depth first, adding two spaces of indent per level.
 */
package com.belvalix.gpstrack.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app on Robolectric as a phone would (README): the host's part only. The stand-in GPS
 * server runs on 127.0.0.1; -Dgps.server gives its address.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.setUp(true);
        TestSupport.setBaseUrl(System.getProperty("gps.server", "http://127.0.0.1:8080/"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        print("SplashActivity", splash);
        // idleFor moves the paused main looper clock ahead by three seconds and runs delayed posts
        // that fall due in that window. If the splash has started nothing by then, next is null
        // and the test ends with an exception on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The successor's class is loaded by name and built with the very intent the splash sent,
        // so it receives the same extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // idle runs only tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        print(main.getClass().getSimpleName(), main);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title);
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Hidden views and views of width 0 (not laid out) are skipped together with all their
        // children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        // Views without an id (View.NO_ID is -1) print no name, and getResourceEntryName gives the
        // short name, e.g. "title" rather than the full resource path.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // The instanceof check also covers TextView subclasses such as Button and EditText, so
        // their text is printed too.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
