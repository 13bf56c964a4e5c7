/*
 * Picks the failure policy for one client call from the configured execute-policy string and
 * returns a new instance, so each call keeps its own retry state. Non-direct calls to a center
 * whose SLA level is above zero are forced to failover. The string is matched by prefix against
 * the four built-in policies. Any other value is treated as a class name that must have a public
 * constructor taking the service code.
 */
package com.ai.aif.csf.client.service.retry;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.client.control.CfgClientControl;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.servicerouter.ServiceRouter;

import java.lang.reflect.Constructor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecutePolicyFactory {
    private static final transient Log LOGGER = LogFactory.getLog(ExecutePolicyFactory.class);

    public static IExecutePolicy getExecutePolicy(String centerCode,String serviceCode,Boolean isDirect) throws CsfException {
        String executePolicy = XConfig.get(CfgClientControl.class).getExecutePolicy();
        if(!isDirect){
            int slaLevel = ServiceRouter.getSlaLevel(centerCode);
            if(slaLevel>0){
                LOGGER.error("配置了sla策略，容错策略默认使用：Failover");
                executePolicy = "Failover";
            }
        }
        IExecutePolicy ret = null;
        // Prefix matching lets a value such as Failover(5) select FailOverPolicy, which reads the
        // count from the configuration itself.
        if(executePolicy.startsWith("Failover")) {
            ret = new FailOverPolicy(serviceCode);
        } else if (executePolicy.startsWith("Failfast")) {
            ret = new FailFastPolicy(serviceCode);
        } else if (executePolicy.startsWith("Failcache")) {
            ret = new FailCachePolicy(serviceCode);
        } else if (executePolicy.startsWith("Failback")) {
            ret = new FailBackPolicy(serviceCode);
        } else {
            try {
                Class c = Class.forName(executePolicy);
                Constructor constructor = c.getConstructor(new Class[]{String.class});
                ret = (IExecutePolicy)constructor.newInstance(serviceCode);
            } catch (Exception e) {
                LOGGER.error("没有找到容错策略："+executePolicy+",默认使用：failFast");
                ret = new FailFastPolicy(serviceCode);
            }
        }
        return ret;
    }
}
