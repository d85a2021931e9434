/*
 * Validates an AppInfo and turns it into request parameters. The constructor checks appName first
 * and bundle second, so a missing name is reported even when bundle is missing too.
 */
package com.rallarel.info.app;

import com.rallarel.info.MissingParamException;
import com.rallarel.info.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

public final class AppInfoParams extends AppInfo implements ParamsProvider {
    public AppInfoParams(AppInfo appInfo) throws MissingParamException {
        super(appInfo.appVersion, appInfo.appName, appInfo.bundle, appInfo.distributionType);
        if (appInfo.appName == null || appInfo.appName.isEmpty()) {
            throw new MissingParamException("appName");
        } else if (appInfo.bundle == null || appInfo.bundle.isEmpty()) {
            throw new MissingParamException("bundle");
        }
    }

    @Override
    public final Map<String, Object> toParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", appName);
        params.put("ver", appVersion);
        params.put("bundle", bundle);
        // paid carries the numeric code: FREE gives 0 and PAID gives 1.
        params.put("paid", distributionType.code);
        return params;
    }
}
