/*
 * Per-call failure policy: shouldContinue reports the done flag, and takeException swallows,
 * allows a retry or rethrows.
 */
package com.ai.aif.csf.client.service.retry;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;

public interface IExecutePolicy {
    boolean shouldContinue();

    void markComplete();

    void takeException(Throwable exception, ClientProtocolWrapper wrapper) throws Exception;
}
