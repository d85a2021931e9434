package com.rallarel.adcontainer.listener;

/**
 * Hooks for deciding which URLs to cache and hearing progress.
 */
public interface CacheEventListener {

    void onCacheReady();

    void onUrlCached(String url);

    boolean shouldCache(String url);
}
