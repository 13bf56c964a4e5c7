/*
 * Keeps a process-wide set of excluded host:port applications, each mapped to a Rule parsed from a
 * host-not-equal expression. getInstance builds the single instance and starts a
 * ClientHeartBeatThread once. excludeApplication and recoverApplication add and remove entries,
 * and route chains every stored rule over the candidate URLs.
 */
package com.ai.aif.csf.client.service.router.rule.dynamic;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.client.service.router.heartbeat.ClientHeartBeatThread;
import com.ai.aif.csf.client.service.router.rule.Rule;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.CollectionUtils;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicRouterRuleManager  {
    
    private static final Logger LOGGER=LoggerFactory.getLogger(DynamicRouterRuleManager.class);
    
    private static volatile DynamicRouterRuleManager INSTANCE=null;
    
    private static final Object LOCKER=new Object();
    
    /**
     * Keyed by Application equality on host and port, so excluding the same address twice replaces
     * its rule rather than adding a second one.
     */
    private ConcurrentHashMap<Application , Rule> dynamicRules; 
    
    private DynamicRouterRuleManager(){
        dynamicRules=new ConcurrentHashMap<Application , Rule>();
    }
    
    
    public static DynamicRouterRuleManager getInstance(){
        if(INSTANCE==null){
            synchronized(LOCKER){
                if(INSTANCE==null){
                    DynamicRouterRuleManager t=new DynamicRouterRuleManager();
                    // init runs before INSTANCE is published, so the heartbeat thread starts only
                    // once and no caller gets the instance before that thread has started.
                    t.init();
                    INSTANCE=t;
                }
            }
        }
        return INSTANCE;
    }
    
    private void init(){
        new ClientHeartBeatThread().start();
    }
    
    public void excludeApplication(Application app){
        String rule=toExcludeExpr(app);
        try{
            // When Rule.from rejects the expression the error is only logged; nothing is stored,
            // and any earlier rule for the same app stays in place.
            dynamicRules.put(app, Rule.from(rule));
        }catch(CsfException e){
            LOGGER.error("动态添加的路由规则无效:"+rule, e);
        }
    }
    
    public void recoverApplication(Application app){
        dynamicRules.remove(app);
    }
    
    
    /**获取被动态排除的应用的列表
     */
    public Set<Application> getExcludedApplications(){
        // Read-only view over the live key set, so later exclusions and recoveries show through
        // it.
        return Collections.unmodifiableSet(dynamicRules.keySet());
    }
    
    private String toExcludeExpr(Application app){
        StringBuilder sb=new StringBuilder();
        sb.append(">").append(Category.ConditionType.HOST.getType())
            .append(Category.OperatorType.NOT_EQUAL.getType())
            .append(app.host+":"+app.port);
        return sb.toString();
    }
    
    
    /**动态路由逻辑
     */
    public List<URL> route(List<URL> dests , ClientServiceInfoBean serviceInfo){
        Collection<Rule> routers=dynamicRules.values();
        if(CollectionUtils.isEmpty(routers)||CollectionUtils.isEmpty(dests)){
            // With no rules or no destinations the caller's own list is handed back unchanged.
            return dests;
        }
        if(LOGGER.isDebugEnabled()){
            LOGGER.debug("当前动态路由规则:"+routers);
        }
        List<URL> toHandle=dests;
        // Each rule filters the output of the previous one, and ConcurrentHashMap gives no fixed
        // order for the values.
        for(Rule current:routers){
            toHandle=current.route(toHandle, serviceInfo);
        }
        return toHandle;
        
    }
    
    
    /**
     * Map key for exclusions; host and port are public and feed hashCode, so they must not be
     * changed while the object is a key.
     */
    public static class Application{
        
        public String host;
        public String port;
        
        public Application(String host,String port){
            this.host=host;
            this.port=port;
        }
        
        public String toString(){
            return this.host+":"+this.port;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((host == null) ? 0 : host.hashCode());
            result = prime * result + ((port == null) ? 0 : port.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Application other = (Application) obj;
            if (host == null) {
                if (other.host != null)
                    return false;
            } else if (!host.equals(other.host))
                return false;
            if (port == null) {
                if (other.port != null)
                    return false;
            } else if (!port.equals(other.port))
                return false;
            return true;
        }
        
        
        
    }



}
