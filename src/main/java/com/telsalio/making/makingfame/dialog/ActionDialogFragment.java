/*
 * Keeps a two-button alert's string resource ids in fragment arguments so the dialog can be
 * rebuilt after recreation, and routes both button clicks through itself to an optional listener.
 * The static alertBuilder is also used by EditChatDialog, so both dialogs read the same argument
 * keys.
 */
package com.telsalio.making.makingfame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * An alert with a title and two buttons. The click listener is not kept across recreation: the
 * host finds the dialog by tag and sets it again.
 */
public class ActionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Null until the host calls setOnClickListener; clicks arriving before that are ignored.
     */
    private DialogInterface.OnClickListener clickListener;

    /**
     * messageRes 0 shows no message.
     */
    public static ActionDialogFragment newInstance(int messageRes, int titleRes, int positiveRes, int negativeRes) {
        Bundle args = new Bundle();
        args.putInt("message", messageRes);
        args.putInt("title", titleRes);
        args.putInt("positive", positiveRes);
        args.putInt("negative", negativeRes);
        ActionDialogFragment fragment = new ActionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Passing this as the listener makes both buttons land in onClick below, which forwards
        // them with which set to BUTTON_POSITIVE or BUTTON_NEGATIVE.
        return alertBuilder(getActivity(), getArguments(), this).create();
    }

    /**
     * An alert with the title and buttons named in args, and its message unless that is 0.
     */
    static AlertDialog.Builder alertBuilder(Context context, Bundle args, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(args.getInt("title"))
                .setPositiveButton(args.getInt("positive"), listener)
                .setNegativeButton(args.getInt("negative"), listener);
        // Bundle.getInt also returns 0 for an absent key, so leaving the message out of the
        // arguments gives a message-less alert too.
        if (args.getInt("message") != 0) {
            builder.setMessage(args.getInt("message"));
        }
        return builder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
    }
}
