/*
 * Wraps a required ad container id and exposes it as the single request parameter "banner". A null
 * or empty id is refused with MissingParamException when the object is constructed.
 */
package com.rallarel.info.container;

import com.rallarel.info.MissingParamException;
import com.rallarel.info.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

public final class ContainerParams implements ParamsProvider {
    public final String containerId;

    public ContainerParams(String adContainerId) throws MissingParamException {
        if (adContainerId == null || adContainerId.isEmpty()) {
            throw new MissingParamException("adContainerId");
        }
        this.containerId = adContainerId;
    }

    @Override
    public final Map<String, Object> toParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("banner", this.containerId);
        return params;
    }
}
