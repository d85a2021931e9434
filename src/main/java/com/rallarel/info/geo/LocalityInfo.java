/*
 * Immutable record of place names and UTC offset that LocalityProvider stores and reads, with an
 * empty-string UNKNOWN whose toString reads NO_CITY_INFO.
 */
package com.rallarel.info.geo;

class LocalityInfo {

    static final LocalityInfo UNKNOWN = new LocalityInfo("", "", "", "") {
        @Override
        public String toString() {
            return "NO_CITY_INFO";
        }
    };

    public final String city;
    public final String region;
    public final String country;
    public final String utcOffset;

    /**
     * Arguments run city, region, country, offset, unlike GeoInfo's country, city, region, so
     * callers must keep this order.
     */
    LocalityInfo(String city,
                 String region,
                 String country,
                 String utcOffset) {
        this.city = city;
        this.region = region;
        this.country = country;
        this.utcOffset = utcOffset;
    }

    @Override
    public String toString() {
        return "LocalityInfo{" +
                "city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", country='" + country + '\'' +
                ", utcOffset='" + utcOffset + '\'' +
                '}';
    }
}
