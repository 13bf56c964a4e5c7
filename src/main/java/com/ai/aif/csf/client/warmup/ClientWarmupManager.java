/*
 * Supplies the client-side parts to the shared warm-up manager: one built-in warm-upper that loads
 * client configuration, one built-in interceptor for the client shutdown hook, and the
 * configuration strings for custom warm-uppers and interceptors, read from CfgClientWarmUp. How
 * these lists and strings are combined and run is decided by AbstractWarmUpperManager.
 */
package com.ai.aif.csf.client.warmup;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.client.warm.interceptor.ClientShutdownHookInterceptor;
import com.ai.aif.csf.client.warm.upper.ClientConfigWarmUpper;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.warmup.AbstractWarmUpperManager;
import com.ai.aif.csf.config.client.warm.CfgClientWarmUp;
import com.ai.aif.csf.configure.factory.XConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户端预热管理类
 * 
 */
public class ClientWarmupManager extends AbstractWarmUpperManager {
    
    @Override
    protected List<IWarmUpper> loadSystemWarmUpper() {
        // A new list is built on each call, so the caller gets its own modifiable copy.
        List<IWarmUpper> list = new ArrayList<IWarmUpper>();
        // 加载客户端配置
        list.add(new ClientConfigWarmUpper());
        
        return list;
    }

    @Override
    protected String customWarmUpperConfig() throws CsfException {
        // Returns the raw warmUpper string as configured; a failed configuration lookup surfaces
        // as CsfException.
        return XConfig.get(CfgClientWarmUp.class).warmUpper();
    }
    
    @Override
    protected List<IWarmupInterceptor> loadSystemWarmupInterceptor() {
        // Built fresh on each call, holding only the shutdown-hook interceptor.
        List<IWarmupInterceptor> list = new ArrayList<IWarmupInterceptor>();
        // 客户端关闭钩子
        list.add(new ClientShutdownHookInterceptor());
        
        return list;
    }

    @Override
    protected String customWarmupInterceptorConfig() throws CsfException {
        // Same source as customWarmUpperConfig, but reads the interceptor setting.
        return XConfig.get(CfgClientWarmUp.class).warmUpInterceptor();
    }
    
}
