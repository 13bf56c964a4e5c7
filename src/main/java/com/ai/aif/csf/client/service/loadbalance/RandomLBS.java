/*
 * Picks a host uniformly at random from the list; an empty list makes Random.nextInt throw
 * IllegalArgumentException.
 */
package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;
import java.util.Random;

public class RandomLBS implements ILoadBalanceStrategy {
    private Random random = new Random();

    @Override
    public URL loadBalance( List<URL> hostList, ClientProtocolWrapper clientWrapper) {
        return hostList.get(random.nextInt(hostList.size()));
    }

}
