/*
 * Subclasses supply built-in warm-uppers and interceptors, plus ';'-separated class names for
 * custom ones. warmup runs every beforeWarmup, then every warm-upper, then every afterWarmup. On a
 * failure inside that sequence, it calls exceptionWarmup on all interceptors and rethrows.
 */
package com.ai.aif.csf.common.warmup;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 预热管理：先执行拦截器的 beforeWarmup，再执行系统与配置的预热器，最后执行 afterWarmup
 */
public abstract class AbstractWarmUpperManager {

    protected abstract List<IWarmUpper> loadSystemWarmUpper();

    protected abstract String customWarmUpperConfig() throws CsfException;

    protected abstract List<IWarmupInterceptor> loadSystemWarmupInterceptor();

    protected abstract String customWarmupInterceptorConfig() throws CsfException;

    public void warmup() throws Throwable {
        // Interceptors are built before the try, so a bad interceptor class name fails without any
        // exceptionWarmup call.
        List<IWarmupInterceptor> interceptors = new ArrayList<IWarmupInterceptor>(loadSystemWarmupInterceptor());
        for (String name : split(customWarmupInterceptorConfig())) {
            interceptors.add((IWarmupInterceptor) CsfUtils.instanceObject(name, IWarmupInterceptor.class));
        }
        try {
            for (IWarmupInterceptor interceptor : interceptors) {
                interceptor.beforeWarmup();
            }
            List<IWarmUpper> uppers = new ArrayList<IWarmUpper>(loadSystemWarmUpper());
            // Custom warm-uppers are created inside the try, after beforeWarmup, so a bad class
            // name here does reach exceptionWarmup.
            for (String name : split(customWarmUpperConfig())) {
                uppers.add((IWarmUpper) CsfUtils.instanceObject(name, IWarmUpper.class));
            }
            for (IWarmUpper upper : uppers) {
                upper.warmup();
            }
            for (IWarmupInterceptor interceptor : interceptors) {
                interceptor.afterWarmup();
            }
        } catch (Throwable e) {
            // All interceptors are told of the failure, including any whose beforeWarmup never
            // ran.
            for (IWarmupInterceptor interceptor : interceptors) {
                interceptor.exceptionWarmup(e);
            }
            throw e;
        }
    }

    private static String[] split(String config) {
        String[] names = StringUtils.split(config, ";");
        // split returns null for null config and drops empty segments, so 'a;;b' gives a and b.
        return names == null ? new String[0] : names;
    }
}
