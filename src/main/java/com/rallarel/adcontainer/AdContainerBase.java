package com.rallarel.adcontainer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;
import com.rallarel.adcontainer.listener.ContainerLoadListener;

/**
 * General realisation of banner container.
 */
class AdContainerBase extends BaseAdContainer {

    /**
     * Volatile so a write on one thread is seen by reads on others.
     */
    volatile BannerState bannerState = BannerState.NOT_LOADED;
    private DefaultCacheLoader webView;

    /**
     * Default constructor.
     *
     * @param context  host context.
     * @param attrs    list of attributes defined in activity.
     */
    public AdContainerBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default constructor.
     *
     * @param context  host context.
     * @param attrs    list of attributes defined in activity.
     * @param defStyle used to provide default styling values for the component.
     */
    public AdContainerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Layout editor preview shows a gray placeholder with the ad size instead of a WebView.
        if (isInEditMode()) {
            // designer view
            this.setBackgroundColor(Color.LTGRAY);
            TextView dummyTv = new TextView(context);
            dummyTv.setText("BannerKit " + bannerWidth + "x" + bannerHeight);
            this.addView(dummyTv);
        } else {
            // actual view
            this.webView = new DefaultCacheLoader(context);
            this.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // we don't turn webView visible here as we want render
            // banner only when bannerState=LOADED.
            this.webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Renders a cached archive; success moves the state to LOADED and failure goes through
     * notifyBannerLoadingFailed.
     */
    final void renderCachedAd(final AdCache cache) {

        // now load content from within web view
        webView.loadCachedAd(cache, new BannerOnLoadListener() {
            @Override
            public final void onFailure(Exception exception) {
                notifyBannerLoadingFailed(new Exception("Got ad rendering problems"));
            }

            @Override
            public final void onSuccess() {
                // banner(cached) is fully loaded - delete cache
                AdCacheDatabase.getInstance(getAdContext()).deleteCache(cache);
                setBannerState(BannerState.LOADED);
                // Calls the base implementation directly; this class's override would cache the ad
                // again.
                AdContainerBase.super.notifyBannerLoadingSuccess("");
            }
        });
    }

    @Override
    final void performLoad() {
        // start loading unless it is already in progress
        if (this.bannerState.isNot(BannerState.LOADING)) {
            setBannerState(BannerState.LOADING);

            // get cache from database
            AdCache cache = AdCacheDatabase.getInstance(getContext()).findCache(this.adContainerId);
            // EMPTY is a sentinel compared by identity.
            if (cache != AdCache.EMPTY) {
                // we have cached ad, so render
                renderCachedAd(cache);
            } else {
                // there is no cached web archive, so request from ad server
                // The loader reports back on the main thread through notifyBannerLoadingSuccess or
                // notifyBannerLoadingFailed.
                new AdContentLoader(this).load();
            }
        } else {
            // nothing to do as markup is loading
        }
    }

    @Override
    public String adContainerId() {
        return this.adContainerId;
    }

    /**
     * Stops potentially running operations.
     *
     * @see BaseAdContainer#stop()
     */
    @Override
    void stop() {
        super.stop();
        this.webView.stopLoading();
        // State is set to LOADED after stop, so a later showAd makes the view visible.
        setBannerState(BannerState.LOADED);
    }

    @Override
    public Context getAdContext() {
        return getContext();
    }

    @Override
    public void notifyBannerLoadingFailed(final Exception exception) {
        // first of all stop potentially running banner load
        this.webView.stopLoading();
        this.webView.detachClients();
        // NOT_LOADED lets a later performLoad start a new request.
        setBannerState(BannerState.NOT_LOADED);
        super.notifyBannerLoadingFailed(exception);
    }

    @Override
    public void notifyBannerLoadingSuccess(String markup) {
        new ContainerCache(getAdContext(), this.adContainerId).load(markup, new ContainerLoadListener() {
            @Override
            public void onLoaded(AdCache result) {
                if (result == AdCache.EMPTY) {
                    onFailure(new Exception("Banner cache missed"));
                } else {
                    // The cache is read again from the database by container id instead of using
                    // the result directly.
                    renderCachedAd(AdCacheDatabase.getInstance(getAdContext()).findCache(result.containerId));
                }
            }

            @Override
            public void onFailure(Exception exception) {
                notifyBannerLoadingFailed(new Exception("Got ad caching problems"));
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Sets banner state.
     *
     * @param state desired state
     */
    void setBannerState(BannerState state) {
        this.bannerState = state;
    }

    /**
     * Shows ad on this container.
     */
    @Override
    public void showAd() {
        // LOADED goes to RENDERED and shows the view; a second showAd throws; before loading it
        // only logs.
        if (this.bannerState.is(BannerState.LOADED)) {
            setBannerState(BannerState.RENDERED);
            webView.setVisibility(View.VISIBLE);
        } else if (this.bannerState.is(BannerState.RENDERED)) {
            throw new IllegalStateException("Cannot show ad as it already displayed");
        } else {
            Log.e("[BannerKit]", "Cannot show ad as it wasn't downloaded yet");
        }
    }
}
