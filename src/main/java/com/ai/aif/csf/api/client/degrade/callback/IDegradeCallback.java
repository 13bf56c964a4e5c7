/*
 * Implementations return the result used in place of a degraded call, given its code, parameters
 * and timeout.
 */
package com.ai.aif.csf.api.client.degrade.callback;

import java.util.Map;

/**
 * 服务降级时的回调
 */
public interface IDegradeCallback {

    Object callback(String serviceCode, Map busiMap, boolean forceNewThread, long timeoutByApi) throws Exception;
}
