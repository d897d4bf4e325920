/*
 * Builds an alert around an EditText made in code, reusing ActionDialogFragment.alertBuilder for
 * title, message and buttons, and once the alert is shown swaps each button's click handler so a
 * press reports the field's current text to the listener. The listener also receives the dialog,
 * so it can dismiss it when it accepts the text.
 */
package com.telsalio.making.makingfame.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * An alert with an edit field. Its buttons do not close it: the listener decides and dismisses.
 */
public class EditChatDialog extends DialogFragment {

    public interface EditChatDialogListener {
        void onDialogResult(DialogInterface dialog, int which, String newMessage);
    }

    /**
     * Not kept across recreation: a recreated dialog reports nothing until setListener is called
     * again.
     */
    private EditChatDialogListener listener;

    /**
     * messageRes 0 shows no message; minLines is the edit field's least height in lines.
     */
    public static EditChatDialog newInstance(int titleRes, String text, int messageRes, int minLines,
                                             int positiveRes, int negativeRes) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putString("text", text);
        args.putInt("message", messageRes);
        args.putInt("minLines", minLines);
        args.putInt("positive", positiveRes);
        args.putInt("negative", negativeRes);
        EditChatDialog dialog = new EditChatDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(EditChatDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final EditText editText = new EditText(getActivity());
        editText.setMinLines(args.getInt("minLines"));
        editText.setText(args.getString("text"));

        // A null listener still gives the alert its two buttons, but the alert would close itself
        // on their clicks, which is why onShow replaces their handlers.
        final AlertDialog dialog = ActionDialogFragment.alertBuilder(getActivity(), args, null).setView(editText).create();
        // getButton returns null until the alert is shown, so the handlers can only be replaced
        // from onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setButtonListener(dialog, DialogInterface.BUTTON_POSITIVE, editText);
                setButtonListener(dialog, DialogInterface.BUTTON_NEGATIVE, editText);
            }
        });
        return dialog;
    }

    private void setButtonListener(final AlertDialog dialog, final int which, final EditText editText) {
        // A plain View.OnClickListener on the button takes the place of the alert's own handler,
        // the one that would dismiss after a click.
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read at click time and passed untouched, so " edited " arrives
                    // with its spaces.
                    listener.onDialogResult(dialog, which, editText.getText().toString());
                }
            }
        });
    }
}
