/*
 * Weighted round-robin: each host owns a run of consecutive counter values as long as its weight,
 * and a shared counter taken modulo the total weight picks the run. Weights come from a JSON array
 * given at construction, keyed by the ip field. Hosts not listed there use the URL's hostWeight
 * parameter, which defaults to 1.
 */
package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.zookeeper.client.URL;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 加权轮询
 **/
public class WeightedRoundLBS implements ILoadBalanceStrategy {
    private static final Log LOG = LogFactory.getLog(WeightedRoundLBS.class);
    /**
     * Static, so the rotation position is shared by every instance in the process.
     */
    private static AtomicInteger currentIndex = new AtomicInteger(0);
    private Map<String,Integer> weightMap = new HashMap<>();

    public WeightedRoundLBS(String detail) {
        if (StringUtils.isEmpty(detail)){
            return;
        }
        LOG.debug(detail);
        JSONArray objArray;
        try {
            objArray = JSON.parseArray(detail);
            for (int i=0;i<objArray.size();i++){
                JSONObject obj = objArray.getJSONObject(i);
                String serverName = obj.getString("ip");
                int weighting = obj.getIntValue("weightedRound");
                // Entries read before a parse error stay in the map, because the catch below only
                // logs the error.
                weightMap.put(serverName,weighting);
            }
        } catch (Exception e) {
            LOG.error("加权轮询的权重配置无效:" + detail, e);
        }
    }

    @Override
    public URL loadBalance(List<URL> hostList, ClientProtocolWrapper clientWrapper) {
        URL server = null;
        // 总权重
        int total = 0;
        for (URL url:hostList){

            total+=getWeight(url);
        }

        // 屏蔽符号位，计数器溢出后下标仍为非负
        int index =(currentIndex.getAndIncrement() & Integer.MAX_VALUE) % total;
        int listIndex = -1;
        int len = hostList.size();
        // 找到下标所在的权重区间
        for (int i=0;i<len;i++){

            listIndex+=getWeight(hostList.get(i));
            // listIndex starts at -1 so that it lands on the last counter value of each run. With
            // weights 2 and 1 the total is 3: counter values 0 and 1 pick the first host, and 2
            // picks the second.
            if (listIndex>=index){
                server = hostList.get(i);
                break;
            }
        }
        return server;
    }

    /**
     * 获取权重
     */
    public Integer getWeight(URL url){
        // Looked up against the JSON ip values, so the URL's serverName parameter must carry the
        // same text for a configured weight to apply.
        String serverName=url.getParameter("serverName");
        Integer weight=weightMap.get(serverName);
        if (weight==null){
            weight=url.getParameter("hostWeight",1);
        }
        return weight;

    }
}
