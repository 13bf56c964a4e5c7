/*
 * One warm-up step, run by AbstractWarmUpperManager after the interceptors' beforeWarmup.
 */
package com.ai.aif.csf.api.common.warmup;

import com.ai.aif.csf.common.exception.CsfException;

/**
 * 预热器
 */
public interface IWarmUpper {

    void warmup() throws CsfException;
}
