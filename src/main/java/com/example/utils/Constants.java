package com.example.utils;

public class Constants {
    public static Boolean isAutoDownload = false;
    /**
     * Plain static flags shared process-wide; nothing here synchronizes access, so all readers see
     * one mutable value.
     */
    public static boolean isService = false;
    public static Boolean isFirst = true;
    public static Boolean isDownloadPageFirst = true;

}
