package com.rallarel.adcontainer;

import android.content.Context;

/**
 * Host of an ad container
 */
interface AdContainerHost {

    /**
     * Callbacks the host receives when markup loading ends, plus the context and id it loads for.
     */
    void notifyBannerLoadingSuccess(String markup);

    void notifyBannerLoadingFailed(Exception e);

    Context getAdContext();

    String adContainerId();

}
