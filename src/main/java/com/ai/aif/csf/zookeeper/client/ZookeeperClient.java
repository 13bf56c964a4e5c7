/*
 * Thin Curator wrapper for the registry. The constructor creates and starts the client with
 * exponential-backoff retries. Callers pass paths without a leading slash; every method prepends
 * one, and createEphemeral strips it again from the result. Read methods map a missing node to
 * null or an empty list, while other ZooKeeper errors propagate to the caller.
 */
package com.ai.aif.csf.zookeeper.client;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;

/**
 * 注册中心客户端(基于 Curator)，路径均为相对路径，前面补 /
 */
public class ZookeeperClient {

    private final CuratorFramework client;

    public ZookeeperClient(String address) {
        // Retries start after about 1000 ms and are attempted at most 3 times.
        client = CuratorFrameworkFactory.newClient(address, new ExponentialBackoffRetry(1000, 3));
        client.start();
    }

    public void addStateListener(ConnectionStateListener listener) {
        client.getConnectionStateListenable().addListener(listener);
    }

    public void delete(String path) throws Exception {
        // ZooKeeper refuses to delete a missing node or one that still has children, and the
        // exception propagates.
        client.delete().forPath("/" + path);
    }

    /**
     * 创建临时节点(父节点不存在时一并创建)
     *
     * @return 创建出的节点的相对路径
     */
    public String createEphemeral(String path, boolean sequential) throws Exception {
        // Ephemeral nodes disappear when this client's session ends; sequential mode appends a
        // counter to the name.
        String created = client.create().creatingParentsIfNeeded()
                .withMode(sequential ? CreateMode.EPHEMERAL_SEQUENTIAL : CreateMode.EPHEMERAL).forPath("/" + path);
        // Strips the leading slash, e.g. /a/n0000000001 becomes a/n0000000001.
        return created.substring(1);
    }

    /**
     * @return 节点数据，节点不存在时为 null
     */
    public String getData(String path) throws Exception {
        try {
            // The stored bytes are decoded as UTF-8.
            return new String(client.getData().forPath("/" + path), StandardCharsets.UTF_8);
        } catch (KeeperException.NoNodeException e) {
            return null;
        }
    }

    /**
     * @return 子节点名，节点不存在时为空列表
     */
    public List<String> getChildren(String path) throws Exception {
        try {
            // Returns child names only, not full paths.
            return client.getChildren().forPath("/" + path);
        } catch (KeeperException.NoNodeException e) {
            return Collections.emptyList();
        }
    }
}
