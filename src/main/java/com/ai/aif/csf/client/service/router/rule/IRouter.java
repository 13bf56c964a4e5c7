/*
 * Narrows a list of provider URLs for the call that the service info describes.
 */
package com.ai.aif.csf.client.service.router.rule;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;

public interface IRouter {
    List<URL> route(List<URL> dests,ClientServiceInfoBean serviceInfo);
}
