/*
 * Runs as a daemon thread that, every 30 seconds, sends a heartbeat to each application the
 * dynamic router has excluded and recovers those that answer as healthy. A reply counts only when
 * its resultCode is "0". Then a response of "true" keeps the application excluded, and any other
 * response recovers it. A failure for one application is logged and the remaining applications are
 * still checked.
 */
package com.ai.aif.csf.client.service.router.heartbeat;

import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager.Application;
import com.ai.aif.csf.common.utils.CollectionUtils;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientHeartBeatThread extends Thread{
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientHeartBeatThread.class);
    /**
     * Volatile so that a close call from another thread is seen by the loop. The loop ends only
     * after its current sleep and check have finished.
     */
    private volatile boolean closed = false;
    private final long interval = 30*1000l;

    public ClientHeartBeatThread(){
        super("ClientHeartBeatThread");
        this.setDaemon(true);
    }
    public void close(){
        this.closed = true;
    }

    @Override
    public void run(){
        while(!closed){
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                LOGGER.error("线程中断异常",e);
            }
            check();
        }
    }

    private void check(){
        Set<Application> apps = DynamicRouterRuleManager.getInstance().getExcludedApplications();
        if(CollectionUtils.isEmpty(apps)){
            return;
        }
        for(Application app:apps){
            try {
                Map rtn = HeartBeatSender.heartBeat(app);
                Object resultCode = rtn.get("resultCode");
                if(StringUtils.equalsIgnoreCase(resultCode.toString(),"0")){
                    if(StringUtils.equalsIgnoreCase("true",(String) rtn.get("response"))){
                        debugLog("应用"+app+"心跳检测失败，继续熔断");
                    }else{
                        debugLog("应用"+app+"心跳检测成功，将恢复");
                        recoverApplication(app);
                    }
                }
            } catch (Throwable t) {
                LOGGER.error("发往应用"+app+"的心跳发生异常",t);
            }

        }
    }

    private void debugLog(String s){
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug(s);
        }
    }

    private void recoverApplication(Application app){
        DynamicRouterRuleManager.getInstance().recoverApplication(app);
    }

}
