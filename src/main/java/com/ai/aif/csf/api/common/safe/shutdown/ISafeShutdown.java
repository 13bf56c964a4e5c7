/*
 * Single hook for stopping a component in order; it may throw.
 */
package com.ai.aif.csf.api.common.safe.shutdown;

/**
 * 安全停机
 */
public interface ISafeShutdown {

    void safeShutdown() throws Exception;
}
