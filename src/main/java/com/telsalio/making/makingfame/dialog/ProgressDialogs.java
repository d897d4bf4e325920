/*
 * Shows an indeterminate progress dialog as a tagged DialogFragment and remembers the last one in
 * a static weak reference; show replaces whatever holds that tag, hide finds it by tag in a given
 * manager, and dismiss reaches it without any manager through the weak reference.
 */
package com.telsalio.making.makingfame.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * Shows one progress dialog at a time. dismiss() may be called from any thread.
 */
public class ProgressDialogs {

    private static final String TAG = "TAG_PROGRESS";

    /**
     * Weak so the static field does not keep the fragment, and with it the activity, alive; get()
     * then returns null.
     */
    private static WeakReference<ProgressFragment> shown = new WeakReference<>(null);

    public static void show(FragmentManager fragmentManager, boolean cancelable, String message) {
        // Clears an earlier dialog under the same tag first, so two calls to show leave only the
        // second visible.
        hide(fragmentManager);
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.show(fragmentManager, TAG);
        shown = new WeakReference<>(fragment);
    }

    public static void hide(FragmentManager fragmentManager) {
        ProgressFragment fragment = (ProgressFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            // AllowingStateLoss lets hiding work even after the activity has saved its state.
            fragment.dismissAllowingStateLoss();
        }
    }

    public static void dismiss() {
        // Fragment transactions must run on the main thread, so the dismissal is posted to the
        // main looper and happens later, not before dismiss returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ProgressFragment fragment = shown.get();
                if (fragment != null && fragment.isAdded()) {
                    fragment.dismissAllowingStateLoss();
                }
            }
        });
    }

    public static class ProgressFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            // The message comes from the arguments, so a recreated fragment shows the same text.
            dialog.setMessage(getArguments().getString("message"));
            return dialog;
        }
    }
}
