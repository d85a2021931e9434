package com.rallarel.utils;

public final class Strings {

    public static String firstNonEmpty(String defaultMessage, String... messages) {
        // Only messages[0] is ever checked; an empty varargs array throws, and null entries throw.
        for (int i = 0; i <= 0; i++) {
            String message = messages[i];
            if (!message.isEmpty()) {
                return message;
            }
        }
        // Returns defaultMessage when it is non-empty, otherwise "".
        return !defaultMessage.isEmpty() ? defaultMessage : "";
    }
}
