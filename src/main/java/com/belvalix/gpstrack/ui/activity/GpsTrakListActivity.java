/*
 * Shows the locally stored GPS track records for one phone number, taken from the "phone" intent
 * extra, in a paged list with total, uploaded and not-uploaded counts. onCreate loads the first
 * PAGE_SIZE rows, swipe-to-refresh reloads from row 0, and onMoreAsked appends the next page as
 * the list nears its end. Every load also recomputes the counts through updateCount. The offset
 * field is the shared paging state: it counts pages, not rows, and each reload resets it to 0.
 */
package com.belvalix.gpstrack.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.db.impl.ManagerFactory;
import com.belvalix.gpstrack.ui.adapter.GpsTrackListAdapter;
import com.belvalix.gpstrack.ui.base.CandyLoadingBaseActivity;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;
import com.belvalix.gpstrack.utils.StatusBarUtil;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class GpsTrakListActivity extends CandyLoadingBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private TextView tv_phone;
    private String phone;
    private TextView tv_totalCount;
    private TextView tv_uploadCount;
    private TextView tv_notUploadCount;
    private SuperRecyclerView mRecycler;
    private GpsTrackListAdapter mAdapter;

    /**
     * Rows per query, and also the multiplier that turns the page index into a row offset.
     */
    private static final int PAGE_SIZE = 100;
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpstracklist);

        // A missing or empty extra becomes "", so the queries and the phone label never receive
        // null.
        phone = getIntent().getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }

        final Toolbar toolbar = findViewById(R.id.tb_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.title), 60);

        tv_phone = findViewById(R.id.tv_phone);
        tv_totalCount = findViewById(R.id.tv_totalCount);
        tv_uploadCount = findViewById(R.id.tv_uploadCount);
        tv_notUploadCount = findViewById(R.id.tv_notUploadCount);

        tv_phone.setText(phone);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog("确定要清除本地存储的所有gps记录吗？", new OnDialogConfirmListener() {
                    @Override
                    public void onDialogConfirmListener(AlertDialog dialog) {
                        // deleteAll takes no phone, so the whole local track store is cleared, not
                        // only this phone's rows; onRefresh then reloads page 0 and the counts.
                        ManagerFactory.getInstance().getGpsTrackManager().deleteAll();
                        onRefresh();
                    }
                });
            }
        });

        // Page 0 starts at row 0, so the page index can be passed straight to the query as the row
        // offset.
        offset = 0;
        List<GpsTrack> items = ManagerFactory.getInstance().getGpsTrackManager().queryList(phone, PAGE_SIZE, offset);
        mRecycler = findViewById(R.id.list);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new GpsTrackListAdapter(items);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setRefreshListener(this);
        mRecycler.setupMoreListener(this, 1);

        updateCount();
    }

    private void updateCount() {
        long totalCount = ManagerFactory.getInstance().getGpsTrackManager().getTotalCount(phone);
        long notUploadCount = ManagerFactory.getInstance().getGpsTrackManager().getNotUploadCount(phone);

        tv_totalCount.setText(String.valueOf(totalCount));
        tv_notUploadCount.setText(String.valueOf(notUploadCount));
        // The uploaded figure is derived, not queried: 250 in total with 40 not uploaded shows
        // 210.
        tv_uploadCount.setText(String.valueOf(totalCount - notUploadCount));
    }

    @Override
    public void onRefresh() {
        // Resetting the page index makes the next onMoreAsked ask for row 100 again instead of
        // continuing after the old pages.
        offset = 0;
        List<GpsTrack> items = ManagerFactory.getInstance().getGpsTrackManager().queryList(phone, PAGE_SIZE, offset);
        mAdapter.clear();
        mAdapter.addAll(items);

        updateCount();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // offset counts pages; the query takes a row offset
        offset++;
        // With offset 2 this asks for rows 200 to 299.
        int start = offset * PAGE_SIZE;
        List<GpsTrack> items = ManagerFactory.getInstance().getGpsTrackManager().queryList(phone, PAGE_SIZE, start);
        if (items.size() > 0) {
            mAdapter.addAll(items);
        } else {
            // An empty page marks the end of the data; stepping back keeps offset on the last
            // filled page, so a later request retries the same start instead of skipping past it.
            offset--;
            mRecycler.setLoadingMore(false);
            mRecycler.hideMoreProgress();
        }

        updateCount();
        Log.e("GpsTrakListActivity", start + "  " + items.size());
    }
}
