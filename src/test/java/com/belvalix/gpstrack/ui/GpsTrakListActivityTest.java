/*
 * Robolectric tests that fill the GPS track store through ManagerFactory, start the track list
 * screen with or without a "phone" extra, and read the counters and rows back from its views. The
 * first test saves 250 tracks for one phone and checks several things: the total, uploaded and
 * not-uploaded counters; paging of 100 rows that grows as the list is scrolled to its end; rows
 * ordered from the highest index down; refresh dropping back to one page; and the clear dialog
 * emptying both the list and the counters. Each test calls TestSupport.setUp(true) before it
 * touches the database.
 */
package com.belvalix.gpstrack.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.TestSupport;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.ui.activity.GpsTrakListActivity;
import com.belvalix.gpstrack.ui.adapter.GpsTrackListAdapter;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GpsTrakListActivityTest {
    private static final String PHONE = "13800138000";

    /**
     * Activity and View share no type that declares findViewById, so the argument is cast to
     * whichever it is; an id that is missing from the layout ends in a NullPointerException.
     */
    private static String text(Object view, int id) {
        TextView textView = view instanceof android.app.Activity
                ? ((android.app.Activity) view).findViewById(id) : ((android.view.View) view).findViewById(id);
        return textView.getText().toString();
    }

    /**
     * Scrolls to the last loaded row and then idles the main looper, so that work posted by the
     * list's load-more handling runs before the caller reads the new item count.
     */
    private static RecyclerView scrollToEnd(GpsTrakListActivity activity) {
        RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void listsPagesCountsAndClears() throws Exception {
        TestSupport.setUp(true);
        // Tracks 1 to 40 get flag 0 and tracks 41 to 250 get flag 1, which gives the expected 40
        // not-uploaded and 210 uploaded.
        for (int i = 1; i <= 250; i++) {
            GpsTrack track = com.belvalix.gpstrack.db.ManagersTest.track(PHONE, i, i <= 40 ? 0 : 1);
            ManagerFactory.getInstance().getGpsTrackManager().save(track);
        }
        GpsTrakListActivity activity = Robolectric.buildActivity(GpsTrakListActivity.class,
                new Intent().putExtra("phone", PHONE)).setup().get();
        assertEquals("250", text(activity, R.id.tv_totalCount));
        assertEquals("210", text(activity, R.id.tv_uploadCount));
        assertEquals("40", text(activity, R.id.tv_notUploadCount));

        RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
        // Only the first page of 100 rows is loaded at start.
        assertEquals(100, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Row 0 holds track 250, so the list shows tracks from the highest index down.
        assertEquals("t250", text(first.itemView, R.id.tv_locationTime));
        assertEquals("116.650000", text(first.itemView, R.id.tv_longitude));

        // Each scroll to the end adds one page, 100 then 200 then the remaining 50. The third call
        // finds nothing more, and the count stays at 250.
        assertEquals(200, scrollToEnd(activity).getAdapter().getItemCount());
        assertEquals(250, scrollToEnd(activity).getAdapter().getItemCount());
        assertEquals(250, scrollToEnd(activity).getAdapter().getItemCount());

        ((GpsTrackListAdapter) list.getAdapter())
                .setData(ManagerFactory.getInstance().getGpsTrackManager().queryList(PHONE, 100, 100));
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The page fetched with (100, 100) starts at t150, the 101st track in descending order, so
        // position 0 now reads t150.
        assertEquals("t150", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_locationTime));

        // Refresh discards the pages that were loaded and goes back to a single page of 100.
        activity.onRefresh();
        assertEquals(100, list.getAdapter().getItemCount());

        // The clear view only opens a confirm dialog; deletion follows the positive button, and
        // the idle lets the posted list and counter updates run.
        activity.findViewById(R.id.tv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("0", text(activity, R.id.tv_totalCount));
        assertEquals("0", text(activity, R.id.tv_notUploadCount));
    }

    @Test
    public void withoutPhoneTheListIsEmpty() throws Exception {
        TestSupport.setUp(true);
        ManagerFactory.getInstance().getGpsTrackManager().save(com.belvalix.gpstrack.db.ManagersTest.track(PHONE, 1, 0));
        // A track exists for PHONE, but without the "phone" extra the screen queries nothing and
        // shows an empty list and a total of 0.
        GpsTrakListActivity activity = Robolectric.buildActivity(GpsTrakListActivity.class).setup().get();
        RecyclerView list = ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("0", text(activity, R.id.tv_totalCount));
    }
}
