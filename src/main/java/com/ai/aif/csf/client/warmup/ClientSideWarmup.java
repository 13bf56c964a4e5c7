/*
 * Runs the client start-up warm-up at most once per class loader: a static atomic flag guards
 * entry, and the work is handed to a new ClientWarmupManager.
 */
package com.ai.aif.csf.client.warmup;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 客户端启动定制加载
 * 
 */
public class ClientSideWarmup {
    private static final transient Log LOGGER = LogFactory.getLog(ClientSideWarmup.class);
    // 表达是否已经预热完成了

    private static volatile AtomicBoolean warmed = new AtomicBoolean(false);
    
    private ClientSideWarmup() {
        
    }
    
    /**
     * 客户端预热操作
     * 
     * @throws Throwable
     */
    public static void warmup() throws Throwable {
        // 已经预热过一次，就直接退出
        if(warmed.compareAndSet(false, true)) {
            // Only the first caller wins the compareAndSet from false to true, even when calls
            // race.
            if(LOGGER.isDebugEnabled()) LOGGER.debug("客户端开始预热");
        }
        else {
            // The flag is never reset, so even a first warm-up that threw blocks any later
            // attempt.
            LOGGER.error("当前预热接口已经调用过，不要重复调用");
            return;
        }
        
        // 执行客户端启动预热逻辑
        new ClientWarmupManager().warmup();
    }
    
}
