package com.bravatix.instadownloader;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name string only; it must match the permission declared for the app package.
         */
        public static final String C2D_MESSAGE="com.bravatix.instadownloader.permission.C2D_MESSAGE";
    }



}
