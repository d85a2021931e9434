/*
 * Distribution kinds, each with the integer code used in resources, preferences and request
 * parameters.
 */
package com.rallarel.info.app;

public enum DistributionType {
    UNDEFINED(-1),
    FREE(0),
    PAID(1);

    public final int code;

    DistributionType(int code) {
        this.code = code;
    }

    /**
     * Scans the values in order. An unknown code such as 5 returns UNDEFINED, and so does -1.
     */
    public static DistributionType fromCode(int code) {
        for (DistributionType distribution : values()) {
            if (distribution.code == code) {
                return distribution;
            }
        }
        return UNDEFINED;
    }
}
