/*
 * Callbacks that report whether a load succeeded or failed with an exception.
 */
package com.rallarel.adcontainer.listener;

public interface BannerOnLoadListener {
    void onSuccess();

    void onFailure(Exception e);
}
