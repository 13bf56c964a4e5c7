/*
 * Inner Hystrix command that makes the actual remote request through the protocol invoker and
 * converts the raw result map with ResponseHandler. Before converting, it checks for a
 * thread-pool-full or shut-down result code. If found, it removes the chosen host and port from
 * dynamic routing so later calls pick another instance. CommandStarter builds it with the builder,
 * and ApplicationCommand runs it, so its per-service breaker counts every call the outer command
 * runs.
 */
package com.ai.aif.csf.client.service.command;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager;
import com.ai.aif.csf.client.service.stub.ResponseHandler;
import com.ai.aif.csf.common.utils.Args;
import com.netflix.hystrix.HystrixCommand;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceCommand extends HystrixCommand<ResponseHandler.ResponseHolder> {

    private static transient Log LOGGER = LogFactory.getLog(ServiceCommand.class);

    private final IProtocolClientInvoker invoker;
    private final RequestControlBean controlInfo;
    private final Map sysParams;
    private final Map busiParams;

    /**
     * There are no null checks here: the builder checks setter, invoker and control info, while
     * both parameter maps may be null.
     */
    protected ServiceCommand(Setter setter, IProtocolClientInvoker invoker, RequestControlBean controlInfo, Map sysParams, Map busiParams) {
        super(setter);

        this.invoker = invoker;
        this.controlInfo = controlInfo;
        this.sysParams = sysParams;
        this.busiParams = busiParams;
    }

    @Override
    protected ResponseHandler.ResponseHolder run() throws Exception {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("执行" + commandKey.name() + "的线程是" + Thread.currentThread().getName());
        }
        // The raw map is checked before conversion, so the exclusion happens even when
        // ResponseHandler.handle later throws for that error code.
        Map rpcRtn = invoker.startRequest(controlInfo, sysParams, busiParams);
        /*
         * 服务端线程池已满或已关闭时，将该应用从路由中排除
         */
        if (CircuitBreakerUtils.isCircuitBreakerResp(rpcRtn)) {
            // The host is excluded, but the response still goes through ResponseHandler; whether
            // the call counts as a breaker failure depends on whether handle throws.
            LOGGER.error("key:" + getCommandKey().name() + ",group:" + getCommandGroup().name() + "已经熔断");
            String host = controlInfo.getChosenHost().getIp();
            int port = controlInfo.getChosenHost().getPort();
            DynamicRouterRuleManager.getInstance().excludeApplication(new DynamicRouterRuleManager.Application(host, String.valueOf(port)));
        }
        return ResponseHandler.handle(controlInfo.getServiceCode(), rpcRtn);
    }

    public static class ServiceCommandBuilder {
        private Setter setter;
        private IProtocolClientInvoker invoker;
        private RequestControlBean controlInfo;
        private Map sysParams;
        private Map busiParams;

        public ServiceCommandBuilder withSetter(Setter setter) {
            Args.notNull(setter, "ServiceCommandBuilder setter");

            this.setter = setter;
            return this;
        }

        public ServiceCommandBuilder withInvoker(IProtocolClientInvoker invoker) {
            Args.notNull(invoker, "ServiceCommandBuilder invoker");

            this.invoker = invoker;
            return this;
        }

        public ServiceCommandBuilder withControlInfo(RequestControlBean controlInfo) {
            Args.notNull(controlInfo, "ServiceCommandBuilder controlInfo");

            this.controlInfo = controlInfo;
            return this;
        }

        /**
         * Unlike the other setters these accept null, which reaches invoker.startRequest
         * unchanged.
         */
        public ServiceCommandBuilder withSysParams(Map sysParams) {
            this.sysParams = sysParams;
            return this;
        }

        public ServiceCommandBuilder withBusiParams(Map busiParams) {
            this.busiParams = busiParams;
            return this;
        }

        /**
         * Nothing checks that the required fields were set; skipping withSetter passes null to
         * HystrixCommand.
         */
        public ServiceCommand build() {

            return new ServiceCommand(setter, invoker, controlInfo, sysParams, busiParams);
        }
    }
}
