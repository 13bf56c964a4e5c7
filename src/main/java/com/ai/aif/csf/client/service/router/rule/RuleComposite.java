/*
 * Chains routers in the order they were added, passing each one the list that the one before
 * returned and then returning the last result. With no routers, or with an empty dests, dests is
 * returned and no router is called.
 */
package com.ai.aif.csf.client.service.router.rule;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.common.utils.CollectionUtils;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.List;

public class RuleComposite implements IRouter {

    private final List<IRouter> routers = new ArrayList<IRouter>();

    public void addRouter(IRouter router) {
        routers.add(router);
    }

    @Override
    public List<URL> route(List<URL> dests,ClientServiceInfoBean serviceInfo) {
        if(CollectionUtils.isEmpty(routers) || CollectionUtils.isEmpty(dests)){
            return dests;
        }
        List<URL> toHandle = dests;
        for(IRouter router:routers){
            toHandle = router.route(toHandle,serviceInfo);
        }
        return toHandle;
    }
}
