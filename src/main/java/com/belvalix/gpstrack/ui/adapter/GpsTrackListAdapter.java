/*
 * Binds a list of recorded GPS points to rows that show upload state, coordinates, altitude, speed
 * and the raw location time. The adapter holds the caller's list itself, so add, insert, remove,
 * clear and addAll edit that list and then send the matching RecyclerView change notice.
 */
package com.belvalix.gpstrack.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.db.entity.GpsTrack;
import com.belvalix.gpstrack.utils.AppUtil;

import java.util.List;

public class GpsTrackListAdapter extends RecyclerView.Adapter<GpsTrackListAdapter.ViewHolder> {

    private List<GpsTrack> mData;


    public GpsTrackListAdapter(List<GpsTrack> mData) {
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gps_track, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Status 1 shows the success icon; any other value, such as 0, shows the failure icon.
        if (mData.get(position).getUploadStatus() == 1){
            // 已上传
            holder.iv_status.setImageResource(R.mipmap.upload_success);
        }else{
            // 未上传
            holder.iv_status.setImageResource(R.mipmap.upload_failure);
        }
        // Coordinates are formatted by AppUtil.getLongAndLat; altitude and speed both go through
        // AppUtil.getSpeed.
        holder.tv_longitude.setText(AppUtil.getLongAndLat(mData.get(position).getLongitude()));
        holder.tv_latitude.setText(AppUtil.getLongAndLat(mData.get(position).getLatitude()));
        holder.tv_altitude.setText(AppUtil.getSpeed(mData.get(position).getAltitude()));
        holder.tv_speed.setText(AppUtil.getSpeed(mData.get(position).getSpeed()));
        // The stored time is shown as String.valueOf of its value, with no date formatting.
        holder.tv_locationTime.setText(String.valueOf(mData.get(position).getLocationTime()));
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public void add(GpsTrack data) {
        // Appends by inserting at the current size, e.g. with 5 rows the new one goes to index 5.
        insert(data, mData.size());
    }

    public void insert(GpsTrack data, int position) {
        // Position must be from 0 to size inclusive or List.add throws IndexOutOfBoundsException;
        // every mutator needs a non-null list.
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Position must be from 0 to size minus 1.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        // Size is read before clearing because the notice needs the count removed, which would be
        // 0 afterwards.
        final int size = mData.size();
        mData.clear();
        notifyItemRangeRemoved(0, size);
    }

    public void addAll(List<GpsTrack> datas) {
        // Example: 3 rows plus 2 new ones gives a notice starting at 3 with count 2, covering
        // indices 3 and 4.
        final int positionStart = mData.size();
        mData.addAll(positionStart, datas);
        notifyItemRangeInserted(positionStart, datas.size());
    }

    /**
     * Replaces every row with the new list. A null list shows no rows.
     */
    public void setData(List<GpsTrack> data) {
        // Keeps the given reference, so later add or remove calls edit this list.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it follows the slot rather than the track in it.
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_longitude;
        public TextView tv_latitude;
        public TextView tv_altitude;
        public TextView tv_speed;
        public TextView tv_locationTime;
        private ImageView iv_status;
        /**
         * Views are looked up once per inflated row and reused each time the row is rebound.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            iv_status = itemView.findViewById(R.id.iv_status);
            tv_longitude = itemView.findViewById(R.id.tv_longitude);
            tv_latitude = itemView.findViewById(R.id.tv_latitude);
            tv_altitude = itemView.findViewById(R.id.tv_altitude);
            tv_speed = itemView.findViewById(R.id.tv_speed);
            tv_locationTime = itemView.findViewById(R.id.tv_locationTime);
        }
    }
}
