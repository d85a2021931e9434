package com.rallarel.request;

import android.content.Context;

import com.rallarel.info.MissingParamException;

import java.io.IOException;

/**
 * Common markup fetching logic.
 */
public interface MarkupFetcher {

    /**
     * Returns raw ad markup for one container; throws when required request parameters are absent
     * or the request fails.
     */
    String fetchMarkup(Context context, String containerId) throws MissingParamException, IOException;

}
