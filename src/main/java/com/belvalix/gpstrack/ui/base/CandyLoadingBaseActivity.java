/*
 * Base activity that gives each subclass one DialogHelper and thin wrappers for loading, message,
 * success, warning, error and confirm dialogs, plus dismissDialog. onCreate creates the helper,
 * and every wrapper forwards straight to it, so onCreate must run before any wrapper is called.
 * The activity passes itself as both constructor arguments and implements OnDialogCancelListener
 * with an empty default that subclasses may override.
 */
package com.belvalix.gpstrack.ui.base;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belvalix.gpstrack.ui.view.dialog.DialogHelper;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogCancelListener;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;

public class CandyLoadingBaseActivity extends AppCompatActivity implements OnDialogCancelListener{
    /**
     * Set to this in onCreate so subclasses and their anonymous inner classes can use the activity
     * without writing an outer-class this.
     */
    protected Activity mActivity;
    protected DialogHelper mDialogHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        mActivity = this;
        // The null check keeps a helper already assigned to the field instead of replacing it.
        if (mDialogHelper == null) {
            mDialogHelper = new DialogHelper(this,this);
        }
    }

    /**
     * Empty by default; subclasses override it to react to a cancelled dialog.
     */
    @Override
    public void onDialogCancelListener(AlertDialog dialog) {

    }

    /**
     * Every wrapper dereferences mDialogHelper, so calling one before onCreate throws
     * NullPointerException.
     */
    public boolean isDialogShow() {
        return mDialogHelper.isDialogShow();
    }

    /**
     * The one-argument form always asks for a cancellable loading dialog.
     */
    public void showLoadingDialog(String str) {
        showLoadingDialog(str, true);
    }

    public void showLoadingDialog( String message, Boolean canCancel) {
        mDialogHelper.showLoadingDialog(message,canCancel);
    }

    public void showCancelLoadingDialog( String message, Boolean canCancel, OnDialogCancelListener cancelListener) {
        mDialogHelper.showCancelLoadingDialog(message,canCancel,cancelListener);
    }

    public void showMessageDialog( String message) {
        mDialogHelper.showMessageDialog(message);
    }

    public void showMessageDialog( String message, OnDialogConfirmListener listener) {
        mDialogHelper.showMessageDialog(message, listener);
    }

    public void showSuccessDialog( String message) {
        mDialogHelper.showSuccessDialog(message);
    }

    public void showSuccessDialog( String message, OnDialogConfirmListener listener) {
        mDialogHelper.showSuccessDialog(message, listener);
    }

    public void showWarningDialog( String message) {
        mDialogHelper.showWarningDialog(message);
    }

    public void showWarningDialog( String message, OnDialogConfirmListener listener) {
        mDialogHelper.showWarningDialog(message, listener);
    }

    public void showErrorDialog( String message) {
        mDialogHelper.showErrorDialog(message);
    }

    public void showErrorDialog( String message, OnDialogConfirmListener listener) {
        mDialogHelper.showErrorDialog(message, listener);
    }

    public void showConfirmDialog( String message, String btnConfirm, String btnCancel, OnDialogConfirmListener confirmListener, OnDialogCancelListener cancelListener) {
        mDialogHelper.showConfirmDialog(message, btnConfirm, btnCancel, confirmListener, cancelListener);
    }

    public void showConfirmDialog( String message, String btnConfirm, String btnCancel, OnDialogConfirmListener confirmListener) {
        // Each shorter overload chains down to the five-argument form and passes null as the
        // cancel listener.
        showConfirmDialog(message, btnConfirm, btnCancel, confirmListener, null);
    }


    public void showConfirmDialog(String message, OnDialogConfirmListener confirmListener) {
        // Supplies fixed Chinese labels for the confirm and cancel buttons.
        showConfirmDialog(message, "确定", "取消", confirmListener, null);
    }

    public void dismissDialog() {
        mDialogHelper.dismissDialog();
    }
}
