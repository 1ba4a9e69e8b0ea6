/*
 * Builds and shows AlertDialogs for one Activity while tracking at most one of them in mDialog.
 * Each public show method first calls dismissDialog, returns without showing anything if the
 * activity is finishing, builds its dialog and hands it to show, which records it and then
 * displays it. The loading dialog's content is built in code as a horizontal row holding an
 * indeterminate ProgressBar and the message. The titled dialogs get one or two buttons, and their
 * listeners receive the AlertDialog itself. The constructor's default cancel listener is used only
 * by the confirm dialog, and only when no cancel listener is passed.
 */
package com.belvalix.gpstrack.ui.view.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogCancelListener;
import com.belvalix.gpstrack.ui.view.dialog.inf.OnDialogConfirmListener;

/**
 * Shows one AlertDialog at a time; every show dismisses the dialog currently on screen first.
 */
public class DialogHelper {
    /**
     * Context for every dialog and view; its isFinishing check gates each show, and dp reads its
     * display density.
     */
    private final Activity mActivity;
    /**
     * Fallback for the confirm dialog's negative button; may be null, in which case that button
     * only closes the dialog.
     */
    private final OnDialogCancelListener mDefaultCancelListener;
    /**
     * Dialog last passed to show, or null after dismissDialog; a dialog closed by the user or by a
     * button stays referenced until the next show or dismissDialog, which is why isDialogShow also
     * checks isShowing.
     */
    private AlertDialog mDialog;

    public DialogHelper(Activity activity, OnDialogCancelListener defaultCancelListener) {
        mActivity = activity;
        mDefaultCancelListener = defaultCancelListener;
    }

    /**
     * canCancel may be null, which counts as not cancelable; no callback runs on cancel.
     */
    public void showLoadingDialog(String message, Boolean canCancel) {
        showCancelLoadingDialog(message, canCancel, null);
    }

    public void showCancelLoadingDialog(String message, Boolean canCancel, final OnDialogCancelListener cancelListener) {
        // Dismissing before the finishing check means a call on a finishing activity still closes
        // the previous dialog.
        dismissDialog();
        if (mActivity.isFinishing()) {
            return;
        }
        // At density 1.5, 24 dp gives 36.5, which truncates to 36 px.
        int padding = dp(24);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(mActivity);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        TextView textView = new TextView(mActivity);
        textView.setText(message);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(16);
        layout.addView(textView, params);

        // Treats a null canCancel as false instead of failing on unboxing.
        boolean cancelable = Boolean.TRUE.equals(canCancel);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setView(layout)
                .setCancelable(cancelable)
                .create();
        // With this, a cancelable loading dialog can be cancelled only by the back key or a
        // cancel() call, never by touching outside.
        dialog.setCanceledOnTouchOutside(false);
        if (cancelListener != null) {
            // Runs on cancel only, not on dismiss, and passes the outer AlertDialog rather than
            // the DialogInterface argument to match the listener's type.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancelListener.onDialogCancelListener(dialog);
                }
            });
        }
        show(dialog);
    }

    public void showMessageDialog(String message) {
        showMessageDialog(message, null);
    }

    public void showMessageDialog(String message, OnDialogConfirmListener listener) {
        // The four titled variants differ only in the title passed here: notice, success, warning
        // or error.
        showSingleButtonDialog("提示", message, listener);
    }

    public void showSuccessDialog(String message) {
        showSuccessDialog(message, null);
    }

    public void showSuccessDialog(String message, OnDialogConfirmListener listener) {
        showSingleButtonDialog("成功", message, listener);
    }

    public void showWarningDialog(String message) {
        showWarningDialog(message, null);
    }

    public void showWarningDialog(String message, OnDialogConfirmListener listener) {
        showSingleButtonDialog("警告", message, listener);
    }

    public void showErrorDialog(String message) {
        showErrorDialog(message, null);
    }

    public void showErrorDialog(String message, OnDialogConfirmListener listener) {
        showSingleButtonDialog("错误", message, listener);
    }

    /**
     * Not cancelable, so the back key and outside touches do nothing; the dialog closes only
     * through one of its two buttons.
     */
    public void showConfirmDialog(String message, String btnConfirm, String btnCancel,
                                  final OnDialogConfirmListener confirmListener, OnDialogCancelListener cancelListener) {
        dismissDialog();
        if (mActivity.isFinishing()) {
            return;
        }
        // Chosen once when the dialog is built; if both this argument and the default are null,
        // the negative button just closes the dialog.
        final OnDialogCancelListener onCancel = cancelListener != null ? cancelListener : mDefaultCancelListener;
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .create();
        // AlertDialog closes itself after a button click, so a null confirmListener still leaves a
        // working button.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (confirmListener != null) {
                    confirmListener.onDialogConfirmListener(dialog);
                }
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (onCancel != null) {
                    onCancel.onDialogCancelListener(dialog);
                }
            }
        });
        show(dialog);
    }

    /**
     * Returns false once the user has closed the dialog, even while mDialog still holds it.
     */
    public boolean isDialogShow() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Can be called with nothing shown; it always leaves mDialog null.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * Left cancelable by the builder's default, so the back key closes it without calling the
     * listener; the listener runs only on the OK button.
     */
    private void showSingleButtonDialog(String title, String message, final OnDialogConfirmListener listener) {
        dismissDialog();
        if (mActivity.isFinishing()) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onDialogConfirmListener(dialog);
                }
            }
        });
        show(dialog);
    }

    /**
     * The only place mDialog is set; every builder path reaches it only after its finishing check.
     */
    private void show(AlertDialog dialog) {
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.5, which truncates to 24.
     */
    private int dp(int value) {
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
