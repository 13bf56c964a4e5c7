/*
 * Resolves a load-balancing strategy name for a center and builds a new strategy object on every
 * call. When the name server is not in simple mode, the name comes first from the service router's
 * policy for that center. Failing that, it comes from the client control configuration, and
 * otherwise it defaults to random. Known names map to the built-in strategies; any other value is
 * treated as a class name, instantiated reflectively, and replaced by random if that fails.
 */
package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.client.control.CfgClientControl;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.bls.BlsPoliciesCatalog;
import com.ai.aif.csf.servicerouter.common.CsfSrvBlsRule;
import com.ai.aif.csf.servicerouter.common.NameServer;

import java.lang.reflect.Constructor;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 负载均衡工厂
 */
public class LBSFactory {
    /**
     * Volatile for the double-checked creation in getInstance; the factory holds no other state.
     */
    private static volatile LBSFactory INSTANCE = null;
    private static Object LOCKER = new Object();
    private static final transient Log LOGGER = LogFactory.getLog(LBSFactory.class);

    private LBSFactory() {
    }

    public static LBSFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    INSTANCE = new LBSFactory();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 根据中心编码获取负载均衡策略。
     *
     * @param centercode 中心编码。
     * @return 负载均衡策略类的实例。
     * @throws CsfException
     */
    public ILoadBalanceStrategy getLBS( String centercode ) throws CsfException {
        ILoadBalanceStrategy balance = null;

        String loadBalance = "";
        CsfSrvBlsRule lbs=null;
        NameServer nameServer = ModuleManager.get(NameServer.class);
        // In simple mode the router is never consulted, so lbs stays null, and a weightedRound
        // setting later falls back to random.
        if (!nameServer.isSimple()){

            BlsPoliciesCatalog lbsPolicy = ServiceRouter.getCenter(centercode).getPoliciesCatalog().getLbsPolicy();
            lbs = lbsPolicy.getLbs(centercode);
            if (lbs!=null){
                loadBalance = lbs.getBlsPolicy();
            }

        }
        if (StringUtils.isEmpty(loadBalance)) {
            loadBalance = StringUtils.trim(XConfig.get(CfgClientControl.class).hostLBS());
        }
        if (StringUtils.isEmpty(loadBalance)) {
            loadBalance = Category.LBSType.RANDOM.name().toLowerCase();
        }

        LOGGER.debug("Blance policy:" + loadBalance);

        // Names compare case-sensitively, so for example "Random" matches none of them and takes
        // the class-name path, where loading fails and random is used.
        if ("random".equals(loadBalance)){
            balance = new RandomLBS();

        }else if("round".equals(loadBalance)){

            balance = new RoundLBS();

        }else if("hash".equals(loadBalance)) {
            balance = new ConsistentHashLoadBalance();

        }else if("least_connections".equals(loadBalance)) {
            balance = new LeastConnectionsLBS();
        }else if("weightedRound".equals(loadBalance)){
            // Weights come only from the router rule's detail, so without a rule (simple mode, or
            // a name taken from configuration) random is used instead.
            balance = lbs!=null?new WeightedRoundLBS(lbs.getBlsDetail()):new RandomLBS();
        }else {
            try {
                Class c = Class.forName(loadBalance);
                // Needs a public no-argument constructor; a missing class, a missing constructor
                // or a class that is not a strategy all end in the catch and yield random.
                Constructor constructor = c.getConstructor();
                balance = (ILoadBalanceStrategy) constructor.newInstance();

            } catch (Exception e) {
                LOGGER.error("没有找到负载策略：" + loadBalance + ",默认使用：random");
                balance = new RandomLBS();
            }
        }
        return balance;
    }
}
