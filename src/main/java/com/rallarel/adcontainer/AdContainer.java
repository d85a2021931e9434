package com.rallarel.adcontainer;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;
import com.rallarel.adcontainer.listener.InterstitialListener;

public interface AdContainer<T extends BannerOnLoadListener> {
    /**
     * No-op listener used wherever a real listener is absent or must be dropped, so callers never
     * need null checks.
     */
    InterstitialListener DUMMY_LISTENER = new InterstitialListener() {

        @Override
        public final void onSuccess() {
        }

        @Override
        public final void onFailure(Exception reason) {
        }

        @Override
        public final void closed() {
        }

    };

    /**
     * Loads with the container's own default handling.
     */
    void loadAd();

    /**
     * Loads and reports the result to the given listener.
     */
    void loadAd(T listener);

    void destroy();

    void showAd();
}
