/*
 * Ends a call at its first failure by handing the exception, the service code and the client side
 * to ExceptionUtils.rethrowOriginalException. The factory also uses it as the fallback when a
 * configured policy class cannot be built.
 */
package com.ai.aif.csf.client.service.retry;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FailFastPolicy implements IExecutePolicy {
    private static final transient Log LOGGER = LogFactory.getLog(FailFastPolicy.class);

    private boolean isDone = false;
    private String serviceCode = "";
    public FailFastPolicy(String serviceCode) {
        this.serviceCode = serviceCode;
        if(LOGGER.isDebugEnabled()){
           LOGGER.debug("当前重试策略:Failfast");
        }
    }

    @Override
    public boolean shouldContinue() {
        return !isDone;
    }

    @Override
    public void markComplete() {
        this.isDone = true;
    }

    @Override
    public void takeException(Throwable exception, ClientProtocolWrapper wrapper) throws Exception {
        ExceptionUtils.rethrowOriginalException(exception, serviceCode, CsfException.Side.CLIENT);
    }
}
