/*
 * Sends one heartbeat request to an application's host and port over a protocol fixed once per
 * process. It uses a shared descriptor for csf_inner_service version 1.0 with a five-second
 * frontend timeout. HeartBeatProtocolDecider keeps the first protocol it is given other than
 * unknown or local and ignores later ones. Until such a protocol is set, heartBeat throws an
 * invalid-protocol CsfException.
 */
package com.ai.aif.csf.client.service.router.heartbeat;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.protocol.invoker.factory.ProtocolInvokerFactory;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager.Application;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 心跳工具类
 */
public class HeartBeatSender {
    private static final Logger LOGGER = LoggerFactory.getLogger(HeartBeatSender.class);

    private HeartBeatSender(){

    }

    public static Map heartBeat(Application app) throws Exception {
        Category.ProtocolType protocol = HeartBeatProtocolDecider.getHeartBeatProtocol();
        if(protocol==Category.ProtocolType.UNKNOWN){
            LOGGER.error("心跳协议未知");
            throw new CsfException(CsfError.INVALID_PROTOCOL_TYPE, new Object[] {protocol});
        }
        IProtocolClientInvoker invoker = ProtocolInvokerFactory.getInvoker(protocol);
        // The request targets a URL built as host:port and carries empty parameter and header
        // maps. ClientHeartBeatThread reads resultCode and response from the returned map.
        return invoker.startRequest(new RequestControlBean(HeartBeatServiceBeanHolder.holder, false, URL.valueOf(app.host+":"+app.port)
                ), new HashMap<String, Object>(), new HashMap<String, String>());
    }

    /**
     * The nested holder class builds the descriptor on first use, through JVM class
     * initialisation, which runs once and is thread-safe.
     */
    private static class HeartBeatServiceBeanHolder{
        private static ClientServiceInfoBean holder = null;
        static
        {
            holder = new ClientServiceInfoBean("csf_inner_service", "1.0");
            holder.setFrontendTimeout(5*1000l);
        }
    }

    public static class HeartBeatProtocolDecider{
        private static volatile boolean setted = false;
        private static final Object LOCKER = new Object();
        private static volatile Category.ProtocolType protocol = Category.ProtocolType.UNKNOWN;
        private HeartBeatProtocolDecider(){

        }
        public static void setHeartBeatProtocol(Category.ProtocolType in){
            if(in==Category.ProtocolType.UNKNOWN||in==Category.ProtocolType.LOCAL){
                return;
            }
            // With double-checked locking, later calls skip the lock through the volatile flag.
            // The second check inside the lock stops two racing callers from both writing, so the
            // first caller to get the lock wins.
            if(!setted){
                synchronized (LOCKER){
                    if(!setted){
                        protocol = in;
                        setted = true;
                    }
                }
            }
        }
        public static Category.ProtocolType getHeartBeatProtocol(){
            return protocol;
        }
    }
}
