/*
 * Degrade callback that never returns a value: every call throws CsfException with
 * SERVICE_DEGRADED and the service code as its argument, ignoring the other parameters.
 */
package com.ai.aif.csf.client.service.callback;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

/**
 * 抛出异常的默认实现类
 */
public class ThrowExceptionCallback implements IDegradeCallback {

    @Override
    public Object callback(String serviceCode, Map busiMap, boolean forceNewThread, long timeoutByApi)
            throws Exception {
        throw new CsfException(CsfError.SERVICE_DEGRADED, new Object[] { serviceCode });
    }
}
