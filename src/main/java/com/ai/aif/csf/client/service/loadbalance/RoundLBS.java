/*
 * Hands out hosts in turn by taking a counter modulo the list size; with three hosts, a counter
 * value of 7 picks index 1.
 */
package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轮转负载均衡策略。
 *
 */
public class RoundLBS implements ILoadBalanceStrategy {
    /**
     * Static, so every instance, including the new one LBSFactory creates on each call, shares one
     * rotation; an empty list divides by zero.
     */
    private static AtomicInteger currentIndex = new AtomicInteger(0);

    @Override
    public URL loadBalance(List<URL> hostList, ClientProtocolWrapper clientWrapper) {
        // 屏蔽符号位，计数器溢出后下标仍为非负
        return hostList.get((currentIndex.getAndIncrement() & Integer.MAX_VALUE) % hostList.size());
    }
}
