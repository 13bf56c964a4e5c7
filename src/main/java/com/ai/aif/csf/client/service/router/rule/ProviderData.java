/*
 * Holds one provider URL's values for routing conditions so that Rule can test its provider side
 * against them. The host is stored as "host:port", and the server name is read from the URL
 * parameter whose name is that same condition key.
 */
package com.ai.aif.csf.client.service.router.rule;

import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.HashMap;
import java.util.Map;

public class ProviderData implements IConditionDataStore {

    private final Map<String, String> data = new HashMap<>(2);

    public static ProviderData from(URL url) {
        return new ProviderData(url);
    }

    public ProviderData(URL url) {
        data.put(Category.ConditionType.HOST.getType(), url.getHost() + ":" + url.getPort());
        data.put(Category.ConditionType.SERVER_NAME.getType(), url.getParameter(Category.ConditionType.SERVER_NAME.getType()));
    }

    @Override
    public String get(String key) {
        return data.get(StringUtils.trim(key));
    }
}
