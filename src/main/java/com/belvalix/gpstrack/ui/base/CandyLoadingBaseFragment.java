/*
 * Saves the host activity in onAttach and forwards each dialog call to it, cast to
 * CandyLoadingBaseActivity. The host must be of that type, or each call throws ClassCastException.
 * The calls work only after onAttach, since mActivity is null before.
 */
package com.belvalix.gpstrack.ui.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;

/**
 * Base fragment whose dialog calls are forwarded to the host CandyLoadingBaseActivity.
 */
public class CandyLoadingBaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    public void showLoadingDialog(String message) {
        ((CandyLoadingBaseActivity) mActivity).showLoadingDialog(message);
    }

    public void showMessageDialog(String message) {
        ((CandyLoadingBaseActivity) mActivity).showMessageDialog(message);
    }

    public void showErrorDialog(String message) {
        ((CandyLoadingBaseActivity) mActivity).showErrorDialog(message);
    }

    public void showConfirmDialog(String message, OnDialogConfirmListener confirmListener) {
        ((CandyLoadingBaseActivity) mActivity).showConfirmDialog(message, confirmListener);
    }

    public void dismissDialog() {
        ((CandyLoadingBaseActivity) mActivity).dismissDialog();
    }
}
