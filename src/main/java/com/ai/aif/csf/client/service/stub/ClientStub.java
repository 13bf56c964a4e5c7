/*
 * Builds a ClientProtocolWrapper in one of several set-ups and sends business calls through it
 * under a retry policy. The init variants differ in the service info they give the wrapper: looked
 * up through ProtocolInvokerFactory, forced to local, or forced to the gateway. Each service call
 * may first register the client. It then gets a policy from ExecutePolicyFactory and repeats the
 * wrapper call until it succeeds or the policy stops. Finally it logs the total time.
 */
package com.ai.aif.csf.client.service.stub;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.client.service.protocol.invoker.factory.ProtocolInvokerFactory;
import com.ai.aif.csf.client.service.retry.ExecutePolicyFactory;
import com.ai.aif.csf.client.service.retry.IExecutePolicy;
import com.ai.aif.csf.client.service.router.heartbeat.HeartBeatSender;
import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.config.client.control.CfgClientControl;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.servicerouter.client.register.ClientRegister;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* <p>客户端代理对象默认实现</p>
* <p>本类负责控制对客户端服务调用的真实发出以及异常的处理</p>
* <p>对于异常的本类会调用{@link ExecutePolicyFactory}来获取异常处理的策略然后统一调用{@link IExecutePolicy}的方法</p>
*/
public class ClientStub extends AbstractStub {

    private static final transient Log LOGGER=LogFactory.getLog(ClientStub.class);
    
    /**
     * Set by whichever init variant runs and null until then, so service and the code getters fail
     * if no init has run.
     */
    protected ClientProtocolWrapper wrapper=null;
    
    
    protected void init(String serviceCode,String version,boolean isCrossCenter) throws Exception {
        ClientServiceInfoBean serviceInfo=ProtocolInvokerFactory.getServiceInfo(serviceCode,version);
        // The heartbeat protocol follows the final protocol type of the service being set up.
        HeartBeatSender.HeartBeatProtocolDecider.setHeartBeatProtocol(serviceInfo.getFinalProtocolType());
        this.wrapper=new ClientProtocolWrapper(serviceInfo,isCrossCenter);
        this.wrapper.init();
    }
    
    
    protected void componentInit(String serviceCode,String version) throws Exception{
        ClientServiceInfoBean serviceInfo=new ClientServiceInfoBean(serviceCode,version);
        serviceInfo.setFinalProtocolType(Category.ProtocolType.LOCAL);
        this.wrapper=new ClientProtocolWrapper(serviceInfo,false);
        this.wrapper.init();
    }
    
    
    protected void coreInit(String serviceCode,String version) throws Exception{
        // Core stubs use exactly the component set-up: local protocol, no cross-center.
        componentInit(serviceCode,version);
    }
    
    
    protected void tenantInit(String serviceCode,String version) throws Exception{
        ClientServiceInfoBean serviceInfo=new ClientServiceInfoBean(serviceCode,version);
        serviceInfo.setFinalProtocolType(Category.ProtocolType.GATEWAY);
        serviceInfo.setCenterCode("gateway");
        serviceInfo.setSerializeType("json");
        // The gateway variant uses the three-argument wrapper constructor with "centers"; the
        // others use the two-argument one.
        this.wrapper=new ClientProtocolWrapper(serviceInfo,"centers",false);
        this.wrapper.init();
        
    }
    
    
    public Object service(Map busiMap) throws Exception {
        // The shorter overloads fill in false for forceNewThread and -1L for timeoutByApi.
        return service(busiMap,false,-1L);
    }
    
    
    public Object service(Map busiMap,boolean forceNewThread) throws Exception {
        return service(busiMap,forceNewThread,-1L);
    }
    
    
    public Object service(Map busiMap, long timeoutByApi) throws Exception {
        return service(busiMap,false,timeoutByApi);
    }
    
    
    public Object service(Map busiMap, boolean forceNewThread, long timeoutByApi) throws Exception {
        
        // When enabled, registration is attempted on every call, not only at init.
        if(XConfig.get(CfgClientControl.class).registryEnabled()){
            ClientRegister.clientRegister();
        }
        
        Object rtn=null;
        long start=System.currentTimeMillis();
        try{
            // The policy is chosen by centre and service code, and by whether the bean is a direct
            // connection or uses a DB cache.
            IExecutePolicy executePolicy = ExecutePolicyFactory.getExecutePolicy(getCenterCode() , getServiceCode() , wrapper.getServiceBean().isDirectConnect() || wrapper.getServiceBean().isDBCache());
            while (executePolicy.shouldContinue()) {
                try {
                    rtn= wrapper.service(busiMap,forceNewThread,timeoutByApi);
                    // Success is marked only after the wrapper returns. A throw skips it and goes
                    // to takeException, and shouldContinue is asked again before the next try.
                    executePolicy.markComplete();
                    return rtn;
                } catch (Throwable e) {
                    LOGGER.error("客户端调用异常 , 打印入参:" +busiMap);
                    executePolicy.takeException(e, wrapper);
                }
            }
            // Reached only when shouldContinue turns false without a successful return, in which
            // case rtn is normally still null.
            return rtn;
        }finally{
            // Runs on success, on exhaustion and on a thrown exception, so every call logs its
            // elapsed time.
            LOGGER.info("本次调用服务"+getServiceCode()+"总耗时:"+(System.currentTimeMillis()-start)+"ms");
        }
    }
    
    
    private String getServiceCode(){
        return this.wrapper.getServiceCode();
    }
    
    
    private String getCenterCode(){
        return this.wrapper.getCenter();
    }
    
    
    /**
     * Same retry loop as above, but the wrapper gets a separate system map instead of the thread
     * and timeout options.
     */
    public Object service(Map busiMap, Map sysMap) throws Exception {
        
        if(XConfig.get(CfgClientControl.class).registryEnabled()){
            ClientRegister.clientRegister();
        }
        
        Object rtn=null;
        long start=System.currentTimeMillis();
        try{
            IExecutePolicy executePolicy = ExecutePolicyFactory.getExecutePolicy(getCenterCode() , getServiceCode() , wrapper.getServiceBean().isDirectConnect() || wrapper.getServiceBean().isDBCache());
            while (executePolicy.shouldContinue()) {
                try {
                    rtn= wrapper.service(busiMap, sysMap);
                    executePolicy.markComplete();
                    return rtn;
                } catch (Throwable e) {
                    LOGGER.error("客户端调用异常 , 打印入参:" +busiMap);
                    executePolicy.takeException(e, wrapper);
                }
            }
            return rtn;
        }finally{
            LOGGER.info("本次调用服务"+getServiceCode()+"总耗时:"+(System.currentTimeMillis()-start)+"ms");
        }
    }
    
    
}
