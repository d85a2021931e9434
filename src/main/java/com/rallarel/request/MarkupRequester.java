package com.rallarel.request;

import android.content.Context;

import com.rallarel.info.MissingParamException;
import com.rallarel.info.ParamsProvider;
import com.rallarel.info.app.AppInfoParams;
import com.rallarel.info.app.AppInfoProvider;
import com.rallarel.info.container.ContainerParams;
import com.rallarel.info.device.DeviceInfoProvider;
import com.rallarel.info.device.ValidatedDeviceInfo;
import com.rallarel.info.geo.GeoInfoMap;
import com.rallarel.info.geo.GeoInfoProvider;
import com.rallarel.utils.network.HttpRequestUtil;
import com.rallarel.utils.network.NetworkHelper;
import com.rallarel.utils.UrlHelper.ApiUrl;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads ad markup.
 */
public final class MarkupRequester implements MarkupFetcher {

    @Override
    public final String fetchMarkup(final Context context, String containerId) throws MissingParamException, IOException {

        // A missing connection surfaces as an unchecked RuntimeException, not as the declared
        // IOException.
        if (!NetworkHelper.isNetworkConnected(context)) {
            throw new RuntimeException("No internet connection");
        }

        // The providers go into a HashSet, so the order they are given in here does not fix the
        // order of parameters in the URL.
        final Set<ParamsProvider> paramsSet = new HashSet<>(Arrays.asList(
                (ParamsProvider) new AppInfoParams(new AppInfoProvider(context).toParams()),
                new ValidatedDeviceInfo(new DeviceInfoProvider(context).toParams()),
                new GeoInfoMap(new GeoInfoProvider(context).toParams()),
                new ContainerParams(containerId)
        ));

        String requestUrl = ApiUrl.buildUrl(ApiUrl.getRequestUrl(context), paramsSet);

        // The request is made with a 3000 timeout value passed to the request helper.
        return HttpRequestUtil.performRequestWithDefaultUa(context, requestUrl, 3000);
    }

}
