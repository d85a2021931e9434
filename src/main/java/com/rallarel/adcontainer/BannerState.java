package com.rallarel.adcontainer;

/**
 * Represents possible states of banner.
 */
enum BannerState {

    /** Indicates that banner isn't loaded from server yet. */
    NOT_LOADED,
    /** Indicates if connection to server and loading banner is in progress. */
    LOADING,
    /** Indicates if banner was loaded from server, but isn't displayed yet. */
    LOADED,
    /** Indicates that banner is displayed. */
    RENDERED;

    /**
     * Identity comparison is enough because enum constants are single instances.
     */
    final boolean is(final BannerState other) {
        return (this == other);
    }

    /**
     * Negation of is, kept for readable state checks.
     */
    final boolean isNot(final BannerState other) {
        return !is(other);
    }
}
