/*
 * Starts a Curator client and a loopback JDK HttpServer in its constructor, and stop shuts both
 * down. addService keeps the implementation per service code and writes the service URL node,
 * while register adds an ephemeral host node for this server. Each request is parsed by fastjson,
 * answered by answer, and written back as UTF-8 JSON with status 200.
 */
package com.ai.aif.csf.stubs;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.protocol.local.client.invoker.LocalClientInvoker;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.zookeeper.CreateMode;

/**
 * 替身(stand-in)：CSF 的服务提供方。真正的提供方是另一个程序，这里用 JDK HttpServer 在回环地址上
 * 讲客户端 HTTP 调用器的协议：每个请求交给 LocalClientInvoker 执行(服务就是普通的类)，
 * 业务异常以 businessException {className, message} 返回，收到的系统参数作为 returnedUserInfo 返回，
 * 心跳服务 csf_inner_service 回答 "false"(不忙)。服务与本机地址按注册中心的目录结构写入 ZooKeeper。
 */
public class StubProvider {

    private final HttpServer server;

    private final CuratorFramework zk;

    private final Map<String, DevelopServiceInfoBean> services = new ConcurrentHashMap<String, DevelopServiceInfoBean>();

    public StubProvider(String zkAddress, int port) throws IOException {
        zk = CuratorFrameworkFactory.newClient(zkAddress, new RetryOneTime(1000));
        zk.start();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * 提供服务：R services/&lt;服务编码&gt;/&lt;版本&gt; 的数据为服务 URL
     */
    public StubProvider addService(String serviceCode, String version, String serviceUrl, Class<?> impl, String method)
            throws Exception {
        services.put(serviceCode, new DevelopServiceInfoBean(impl.getName(), method));
        String path = "/" + RouterEnvConfig.getZkRootPath() + "services/" + serviceCode + "/" + version;
        if (zk.checkExists().forPath(path) == null) {
            zk.create().creatingParentsIfNeeded().forPath(path);
        }
        zk.setData().forPath(path, serviceUrl.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /**
     * 注册本机地址：R &lt;owner&gt;/&lt;center&gt;/hosts/127.0.0.1:&lt;port&gt;?protocol=http&amp;&lt;params&gt;
     */
    public StubProvider register(String owner, String center, String params) throws Exception {
        String address = server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "?protocol=http&" + params;
        zk.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL)
                .forPath("/" + RouterEnvConfig.getZkRootPath() + owner + "/" + center + "/hosts/" + address);
        return this;
    }

    public void stop() {
        server.stop(0);
        zk.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSON.parseObject(exchange.getRequestBody(), JSONObject.class);
        byte[] body = JSON.toJSONString(answer(request)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map answer(JSONObject request) {
        String serviceCode = request.getString("serviceCode");
        JSONObject rtn = new JSONObject();
        if ("csf_inner_service".equals(serviceCode)) {
            rtn.put("resultCode", "0");
            rtn.put("response", "false");
            return rtn;
        }
        JSONObject sys = request.getJSONObject("sysParams");
        JSONObject busi = request.getJSONObject("busiParams");
        if (busi != null && busi.get("var_request") instanceof JSONArray) {
            busi.put("var_request", busi.getJSONArray("var_request").toArray());
        }
        DevelopServiceInfoBean dev = services.get(serviceCode);
        try {
            if (dev == null) {
                throw new CsfException(CsfError.CLIENT_SERVICE_BASEINFO_EMPTY, serviceCode);
            }
            JSONObject local = new JSONObject();
            local.put("developInfo", dev);
            rtn.putAll(new LocalClientInvoker().startRequest(new RequestControlBean(
                    new ClientServiceInfoBean(serviceCode, request.getString("version")), false, null), local, busi));
        } catch (CsfException e) {
            rtn.put("resultCode", e.getExceptionCode());
            rtn.put("resultMsg", e.getMessage());
        } catch (Exception e) {
            rtn.put("resultCode", CsfError.UNKNOWN_EXCEPTION.code());
            rtn.put("resultMsg", String.valueOf(e));
        }
        Object ex = rtn.get("businessException");
        if (ex instanceof Throwable) {
            JSONObject wire = new JSONObject();
            wire.put("className", ex.getClass().getName());
            wire.put("message", ((Throwable) ex).getMessage());
            rtn.put("businessException", wire);
        }
        rtn.put("returnedUserInfo", sys);
        return rtn;
    }
}
