/*
 * Neutral extension used when none is configured: it adds no system parameters and no region
 * route, is not cross, and ignores returned user info.
 */
package com.ai.aif.csf.client.service.extend;

import com.ai.aif.csf.api.client.extend.IClientExtend;

import java.util.Map;

public class DefaultClientExtend implements IClientExtend {
    @Override
    public Map customSystemParams() {
        return null;
    }

    @Override
    public String routeByRegion() {
        return null;
    }

    @Override
    public boolean isCross() { return false; }

    @Override
    public void handleReturnedUserInfo(Object userInfo) {
    }
}
