package com.rallarel.info.device;

/**
 * Immutable snapshot of device fields; DeviceInfoProvider fills it, and ValidatedDeviceInfo checks
 * it and turns it into params.
 */
public class DeviceInfo {
    /**
     * Get the Device IP address at the time of request.
     */
    public final String ip;

    /**
     * Get the Device {@link DeviceType} from unique Id.
     */
    public final DeviceType deviceType;

    /**
     * Get the Device manufacturer.
     */
    public final String make;

    /**
     * Get the Device model.
     */
    public final String model;

    /**
     * Get the Device Operating system (e.g. “iOS”, “Android”, “Windows”, “Blackberry”)
     */
    public final String os;

    /**
     * Get the Device operation system version
     */
    public final String osVersion;

    /**
     * Get the Device hardware version (e.g. iPhone 4S = “3”; 5 = “4”).
     */
    public final String hardwareVersion;

    /**
     * Get the Screen width
     */
    public final int displayWidth;

    /**
     * Get the Screen height
     */
    public final int displayHeight;

    /**
     * Check if this device supports JavaScript
     */
    public final int javaScriptSupport;

    /**
     * Get the device language
     */
    public final String language;

    /**
     * Get the Device carrier
     */
    public final String carrier;

    /**
     * Get the Device {@link ConnectionType}
     */
    public final ConnectionType connectionType;

    /**
     * Get the mobile device IFA (identifier for advertisers)
     */
    public final String ifa;

    /**
     * Get the mobile device Mac Address (sha1)
     */
    public final String macAddress;

    /**
     * Get the webview useragent string.
     */
    public final String userAgent;

    /**
     * Copy constructor. It is a shallow copy, and all fields are immutable or are Strings.
     */
    public DeviceInfo(DeviceInfo deviceInfo) {
        this.ip = deviceInfo.ip;
        this.deviceType = deviceInfo.deviceType;
        this.make = deviceInfo.make;
        this.model = deviceInfo.model;
        this.os = deviceInfo.os;
        this.osVersion = deviceInfo.osVersion;
        this.hardwareVersion = deviceInfo.hardwareVersion;
        this.displayWidth = deviceInfo.displayWidth;
        this.displayHeight = deviceInfo.displayHeight;
        this.javaScriptSupport = deviceInfo.javaScriptSupport;
        this.language = deviceInfo.language;
        this.carrier = deviceInfo.carrier;
        this.connectionType = deviceInfo.connectionType;
        this.ifa = deviceInfo.ifa;
        this.macAddress = deviceInfo.macAddress;
        this.userAgent = deviceInfo.userAgent;
    }

    public DeviceInfo(String ip, DeviceType deviceType, String make, String model,
                      String os, String osVersion, String hardwareVersion, int displayWidth,
                      int displayHeight, int javaScriptSupport, String language, String carrier,
                      ConnectionType connectionType, String ifa, String macAddress,
                      String userAgent) {
        this.ip = ip;
        this.deviceType = deviceType;
        this.make = make;
        this.model = model;
        this.os = os;
        this.osVersion = osVersion;
        this.hardwareVersion = hardwareVersion;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.javaScriptSupport = javaScriptSupport;
        this.language = language;
        this.carrier = carrier;
        this.connectionType = connectionType;
        this.ifa = ifa;
        this.macAddress = macAddress;
        this.userAgent = userAgent;
    }

    public static DeviceInfoBuilder builder() {
        return new DeviceInfoBuilder();
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "ip='" + ip + '\'' +
                ", deviceType=" + deviceType +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", displayWidth=" + displayWidth +
                ", displayHeight=" + displayHeight +
                ", javaScriptSupport=" + javaScriptSupport +
                ", language='" + language + '\'' +
                ", carrier='" + carrier + '\'' +
                ", connectionType=" + connectionType +
                ", ifa='" + ifa + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", userAgent='" + userAgent + '\'' +
                '}';
    }

    /**
     * Fields are package-visible and set directly; any field left unset becomes null or 0 in the
     * built object.
     */
    public static final class DeviceInfoBuilder {
        String ip;
        DeviceType deviceType;
        String make;
        String model;
        String os;
        String osVersion;
        String hardwareVersion;
        int displayWidth;
        int displayHeight;
        int javaScriptSupport;
        String language;
        String carrier;
        ConnectionType connectionType;
        String ifa;
        String macAddress;
        String userAgent;

        private DeviceInfoBuilder() {
        }

        public final DeviceInfo build() {
            return new DeviceInfo(ip, deviceType, make, model, os, osVersion, hardwareVersion,
                    displayWidth, displayHeight, javaScriptSupport, language, carrier,
                    connectionType, ifa, macAddress, userAgent);
        }
    }
}
