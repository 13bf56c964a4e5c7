/*
 * Picks a host by consistent hashing. Each call builds a ring of 160 points per host from the MD5
 * of host:port#i. It hashes the call's business parameters with sorted keys and takes the first
 * ring point at or above that hash, wrapping to the lowest point.
 */
package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.zookeeper.client.URL;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 一致性哈希负载均衡：每个主机在环上有若干虚拟节点，以调用的业务参数为键，
 * 主机列表不变时相同的参数总是落在同一主机上
 */
public class ConsistentHashLoadBalance implements ILoadBalanceStrategy {

    private static final int VIRTUAL_NODES = 160;

    @Override
    public URL loadBalance(List<URL> hostList, ClientProtocolWrapper clientWrapper) {
        // Rebuilt on every call from the given list, so host changes apply immediately.
        TreeMap<Long, URL> ring = new TreeMap<Long, URL>();
        for (URL host : hostList) {
            for (int i = 0; i < VIRTUAL_NODES; i++) {
                ring.put(hash(host.getHost() + ":" + host.getPort() + "#" + i), host);
            }
        }
        Map busiParam = clientWrapper == null ? null : clientWrapper.getBusiParam();
        // MapSortField gives equal maps the same key whatever their insertion order; a missing
        // wrapper or null map hashes the empty string, so such calls share one host.
        String key = busiParam == null ? "" : JSON.toJSONString(busiParam, SerializerFeature.MapSortField);
        SortedMap<Long, URL> tail = ring.tailMap(hash(key));
        return tail.isEmpty() ? ring.firstEntry().getValue() : tail.get(tail.firstKey());
    }

    private static long hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // Reads digest bytes 0 to 3 little-endian as an unsigned 32-bit value, e.g. bytes 01
            // 02 03 04 give 0x04030201.
            return ((long) (digest[3] & 0xFF) << 24) | ((long) (digest[2] & 0xFF) << 16)
                    | ((long) (digest[1] & 0xFF) << 8) | (digest[0] & 0xFF);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
