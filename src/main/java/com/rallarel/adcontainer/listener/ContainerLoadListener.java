/*
 * Adds onLoaded, which delivers the stored AdCache once caching has finished.
 */
package com.rallarel.adcontainer.listener;

import com.rallarel.adcontainer.AdCache;

public interface ContainerLoadListener extends BannerOnLoadListener {
    void onLoaded(AdCache cache);
}
