/*
 * Adds a closed callback to the success and failure load callbacks.
 */
package com.rallarel.adcontainer.listener;

public interface InterstitialListener extends BannerOnLoadListener {
    void closed();
}
