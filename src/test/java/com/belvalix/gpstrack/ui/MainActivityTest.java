/*
 * Robolectric tests of MainActivity. They cover the two pages and the tab radio group staying in
 * step, the records icon starting the track list, and the first-run GuideView opening the
 * permission settings screen for a result. They also cover back-key handling, the
 * location-settings dialog shown when setUp(false) is used, and DialogHelper's confirm, cancel and
 * default-cancel paths. findGuide searches the window's view tree for the guide overlay, and back
 * sends a back key straight to onKeyDown.
 */
package com.belvalix.gpstrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.ui.activity.GpsTrakListActivity;
import com.belvalix.gpstrack.ui.activity.MainActivity;
import com.belvalix.gpstrack.ui.activity.PermissionSettingsActivity;
import com.belvalix.gpstrack.ui.view.dialog.DialogHelper;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogCancelListener;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;
import com.ydh.mylibrary.GuideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Depth-first search for the first GuideView under group, or null when there is none; a child
     * group that contains one is searched a second time to return it.
     */
    private static GuideView findGuide(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GuideView) {
                return (GuideView) child;
            }
            if (child instanceof ViewGroup && findGuide((ViewGroup) child) != null) {
                return findGuide((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * Calls onKeyDown with only an ACTION_DOWN event, bypassing normal key dispatch; the result
     * says whether the activity consumed the key.
     */
    private static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsRecordsGuideAndDoubleBack() throws Exception {
        TestSupport.setUp(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RadioGroup tabs = activity.findViewById(R.id.rg_main_tab);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        activity.findViewById(R.id.rb_hr).performClick();
        // A tab click moves the pager to page 1, and setting the pager back to 0 checks rb_gps, so
        // the two stay in step in both directions.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_gps, tabs.getCheckedRadioButtonId());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.iv_records).performClick();
        // The records icon starts the track list with a plain start, not a start for a result.
        assertEquals(GpsTrakListActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // The guide is searched from the decor view because findViewById on the content would not
        // cover views attached above it.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        GuideView guide = findGuide(decor);
        // Clicking the guide removes it from the tree and starts PermissionSettingsActivity for a
        // result with request code 999.
        guide.performClick();
        assertNull(findGuide(decor));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(PermissionSettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(999, settings.requestCode);
        // A later layout pass does not bring the guide back once it has been dismissed.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertNull(findGuide(decor));

        // With a dialog open, the first back press closes the dialog and consumes the key, without
        // showing the exit toast.
        activity.showMessageDialog("x");
        assertTrue(back(activity));
        assertFalse(activity.isDialogShow());
        assertNull(TestSupport.latestToast());

        // The next press only shows the exit toast and leaves the activity running; the press
        // after it finishes the activity.
        back(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出应用", TestSupport.latestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() throws Exception {
        TestSupport.setUp(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setUp(false) makes the activity open a dialog on launch, and its positive button leads
        // to the location source settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void dialogHelperConfirmAndCancelBranches() throws Exception {
        TestSupport.setUp(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // The cancel listener given to the constructor is the one used when showConfirmDialog
        // receives null as its cancel listener.
        DialogHelper helper = new DialogHelper(activity, new OnDialogCancelListener() {
            public void onDialogCancelListener(AlertDialog dialog) {
                calls.add("default cancel");
            }
        });
        OnDialogConfirmListener confirm = new OnDialogConfirmListener() {
            public void onDialogConfirmListener(AlertDialog dialog) {
                calls.add("confirm");
            }
        };
        OnDialogCancelListener cancel = new OnDialogCancelListener() {
            public void onDialogCancelListener(AlertDialog dialog) {
                calls.add("cancel");
            }
        };
        // Four dialogs in turn: positive adds "confirm"; negative with a listener adds "cancel";
        // the third is replaced before any click; negative with null adds "default cancel". The
        // expected list checks exactly that order.
        helper.showConfirmDialog("m", "是", "否", confirm, cancel);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        helper.showConfirmDialog("m", "是", "否", confirm, cancel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        helper.showConfirmDialog("m", "是", "否", confirm, null);
        AlertDialog third = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing the loading dialog closes the confirm dialog that is open, so the helper shows
        // one dialog at a time.
        helper.showLoadingDialog("loading", true);
        assertFalse(third.isShowing());
        assertTrue(helper.isDialogShow());
        helper.showConfirmDialog("m", "是", "否", confirm, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm, cancel, default cancel]", calls.toString());
        helper.dismissDialog();
        // dismissDialog leaves the helper with no dialog showing.
        assertFalse(helper.isDialogShow());
    }
}
