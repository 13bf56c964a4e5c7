/*
 * Retries a call after connection-type failures up to a configured count. Other failures, and any
 * failure past the limit, go to ExceptionUtils.rethrowOriginalException. The count comes from a
 * configured policy of the form Failover(N), defaults to 3, and is enforced by RetryNTimes against
 * a per-instance counter. Only IOExceptions and CsfExceptions with the cannot-connect or
 * connect-error code qualify for retry.
 */
package com.ai.aif.csf.client.service.retry;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionUtils;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.client.control.CfgClientControl;
import com.ai.aif.csf.configure.factory.XConfig;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FailOverPolicy implements IExecutePolicy {
    private static final transient Log LOGGER = LogFactory.getLog(FailOverPolicy.class);
    /**
     * Counts the retryable failures seen so far, including the one that goes past the limit.
     */
    private int retryCount = 0;
    private boolean isDone = false;
    private RetryNTimes retryPolicy = null;
    private int retryNum = 3;
    private String serviceCode = "";

    public FailOverPolicy(String serviceCode) throws CsfException {
        this.serviceCode = serviceCode;
        init();
    }

    private void init() throws CsfException {
        // The configuration is read again here, so a policy forced to failover by the SLA check
        // takes its count only if the configured string itself is Failover(N). Because matches
        // needs the whole string, plain Failover keeps the default of 3.
        Pattern RETRY_N_TIME = Pattern.compile("Failover\\((\\d+)\\)");
        String executePolicy = XConfig.get(CfgClientControl.class).getExecutePolicy();
        if(StringUtils.isEmpty(executePolicy)){
            this.retryPolicy = new RetryNTimes(retryNum);
            return;
        }
        Matcher m = RETRY_N_TIME.matcher(executePolicy);
        if(m.matches()){
            retryNum = Integer.valueOf(StringUtils.trim(m.group(1)));
        }
        this.retryPolicy = new RetryNTimes(retryNum);
        if(LOGGER.isDebugEnabled()){
        	LOGGER.debug("当前重试策略:FailOver,重试次数:"+retryNum);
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

    public static boolean isRetryException(Throwable exception) {
        if (exception instanceof CsfException) {
            CsfException e = (CsfException) exception;
            if (CsfError.CAN_NOT_CONNECT_TO_REMOTE.code().equalsIgnoreCase(e.getExceptionCode())) {
                return true;
            }
            if (CsfError.CONNECT_ERORR.code().equalsIgnoreCase(e.getExceptionCode())) {
                return true;
            } else {
                return false;
            }
        } else if (exception instanceof IOException) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void takeException(Throwable exception, ClientProtocolWrapper wrapper) throws Exception {
        boolean rethrow = true;
        if (isRetryException(exception)) {
            // Post-increment tests the count from before this failure. With retryNum 3, failures
            // one to three see 0, 1 and 2 and are retried, and the fourth sees 3 and is rethrown.
            // The log shows the incremented count.
            if (retryPolicy.allowRetry(retryCount++)) {
                rethrow = false;
                LOGGER.warn("服务调用发生异常，将进行第" + retryCount + "次重试，前一次异常为",exception);
            }
        }
        if (rethrow) {
            ExceptionUtils.rethrowOriginalException(exception, serviceCode, CsfException.Side.CLIENT);
        }
    }
}
