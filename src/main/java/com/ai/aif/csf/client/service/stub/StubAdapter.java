/*
 * Loads the configured stub class once and creates a new, initialised stub of it for each request.
 * getInstance reads the class name from CfgClientExtendtion, defaulting to ClientStub, and checks
 * that the class extends AbstractStub. stub, tenantStub, componentStub and coreStub each create an
 * instance through its no-argument constructor and call the matching init method.
 */
package com.ai.aif.csf.client.service.stub;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.client.extention.CfgClientExtendtion;
import com.ai.aif.csf.configure.factory.XConfig;

public class StubAdapter {
    
    private StubAdapter(){}

    
    /**
     * Volatile for the double-checked locking in getInstance; it is set only after init succeeds.
     */
    private static volatile StubAdapter INSTANCE=null;
    
    private static Object LOCKER=new Object();
    
    private Class<?> stubClass=null;
    
    public static StubAdapter getInstance() throws CsfException{
        if(INSTANCE==null){
            synchronized(LOCKER){
                if(INSTANCE==null){
                    StubAdapter t=new StubAdapter();
                    // If init throws, INSTANCE stays null, so the next getInstance call tries
                    // loading the class again.
                    t.init();
                    INSTANCE=t;
                }
            }
        }
        return INSTANCE;
    }
    
    private void init() throws CsfException{
        
        String configedStub=XConfig.get(CfgClientExtendtion.class).getClientStub();
        // An empty or missing setting falls back to the default ClientStub.
        if(StringUtils.isEmpty(configedStub)){
            configedStub="com.ai.aif.csf.client.service.stub.ClientStub";
        }
        try {
            this.stubClass=ClassTools.loadClass(configedStub);
        } catch (ClassNotFoundException e) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{configedStub},e);
        }
        // This check means the AbstractStub casts in the factory methods below cannot fail.
        if(!AbstractStub.class.isAssignableFrom(this.stubClass)){
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{configedStub,"AbstractStub"});
        }
    }
    
    
    public AbstractStub stub(String serviceCode,String version,boolean isCrossCenter) throws CsfException{
        try {
            // Every call builds a fresh stub, so stubs are not shared. Any failure from the
            // constructor or from init is wrapped as CLASS_INSTANCE_ERROR naming the stub class.
            AbstractStub t=(AbstractStub)this.stubClass.newInstance();
            t.init(serviceCode,version,isCrossCenter);
            return t;
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{this.stubClass.getName()} ,e);
        }
    }
    
    
    public AbstractStub tenantStub(String serviceCode,String version) throws CsfException{
        try {
            AbstractStub t=(AbstractStub)this.stubClass.newInstance();
            // Same pattern as stub, but with the tenant set-up and no cross-center flag.
            t.tenantInit(serviceCode,version);
            return t;
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{this.stubClass.getName()} ,e);
        }
    }
    
    
    public AbstractStub componentStub(String serviceCode,String version) throws CsfException{
        try {
            AbstractStub t=(AbstractStub)this.stubClass.newInstance();
            t.componentInit(serviceCode,version);
            return t;
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{this.stubClass.getName()} ,e);
        }
    }
    
    
    public AbstractStub coreStub(String serviceCode,String version) throws CsfException{
        try {
            AbstractStub t=(AbstractStub)this.stubClass.newInstance();
            t.coreInit(serviceCode,version);
            return t;
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{this.stubClass.getName()} ,e);
        }
    }
    

}
