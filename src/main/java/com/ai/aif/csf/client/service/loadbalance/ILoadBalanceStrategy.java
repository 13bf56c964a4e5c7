/*
 * Contract for choosing one host URL from a candidate list, given the client wrapper of the
 * current call.
 */
package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;

public interface ILoadBalanceStrategy {
    URL loadBalance( List<URL> hostList, ClientProtocolWrapper clientWrapper);
}
