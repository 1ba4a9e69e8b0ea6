/*
 * Callback that receives the AlertDialog whose cancel path has fired.
 */
package com.belvalix.gpstrack.ui.view.dialog.inf;

import androidx.appcompat.app.AlertDialog;

public interface OnDialogCancelListener {
    void onDialogCancelListener(AlertDialog dialog);
}
