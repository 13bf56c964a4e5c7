/*
 * Registers this process as a client node in the service router's ZooKeeper tree and keeps it
 * registered across session loss. clientRegister moves the shared STATE from LATENT to STARTED
 * once, attaches a Curator connection listener, and starts a thread that retries register every
 * minute while STATE is STARTED. After a LOST session and a reconnect, the listener deletes the
 * old node and restarts registration.
 */
package com.ai.aif.csf.servicerouter.client.register;

import com.ai.aif.csf.common.monitor.MonitorStarterManager;
import com.ai.aif.csf.common.utils.HostUtils;
import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.common.monitor.CfgMonitor;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.config.RouterRegistryConfig;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;

/**
 * 作为客户端依赖框架时，向中心注册客户端节点
 */
public class ClientRegister {
    private static final transient Log LOGGER = LogFactory.getLog(ClientRegister.class);
    /**
     * Holds the path returned by the last successful createEphemeral; unregister deletes this
     * exact path.
     */
    private static String registeredPath = "";
    
    /**
     * 当前的客户端服务定时监控状态
     */
    private enum State {
        LATENT, // 角色潜在状态，初始化值，在连接状态变为RECONNECTED时，若值为LATENT，不作任务处理
        STARTED, // 表当前客户端注册已经启动了，若变为RECONNECTED等其它状态时，会注册会重新注册
        SUCCESSED// 已经注册成功
    }
    
    /**
     * Shared by clientRegister, the registration thread and the listener; it decides whether the
     * loop keeps retrying and whether a reconnect starts a new thread.
     */
    private static final AtomicReference<State> STATE = new AtomicReference<State>(State.LATENT);
    
    private static final ConnectionStateListener CONN_STATE_LISTENER = new ConnectionStateListener() {
        
        // Set on LOST and cleared by the next CONNECTED or RECONNECTED, so re-registration runs
        // once per lost session.
        private AtomicBoolean sessionExpired = new AtomicBoolean(false);
        
        @Override
        public void stateChanged(CuratorFramework client, ConnectionState newState) {
            
            // The listener is added only after STATE leaves LATENT, so this branch should not be
            // reached.
            if(STATE.get() == State.LATENT) {
                LOGGER.error("进入这个状态，代表代码逻辑出现问题");
                return;
            }
            
            if(LOGGER.isInfoEnabled())
                LOGGER.info("Client:zookeeper进入新的状态：" + newState);
            
            switch(newState) {
                case CONNECTED:// 使用Curator第一次连接成功后进入该状态
                case RECONNECTED: // Curator已经重连到zk了
                    if(sessionExpired.compareAndSet(true, false)) {
                        try {
                            // getAndSet starts a new thread only if the previous one ended with
                            // SUCCESSED; if STATE was still STARTED, the running thread keeps
                            // retrying, so no second thread is started.
                            unregister();
                            // 由注册线程重新注册，失败时每分钟重试
                            if(STATE.getAndSet(State.STARTED) == State.SUCCESSED) startRegister();
                        }
                        catch(Exception e) {
                            LOGGER.error("重新注册失败", e);
                        }
                    }
                    break;
                case LOST:// session已过期
                    sessionExpired.set(true);
                    break;
                default:
                    break;
            }
        }
    };
    
    private ClientRegister() {}
    
    public static void clientRegister() {
        // 已经在监听状态了，直接结束
        if(STATE.get() != State.LATENT) return;
        
        // compareAndSet lets just one concurrent caller add the listener and start the thread; the
        // plain check above only skips the already-started case early.
        if(STATE.compareAndSet(State.LATENT, State.STARTED)) {
            ServiceRouter.getClient().addStateListener(CONN_STATE_LISTENER);
            
            // 启动注册线程
            startRegister();
        }
        
    }
    
    /**
     * 注册线程
     * 
     */
    private static class ClientRegisterThread extends Thread {
        
        public ClientRegisterThread(Runnable r) {
            super(r, "ClientRegisterThread");
        }
    }
    
    private static void startRegister() {
        new ClientRegisterThread(new Runnable() {
            
            public void run() {
                try {
                    boolean isTurnOn = XConfig.get(CfgMonitor.class).isMonitorTurnedOn();
                    // With monitoring off, no node is registered and STATE stays STARTED.
                    if(isTurnOn) {
                        MonitorStarterManager.start();
                        // The loop ends once register sets SUCCESSED; a failed attempt leaves
                        // STARTED, so the thread retries after the one-minute sleep.
                        while (STATE.get() == State.STARTED) {
                            register();
                            // 1分钟更新一次信息
                            try {
                                Thread.sleep(60000);
                            }
                            catch(InterruptedException e) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }
                catch(Throwable e1) {
                    LOGGER.error("启动监听服务器失败", e1);
                }
                
            }
        }).start();
    }
    
    private static void unregister() {
        try {
            // Failures are logged and swallowed so the listener still goes on to restart
            // registration.
            ServiceRouter.getClient().delete(registeredPath);
        }
        catch(Exception e) {
            LOGGER.error("客户端取消注册失败", e);
        }
    }
    
    private static void register() {
        try {
            registeredPath = ServiceRouter.getClient().createEphemeral(originalPath(), true);
            // SUCCESSED is set only after createEphemeral returns, so a thrown error keeps STARTED
            // and leads to a retry.
            STATE.set(State.SUCCESSED);
        }
        catch(Throwable e1) {
            LOGGER.error("客户端注册失败", e1);
        }
    }
    
    /**
     * 客户端原始节点路径
     * @return 获取客户端的原始的节点池路径
     */
    public static String originalPath() {
        String rootPath = ClientRegister.getClientRootPath(RouterEnvConfig.getZkRootPath());
        String channel = StringUtils.replace(RouterRegistryConfig.getCsfCenterCode(), ";", "_");
        String hostIp = HostUtils.getCsfHostIp();
        String port = HostUtils.getCsfHostPort();
        String monitorPort = HostUtils.getMonitorPort();
        
        /** 获取客户端Host信息 */
        StringBuilder node = new StringBuilder();
        node.append(hostIp).append(":").append(port).append("?serverName=")
                .append(ServerNameUtils.getServerName()).append("&").append("monitorPort")
                .append("=").append(monitorPort);
        String seq = "&zzseq=csf";
        StringBuilder sb = new StringBuilder();
        sb.append(rootPath).append("channels/").append(channel).append("/").append(node.toString())
                .append(seq);
        return sb.toString();
    }
    
    /**
     * 客户端根路径固定为busidomain/clients/，传入的根路径不使用
     */
    private static String getClientRootPath(String rootPath) {
        return "busidomain/clients/";
    }
}
