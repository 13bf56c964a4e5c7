/*
 * Reads a center's load-balancing node through ServiceRouter.getData and maps its JSON text onto
 * CsfSrvBlsRule, so registry errors surface as CsfException.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.policies.bls;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.common.CsfSrvBlsRule;
import com.alibaba.fastjson.JSON;

import org.apache.commons.lang.StringUtils;

/**
 * 中心的负载均衡策略节点：R centers/&lt;center&gt;/policies/bls，内容为 JSON
 */
public class BlsPoliciesCatalog {

    private final String path;

    public BlsPoliciesCatalog(String path) {
        this.path = path;
    }

    /**
     * @return 负载均衡策略，没有配置时为 null
     */
    public CsfSrvBlsRule getLbs(String centerCode) throws CsfException {
        // Both a missing node and a node holding only whitespace give null rather than an empty
        // rule.
        String data = ServiceRouter.getData(path);
        // fastjson fills the rule through its setters, matching the JSON keys blsPolicy and
        // blsDetail.
        return StringUtils.isBlank(data) ? null : JSON.parseObject(data, CsfSrvBlsRule.class);
    }
}
