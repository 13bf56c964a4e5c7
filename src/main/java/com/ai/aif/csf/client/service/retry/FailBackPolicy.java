/*
 * Handles a failed call by logging the exception, converted to a client-side CsfException tagged
 * with the service code, and then ending the call loop without throwing. Like the other policies
 * it keeps a one-way done flag that the caller reads through shouldContinue.
 */
package com.ai.aif.csf.client.service.retry;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FailBackPolicy implements IExecutePolicy {
    private static final transient Log LOGGER = LogFactory.getLog(FailBackPolicy.class);

    private boolean isDone = false;
    private String serviceCode = "";

    public FailBackPolicy(String serviceCode) {
        this.serviceCode = serviceCode;
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("当前重试策略:Failback");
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
        CsfException csfException = ExceptionUtils.toCsfException(exception,
                CsfException.Side.CLIENT).appendServiceCode(serviceCode);
        LOGGER.error("服务调用异常，异步记录，等待后续处理。",csfException);
        markComplete();
    }
}
