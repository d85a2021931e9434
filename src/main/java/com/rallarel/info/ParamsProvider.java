/*
 * Exposes an object as a map of named request parameters.
 */
package com.rallarel.info;

import java.util.Map;

public interface ParamsProvider {
    Map<String, Object> toParams();
}
