/*
 * Client warm-up step that requests the CfgProcInfo configuration through XConfig.
 */
package com.ai.aif.csf.client.warm.upper;

import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.common.process.CfgProcInfo;
import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 客户端预热实现类
 * 
 */
public class ClientConfigWarmUpper implements IWarmUpper {
    
    /**
     * The fetched value is discarded; only the lookup itself and any CsfException it raises
     * matter.
     */
    @Override
    public void warmup() throws CsfException {
        // 校验接口配置是否加载到内存
        XConfig.get(CfgProcInfo.class);
    }
    
}
