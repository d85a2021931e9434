/*
 * Describes the host app by its version, name, package bundle and distribution type. Instances
 * come from the public constructor or from AppInfoBuilder, whose package-level fields
 * AppInfoProvider fills directly before calling build.
 */
package com.rallarel.info.app;

public class AppInfo {

    public final String appVersion;
    public final String appName;
    public final String bundle;
    public final DistributionType distributionType;

    public AppInfo(String appVersion,
                   String appName,
                   String bundle, DistributionType distributionType) {
        this.appVersion = appVersion;
        this.appName = appName;
        this.bundle = bundle;
        this.distributionType = distributionType;
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appVersion='" + appVersion + '\'' +
                ", appName='" + appName + '\'' +
                ", bundle='" + bundle + '\'' +
                ", appDistributionType=" + distributionType +
                '}';
    }

    public static AppInfoBuilder builder() {
        return new AppInfoBuilder();
    }

    /**
     * Nothing is checked here, so any field left unset is null in the built AppInfo. AppInfoParams
     * is where the name and bundle are required.
     */
    public static final class AppInfoBuilder {
        String appVersion;
        String appName;
        String bundle;
        DistributionType distributionType;

        private AppInfoBuilder() {
        }

        public final AppInfo build() {
            return new AppInfo(appVersion, appName, bundle, distributionType);
        }
    }
}
