/*
 * Gives each test class its own in-process ZooKeeper through Curator's TestingServer, plus a
 * started Curator client on it. It publishes the connect string as csf.zk.address so the client
 * under test can find it. It also opens the monitor stream URL and picks free ports.
 */
package com.ai.aif.csf.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;

/**
 * 测试用的注册中心：进程内真实的 ZooKeeper(回环地址、空闲端口)，并设置 csf.zk.address
 */
public class Registry {

    public final TestingServer server;

    public final CuratorFramework zk;

    public Registry() throws Exception {
        server = new TestingServer();
        // This overwrites csf.zk.address, so the most recently created Registry in the JVM is the
        // one the client is pointed at.
        System.setProperty("csf.zk.address", server.getConnectString());
        zk = CuratorFrameworkFactory.newClient(server.getConnectString(), new RetryOneTime(500));
        zk.start();
    }

    public String address() {
        return server.getConnectString();
    }

    /** 在 busidomain/ 下写节点 */
    public void put(String path, String data) throws Exception {
        // Paths are relative to /busidomain. Missing parents are created, and an already existing
        // node makes the create fail.
        zk.create().creatingParentsIfNeeded().forPath("/busidomain/" + path, data.getBytes(StandardCharsets.UTF_8));
    }

    public List<String> children(String path) throws Exception {
        return zk.getChildren().forPath("/" + path);
    }

    /** 打开监控数据流 */
    public static HttpURLConnection openStream(int monitorPort) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + monitorPort
                + "/csf/monitor/application.stream").openConnection();
        conn.setReadTimeout(15000);
        return conn;
    }

    public static int freePort() throws IOException {
        // The socket closes on return, leaving the port unbound for the test to use.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
