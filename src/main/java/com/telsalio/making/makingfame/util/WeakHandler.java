/*
 * Dispatches each message on the main thread to a weakly held Handler.Callback; once that callback
 * has been collected, the first message to arrive clears every pending message and runnable
 * instead.
 */
package com.telsalio.making.makingfame.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that holds its callback weakly, so pending messages do not keep an
 * activity alive. Once the callback is gone, its messages are dropped.
 */
public class WeakHandler<T extends Handler.Callback> extends Handler {

    private final WeakReference<T> callback;

    public WeakHandler(T callback) {
        // Bound to the main looper whatever thread constructs it.
        super(Looper.getMainLooper());
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message message) {
        T target = callback.get();
        if (target != null) {
            target.handleMessage(message);
        } else {
            // A null token removes all callbacks and messages of this handler.
            removeCallbacksAndMessages(null);
        }
    }
}
