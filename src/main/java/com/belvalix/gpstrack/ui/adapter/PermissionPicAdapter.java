/*
 * Shows permission guide pictures as a list of rows, each with a title and an image decoded from
 * the app's assets at the bean's path. setPermissionBeans swaps in the whole list and redraws, and
 * a null list gives zero rows.
 */
package com.belvalix.gpstrack.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvalix.gpstrack.R;
import com.belvalix.gpstrack.ui.bean.PermissionBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PermissionPicAdapter extends RecyclerView.Adapter<PermissionPicAdapter.CustomViewHolder> {

    private List<PermissionBean> mPermissionBeans;
    private Context mContext;

    public void setPermissionBeans(List<PermissionBean> permissionBeans) {
        mPermissionBeans = permissionBeans;
        notifyDataSetChanged();
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context saved here is used by onBindViewHolder to open assets; a holder is always
        // created before it is bound.
        mContext = parent.getContext();
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.item_permission_list, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        PermissionBean permissionBean = mPermissionBeans.get(position);

        // Concatenating with an empty string turns any title into text, so a null title prints as
        // "null".
        holder.tvPermissionTxt.setText(""+permissionBean.getTitle());

        try {
            // The url is a path inside the assets folder, decoded again on every bind with no
            // caching.
            InputStream inputStream = mContext.getAssets().open(permissionBean.getUrl());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            holder.ivPermissionPic.setImageBitmap(bitmap);
        } catch (IOException e) {
            // On IOException the image view keeps whatever bitmap a recycled row last held.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return mPermissionBeans != null ? mPermissionBeans.size() : 0;
    }


    static class CustomViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPermissionPic;
        private TextView tvPermissionTxt;


        public CustomViewHolder(View itemView) {
            super(itemView);

            ivPermissionPic = itemView.findViewById(R.id.iv_permission_pic);
            tvPermissionTxt = itemView.findViewById(R.id.tv_permission_txt);

        }
    }
}
