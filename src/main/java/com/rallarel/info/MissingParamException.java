/*
 * Thrown when a required parameter is null or empty, and paramName names that parameter.
 */
package com.rallarel.info;

public final class MissingParamException extends Exception {
    public final String paramName;

    public MissingParamException(String paramName) {
        super("Missed param: " + paramName);
        this.paramName = paramName;
    }
}
