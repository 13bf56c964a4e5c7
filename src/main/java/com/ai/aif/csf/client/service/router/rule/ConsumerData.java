/*
 * Collects the calling side's values for routing conditions into a map keyed by condition type
 * name. The service and center codes come from the service info when it is given, and this host's
 * IP and port and the server name are always added. Rule reads these values through get when it
 * tests a rule's consumer side.
 */
package com.ai.aif.csf.client.service.router.rule;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.utils.HostUtils;
import com.ai.aif.csf.common.utils.ServerNameUtils;
import com.ai.aif.csf.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ConsumerData implements IConditionDataStore{

    private final Map<String,String> data = new HashMap<>(4);
    
    public static ConsumerData from(ClientServiceInfoBean serviceInfo){
        return new ConsumerData(serviceInfo);
    }
    
    private ConsumerData(ClientServiceInfoBean serviceInfo){
        if(serviceInfo != null){
            data.put(Category.ConditionType.SERVICE_CODE.getType(),serviceInfo.getServiceCode());
            data.put(Category.ConditionType.CENTER_CODE.getType(),serviceInfo.getCenterCode());
        }
        data.put(Category.ConditionType.HOST.getType(),HostUtils.getCsfHostIp()+":"+HostUtils.getCsfHostPort());
        data.put(Category.ConditionType.SERVER_NAME.getType(), ServerNameUtils.getServerName());
    }
    
    @Override
    public String get(String key) {
        // Trims the key so that a padded type name still finds its entry.
        return data.get(StringUtils.trim(key));
    }
}
