/*
 * Immutable geographic record that combines coordinates with country, city, region and UTC offset
 * strings. It is created directly, by copying another instance, or through a Builder with public
 * fields.
 */
package com.rallarel.info.geo;

import android.support.annotation.NonNull;

public class GeoInfo {

    /**
     * Shared empty value with UNKNOWN coordinates and empty strings; its anonymous subclass
     * changes only toString, to NO_GEO_INFO.
     */
    public static final GeoInfo EMPTY = new GeoInfo(
            CoordinatesInfo.UNKNOWN,
            "",
            "",
            "",
            "") {
        @Override
        public String toString() {
            return "NO_GEO_INFO";
        }
    };

    public final CoordinatesInfo coordinates;

    public final String country;
    public final String city;
    public final String region;
    public final String utcOffset;

    public GeoInfo(CoordinatesInfo coordinates,
            String country,
            String city,
            String region,
            String utcOffset) {
        this.coordinates = coordinates;
        this.country = country;
        this.city = city;
        this.region = region;
        this.utcOffset = utcOffset;
    }

    /**
     * Copies the field references one by one; GeoInfoMap builds on an existing record this way.
     */
    public GeoInfo(@NonNull GeoInfo other) {
        this.coordinates = other.coordinates;
        this.country = other.country;
        this.city = other.city;
        this.region = other.region;
        this.utcOffset = other.utcOffset;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields are public and mutable, and any left unset reach the GeoInfo constructor as null.
     * build can be called again to make a separate instance from the current values.
     */
    public static final class Builder {

        public CoordinatesInfo coordinates;

        public String country;
        public String city;
        public String region;
        public String utcOffset;

        private Builder() {
        }

        public GeoInfo build() {
            return new GeoInfo(coordinates, country, city, region, utcOffset);
        }

    }

    @Override
    public String toString() {
        return "GeoInfo{" +
                "coordinatesInfo=" + coordinates +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", utcOffset='" + utcOffset + '\'' +
                '}';
    }

}
