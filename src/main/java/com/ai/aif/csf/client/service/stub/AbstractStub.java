/*
 * Base type for client stubs, with four initialisation entry points. StubAdapter calls exactly one
 * of them on each freshly created instance before handing it out.
 */
package com.ai.aif.csf.client.service.stub;

import com.ai.aif.csf.client.service.interfaces.IClientSV;

public abstract class AbstractStub implements IClientSV {
    
    /**
     * <p>初始化stub对象</p>
     * <p>此初始化对应于标准的服务</p>
     * @param serviceCode 服务编码
     * @param version 版本
     */
    protected abstract void init(String serviceCode,String version,boolean isCrossCenter) throws Exception;
    
    protected abstract void componentInit(String serviceCode,String version) throws Exception;
    
    protected abstract void coreInit(String serviceCode,String version) throws Exception;
    
    protected abstract void tenantInit(String serviceCode,String version) throws Exception;

}
