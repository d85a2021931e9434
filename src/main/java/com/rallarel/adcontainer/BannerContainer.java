package com.rallarel.adcontainer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;
import com.rallarel.utils.MainThreadTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Container for advertisement banner
 */
public final class BannerContainer extends AdContainerBase {
    private static final int MIN_REFRESH_INTERVAL = 20; // seconds
    /**
     * A single thread runs the periodic refresh; destroyed() shuts it down.
     */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture<?> refreshFuture;
    private int refreshInterval = MIN_REFRESH_INTERVAL;

    public BannerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray xmlAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.BannerContainer);
        // The XML refresh time passes through setExpirationTime, so values below 20 seconds are
        // raised to 20.
        setExpirationTime(xmlAttributes.getInt(R.styleable.BannerContainer_refreshTime, MIN_REFRESH_INTERVAL));
        xmlAttributes.recycle();
    }

    private void scheduleRefresh() {
        // Cancels any previous schedule so repeated loads never leave two refresh loops running.
        cancelRefresh();
        // The first refresh fires one full interval after scheduling, then repeats every interval.
        refreshFuture = executor.scheduleAtFixedRate(new RefreshTask(this), refreshInterval, refreshInterval, TimeUnit.SECONDS);
    }

    private void cancelRefresh() {
        if (refreshFuture != null) {
            // false lets a refresh already running finish instead of interrupting it.
            refreshFuture.cancel(false);
        }
    }

    @Override
    final void start() {
        super.start();
        // Reloads only when a load has already finished, so a container that is still loading or
        // has never loaded is not reloaded on resume.
        if (bannerState.isNot(BannerState.NOT_LOADED) && bannerState.isNot(BannerState.LOADING)) { // container state is not loaded and not loading
            loadAd();
            scheduleRefresh();
        }
    }

    @Override
    final void stop() {
        super.stop();
        cancelRefresh();
    }

    @Override
    public final void destroyed() {
        super.destroyed();
        cancelRefresh();
        // After shutdownNow this container cannot schedule refreshes again.
        executor.shutdownNow();
    }

    @Override
    public final void loadAd(BannerOnLoadListener listener) {
        super.loadAd(listener);
        scheduleRefresh();
    }

    /**
     * Interval in seconds, with a minimum of 20; for example 5 becomes 20 and 45 stays 45.
     */
    public final void setExpirationTime(int seconds) {
        // Minimal refresh interval is 20 seconds
        refreshInterval = Math.max(seconds, MIN_REFRESH_INTERVAL);
    }

    private static final class RefreshTask implements Runnable {
        /**
         * Weak reference so the pending timer does not keep a destroyed view alive.
         */
        WeakReference<BannerContainer> containerRef;

        RefreshTask(BannerContainer container) {
            containerRef = new WeakReference<>(container);
        }

        @Override
        public final void run() {
            final BannerContainer container = containerRef.get();
            if (container != null) {
                // The refresh timer fires on the executor thread, but the load must run on the
                // main thread.
                new MainThreadTask(container.getAdContext()) {
                    @Override
                    protected final void execute() {
                        container.performLoad();
                    }
                }.executeOnMainThread();
            }
        }

    }
}
