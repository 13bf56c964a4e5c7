/*
 * Default client exception policy: both methods always throw, so a caller never continues past
 * either one.
 */
package com.ai.aif.csf.client.service.exception.handler;

import com.ai.aif.csf.api.client.exception.handler.IExceptionHandler;
import com.ai.aif.csf.client.service.command.CircuitBreakerUtils;
import com.ai.aif.csf.common.exception.CsfException;
import com.netflix.hystrix.exception.HystrixBadRequestException;

import java.util.Map;

public class DefaultClientExceptionHandler implements IExceptionHandler {
    @Override
    public void handleCsfException(String serviceCode, Map rtn) throws Exception {
        // Rebuilds the error from rtn and appends the service code so the thrown exception names
        // the failing service.
        throw CsfException.build(rtn).appendServiceCode(serviceCode);
    }

    @Override
    public void handleBusinessException(String serviceCode, Map rtn, Exception ex) throws Exception {
        // HystrixBadRequestException keeps business errors from counting as circuit-breaker
        // failures or triggering fallback; without the breaker ex is rethrown as is.
        if (CircuitBreakerUtils.cbEnable()) {
            throw new HystrixBadRequestException("business exception doesn't need circuit breaker", ex);
        } else {
            throw ex;
        }
    }
}
