/*
 * Starts an embedded Jetty server, at most once per process, on the configured monitor port,
 * serving ApplicationCmdMonitorServlet at /csf/monitor/application.stream. The static server field
 * doubles as the started flag. It is assigned only after Jetty has started, so a failed start
 * leaves it null and a later start() tries again.
 */
package com.ai.aif.csf.common.monitor;

import com.ai.aif.csf.client.monitor.ApplicationCmdMonitorServlet;
import com.ai.aif.csf.common.utils.HostUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 启动内嵌 Jetty，输出客户端的熔断监控数据流
 */
public class MonitorStarterManager {

    private static final transient Log LOGGER = LogFactory.getLog(MonitorStarterManager.class);

    private static Server server = null;

    private MonitorStarterManager() {
    }

    /**
     * Synchronized so that two concurrent callers cannot both see server as null and try to bind
     * the same port.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Server s = new Server(Integer.parseInt(HostUtils.getMonitorPort()));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(ApplicationCmdMonitorServlet.class, "/csf/monitor/application.stream");
        s.setHandler(context);
        try {
            s.start();
        } catch (Exception e) {
            // 启动失败(如端口被占用)时停掉已启动的部分，下次调用重新启动
            s.stop();
            throw e;
        }
        server = s;
        LOGGER.info("监控服务已启动，端口:" + HostUtils.getMonitorPort());
    }
}
