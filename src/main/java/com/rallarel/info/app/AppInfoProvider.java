/*
 * Collects the host app's name, version, package name and distribution type, stores the name,
 * version and distribution code in preferences, and rebuilds an AppInfo from them. writeValue
 * gathers fresh values from the package manager and resources, read restores the stored ones, and
 * needsUpdate reports an empty name as stale. These three methods are the overrides this class
 * supplies to RetryablePref.
 */
package com.rallarel.info.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rallarel.adcontainer.R;
import com.rallarel.info.prefs.RetryablePref;

public final class AppInfoProvider extends RetryablePref<AppInfo> {
    public AppInfoProvider(Context context) {
        super(context);

    }

    private static String readVersionName(Context context) {
        String appVersion;
        // A missing package and a null versionName both give "" instead of an error.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (appVersion == null) {
                appVersion = "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appVersion = "";
        }
        return appVersion;
    }

    @Override
    public final AppInfo writeValue(SharedPreferences.Editor editor) {
        AppInfo.AppInfoBuilder builder = AppInfo.builder();
        ApplicationInfo info = context.getApplicationInfo();
        // Without a label resource the plain label is used, or "" when there is none.
        builder.appName = info.labelRes == 0 ? (info.nonLocalizedLabel == null ? "" : info.nonLocalizedLabel.toString()) : context.getString(info.labelRes);
        builder.appVersion = readVersionName(this.context);
        builder.bundle = this.context.getPackageName();
        // The resource must hold 0 or 1. Any other value, such as 2, maps to UNDEFINED, and the
        // exception below then stops the write.
        DistributionType distributionType = DistributionType.fromCode(this.context.getResources().getInteger(R.integer.distribution_type));
        if (distributionType == DistributionType.UNDEFINED) {
            throw new RuntimeException("Cannot get distribution type. Make sure that <integer name=\"distribution_type\">{0|1}</integer> is set in your strings.xml");
        } else {
            builder.distributionType = distributionType;
        }

        AppInfo appInfo = builder.build();
        putString(editor, R.string.app_name, appInfo.appName);
        putString(editor, R.string.app_version, appInfo.appVersion);
        putInt(editor, R.string.app_distr_type, appInfo.distributionType.code);
        return appInfo;
    }

    @Override
    public final AppInfo read(SharedPreferences preferences) {
        DistributionType distributionType = DistributionType.fromCode(getInt(R.string.app_distr_type, preferences));
        AppInfo.AppInfoBuilder builder = AppInfo.builder();
        builder.appName = getString(R.string.app_name, preferences);
        builder.appVersion = getString(R.string.app_version, preferences);
        builder.distributionType = distributionType;
        // The bundle is never stored and is always taken from the current package name.
        builder.bundle = this.context.getPackageName();
        return builder.build();
    }

    @Override
    public final boolean needsUpdate(AppInfo info) {
        // An empty name marks the stored info as stale, and any non-empty name is accepted as it
        // is.
        if (info.appName.equals("")) {
            return true;
        } else {
            return false;
        }
    }
}
