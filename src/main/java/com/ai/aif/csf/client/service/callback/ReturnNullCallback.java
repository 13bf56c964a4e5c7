/*
 * Degrade callback that answers every degraded call with null, first writing the service code,
 * business parameters, forceNewThread flag and timeout to the error log.
 */
package com.ai.aif.csf.client.service.callback;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 降级返回空实现默认类
 */
public class ReturnNullCallback implements IDegradeCallback {

    private static final transient Log LOGGER = LogFactory.getLog(ReturnNullCallback.class);

    @Override
    public Object callback(String serviceCode, Map busiMap, boolean forceNewThread, long timeoutByApi)
            throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("降级的服务:" + serviceCode).append(",业务参数:" + busiMap)
                .append(",forceNewThread:" + forceNewThread).append(",timeoutByApi:" + timeoutByApi);
        // Logs at error level, as LogCallback does, so the null and log tags leave the same trace
        // in the log.
        LOGGER.error(sb.toString());
        return null;
    }
}
