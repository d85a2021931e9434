package com.rallarel.adcontainer.listener;

/**
 * Hooks for hearing how a page load ends and for deciding which URLs the page may open itself.
 */
public interface CacheEventListener {

    void onPageFinished();

    void onLoadFailed(String reason);

    boolean shouldOverrideUrlLoading(String url);
}
