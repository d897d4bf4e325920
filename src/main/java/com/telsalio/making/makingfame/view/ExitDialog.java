/*
 * Builds the exit alert once in the constructor and reuses it for every show; the positive button
 * calls whichever listener is set at click time, and after release a click calls nothing.
 */
package com.telsalio.making.makingfame.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.facebook.messenger.possession.android.R;

/**
 * Asks whether to leave the app. Exit calls the listener; cancel only closes the dialog.
 */
public class ExitDialog {

    public interface ExitListener {
        void onExit();
    }

    private AlertDialog dialog;
    private ExitListener exitListener;

    public ExitDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.dialog_exit)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (exitListener != null) {
                            exitListener.onExit();
                        }
                    }
                })
                .setNegativeButton(R.string.string_cancel, null)
                .create();
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Skipped when the alert is not showing, so calling this twice or before show does
        // nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The alert itself stays as it is here; dismiss is a separate call if it may still be showing.
     */
    public void release() {
        exitListener = null;
    }
}
