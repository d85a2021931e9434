/*
 * Tracks one banner load in a WebView and reports its outcome once to a BannerOnLoadListener. A
 * page-finished event and full progress each set a bit in loadFlags; when both are set the
 * listener gets onSuccess. A web error, a console error or a ten-second timer gets onFailure
 * instead. Bit 4 marks that an outcome was reported, so later events cause no second callback;
 * subclasses supply shouldOverrideUrlLoading from CacheEventListener.
 */
package com.rallarel.adcontainer;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;
import com.rallarel.adcontainer.listener.CacheEventListener;
import com.rallarel.utils.MainThreadTask;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for events on banner download, that include
 * timeout for downloading e.t.c.
 * Also analyzes messages from console to mark invalid banners as failed.
 */
abstract class BannerChromeClient extends WebChromeClient implements CacheEventListener {

    private int loadFlags = 0;
    /**
     * Weak so the pending timer does not keep the host context alive.
     */
    private WeakReference<Context> contextRef;
    private BannerOnLoadListener loadListener;
    private Timer timeoutTimer;

    /**
     * Default constructor.
     *
     * @param context         host context
     * @param onLoadListener  adContainer listener
     */
    BannerChromeClient(final Context context,
                       final BannerOnLoadListener onLoadListener) {
        this.contextRef = new WeakReference<Context>(context);
        this.loadListener = onLoadListener;
        this.timeoutTimer = new Timer();
        // Fires once after 10000 ms unless notifyIfReady or onLoadFailed cancels the timer first.
        this.timeoutTimer.schedule(new TimeoutTask(this), 10000L);
    }

    /**
     * Task that processes timeout for banner loading.
     */
    private static final class TimeoutTask extends TimerTask {
        private BannerChromeClient owner;
        /**
         * Set when the task is built, that is when the load starts, so the failure message carries
         * the elapsed milliseconds.
         */
        private long startTime = System.currentTimeMillis();

        TimeoutTask(BannerChromeClient owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            final Context context = this.owner.contextRef.get();
            if (context != null) {
                // Timer tasks run on the Timer's own thread, so the failure is handed to
                // MainThreadTask to run on the main thread.
                new MainThreadTask(context) {
                    @Override
                    protected final void execute() {
                        owner.onLoadFailed("Ad content loading timeout: " +
                                (System.currentTimeMillis() - startTime));
                    }
                }.executeOnMainThread();
            }
        }
    }

    private void notifyIfReady() {
        // Exactly 3 means page finished (1) and progress 100 (2) with no outcome yet; once bit 4
        // is set the value is at least 4 and never equals 3 again.
        if (this.loadFlags == 3) {
            this.loadFlags |= 4;
            this.timeoutTimer.cancel();
            this.loadListener.onSuccess();
        }
    }

    @Override
    public final void onPageFinished() {
        this.loadFlags |= 1;
        notifyIfReady();
    }

    @Override
    public final void onLoadFailed(String reason) {
        this.timeoutTimer.cancel();
        Exception exception = new RuntimeException(reason);

        // After a success or an earlier failure bit 4 is already set, so the listener is not
        // called again, though the timer is still cancelled.
        if ((this.loadFlags & 4) == 0) {
            this.loadFlags |= 4;
            this.loadListener.onFailure(exception);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            onLoadFailed("Received invalid ad");
        }
        return super.onConsoleMessage(cm);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress below 100 adds nothing; 100 sets bit 2.
        this.loadFlags |= (newProgress >= 100 ? 2 : 0);
        super.onProgressChanged(view, newProgress);
        notifyIfReady();
    }
}
