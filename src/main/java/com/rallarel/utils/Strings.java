/*
 * Returns the first non-empty message in order, or else the default. For example, ("x", "", "b")
 * returns "b".
 */
package com.rallarel.utils;

public final class Strings {

    public static String firstNonEmpty(String defaultMessage, String... messages) {
        // Messages are checked in order; null entries throw.
        for (int i = 0; i < messages.length; i++) {
            String message = messages[i];
            if (!message.isEmpty()) {
                return message;
            }
        }
        return !defaultMessage.isEmpty() ? defaultMessage : "";
    }
}
