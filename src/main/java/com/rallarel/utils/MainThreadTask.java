/*
 * Runs a subclass's execute on the main thread: directly when called there, otherwise by posting
 * it to a Handler on the main looper. Only a weak reference to the Context is held, so execute is
 * skipped once that Context has been collected.
 */
package com.rallarel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class MainThreadTask {

    private WeakReference<Context> contextRef;

    public MainThreadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public final void executeOnMainThread() {
        Context context = contextRef.get();
        if (context != null) {
            // From a background thread, execute runs later on the main thread, after this method
            // has returned.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler mainThreadHandler = new Handler(context.getMainLooper());
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        execute();
                    }
                });
            } else {
                execute();
            }
        }
    }

    protected abstract void execute();
}
