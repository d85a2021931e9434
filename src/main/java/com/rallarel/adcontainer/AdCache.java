package com.rallarel.adcontainer;

public class AdCache {

    /**
     * Sentinel for a missing cache; deleteCache compares against it by identity, so an
     * equal-looking copy is not treated as empty.
     */
    public static final AdCache EMPTY = new AdCache("", "", "");

    String webArchiveFilePath;
    String adClickUrl;
    String containerId;

    public AdCache(String adContainerId, String adClickUrl, String webArchiveFilePath) {
        this.webArchiveFilePath = webArchiveFilePath;
        this.adClickUrl = adClickUrl;
        this.containerId = adContainerId;
    }

    @Override
    public String toString() {
        return "AdCache{" +
                "webArchiveFilePath='" + webArchiveFilePath + '\'' +
                ", adClickUrl='" + adClickUrl + '\'' +
                ", containerId='" + containerId + '\'' +
                '}';
    }
}
