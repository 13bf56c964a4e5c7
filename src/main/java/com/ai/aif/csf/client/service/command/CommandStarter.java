/*
 * Runs one remote call through two nested Hystrix commands: an inner ServiceCommand keyed by host,
 * port and service code, and an outer ApplicationCommand keyed by host and port only, both grouped
 * by the service's center. The outer command carries the execution timeout and optional thread
 * isolation, while the inner one only counts errors for a per-service breaker. execute() builds
 * both, queues the outer one and waits on its future with a longer timeout. It turns failures into
 * CsfExceptions naming the breaker that opened, and an application-level trip also removes the
 * host from dynamic routing. Any captured failure goes to ExceptionUtils.rethrowOriginalException
 * before the response is returned.
 */
package com.ai.aif.csf.client.service.command;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager;
import com.ai.aif.csf.client.service.stub.ResponseHandler;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionUtils;
import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.exception.HystrixRuntimeException;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * csf.client.service.command包下的启动器 执行两个HystrixCommand请求
 */
public class CommandStarter {
    
    private static transient Log LOGGER = LogFactory.getLog(CommandStarter.class);

    // application粒度的执行超时在客户端超时基础上增加的毫秒数
    private static final int EXECUTION_GREATER_SOCKET_TIME_OUT = 2000;

    // future等待超时在客户端超时基础上增加的毫秒数
    private static final int FUTURE_GREATER_SOCKET_TIME_OUT = 3000;

    private CommandStarter() {

    }

    /**
     * Inner properties turn off the timeout and fallback and use an unbounded semaphore, so the
     * command runs on whatever thread calls it and is never rejected for concurrency. Its only
     * role is to count outcomes per host-port-service and trip at the per-service error
     * percentage.
     */
    private static HystrixCommandProperties.Setter generalServiceCommandProps(ServiceCbConfig cbConfig) {
        HystrixCommandProperties.Setter setter = HystrixCommandProperties.Setter()
                .withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.SEMAPHORE)
                .withExecutionIsolationSemaphoreMaxConcurrentRequests(Integer.MAX_VALUE)
                .withExecutionTimeoutEnabled(false)
                .withFallbackEnabled(false).withRequestCacheEnabled(false)
                .withRequestLogEnabled(false)
                .withCircuitBreakerEnabled(true)
                .withCircuitBreakerErrorThresholdPercentage(cbConfig.getCbServiceErrorThreshold())
                .withCircuitBreakerRequestVolumeThreshold(cbConfig.getCbRequestVolumeThreshold())
                .withMetricsRollingStatisticalWindowInMilliseconds(cbConfig.getTimeWindow())
                // 不需要查看rollingPercentile的数据
                .withMetricsRollingPercentileEnabled(false);

        return setter;
    }

    /**
     * Outer properties use the host error percentage instead of the service one, with the same
     * request volume and window, so the two breakers can open independently for the same traffic;
     * the timeout is added by the caller because it depends on the request.
     */
    private static HystrixCommandProperties.Setter generalApplicationCommandProps(ServiceCbConfig cbConfig) {
        HystrixCommandProperties.Setter setter = HystrixCommandProperties.Setter().withExecutionTimeoutEnabled(true).withFallbackEnabled(false)
                .withRequestCacheEnabled(false).withRequestLogEnabled(false).withCircuitBreakerEnabled(true)
                .withCircuitBreakerErrorThresholdPercentage(cbConfig.getCbHostErrorThreshold())
                .withCircuitBreakerRequestVolumeThreshold(cbConfig.getCbRequestVolumeThreshold())
                .withMetricsRollingStatisticalWindowInMilliseconds(cbConfig.getTimeWindow())
                // 不需要查看rollingPercentile的数据
                .withMetricsRollingPercentileEnabled(false);

        // Either way the inner command runs on whatever thread runs this one, because its own
        // isolation is a semaphore.
        if (CircuitBreakerUtils.cbThreadIsolationEnable()) {
            setter.withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD);
        } else {
            setter.withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.SEMAPHORE)
                    .withExecutionIsolationSemaphoreMaxConcurrentRequests(Integer.MAX_VALUE);
        }

        return setter;
    }

    public static ResponseHandler.ResponseHolder execute(IProtocolClientInvoker invoker, RequestControlBean controlInfo,
            Map sysParams, Map busiParams, ServiceCbConfig cbConfig) throws Exception {
        // Host and port come from the already chosen host, so a host must be picked before this
        // call; a null chosen host or service bean fails here.
        String serviceCode = controlInfo.getServiceCode();
        String center = controlInfo.getServiceBean().getCenterCode();
        String host = controlInfo.getChosenHost().getIp();
        int port = controlInfo.getChosenHost().getPort();
        //
        // 服务级别的command: group={center}, key={host}-{port}-{serviceCode}
        //
        HystrixCommandProperties.Setter serviceCmdPropsSetter = generalServiceCommandProps(cbConfig);
        // A host "h", port 8080 and service "S" give key "h-8080-S", so each service on each
        // instance has its own breaker. Hystrix caches properties per command key by default, so a
        // different cbConfig for a key already in use may not take effect.
        HystrixCommand.Setter serviceCmdSetter = HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(center))
                .andCommandKey(HystrixCommandKey.Factory.asKey(host + "-" + port + "-" + serviceCode)).andCommandPropertiesDefaults(serviceCmdPropsSetter);

        ServiceCommand serviceCmd = new ServiceCommand.ServiceCommandBuilder().withSetter(serviceCmdSetter).withInvoker(invoker)
                .withControlInfo(controlInfo).withSysParams(sysParams).withBusiParams(busiParams).build();

        HystrixCommandProperties.Setter appCmdPropsSetter = generalApplicationCommandProps(cbConfig);
        // A client timeout of 5000 ms gives a Hystrix timeout of 7000 ms and a future wait of 8000
        // ms, so the client timeout should fire first, then Hystrix's, and the future wait last.
        appCmdPropsSetter.withExecutionTimeoutInMilliseconds(controlInfo.getClientTimeout() + EXECUTION_GREATER_SOCKET_TIME_OUT);

        // Key "h-8080" holds only host and port, so all services called on one instance share this
        // breaker and its error statistics.
        HystrixCommand.Setter appCmdSetter = HystrixCommand.Setter.withGroupKey(HystrixCommandGroupKey.Factory.asKey(center))
                .andCommandKey(HystrixCommandKey.Factory.asKey(host + "-" + port))
                .andCommandPropertiesDefaults(appCmdPropsSetter);
        ApplicationCommand appCmd = new ApplicationCommand.ApplicationCommandBuilder().withSetter(appCmdSetter)
                .withServiceCommand(serviceCmd).build();

        Future<ResponseHandler.ResponseHolder> fRtn = null;
        Throwable t = null;
        long futureTimeout = controlInfo.getClientTimeout() + FUTURE_GREATER_SOCKET_TIME_OUT;
        String commonLog = commonLogContent(serviceCode, center, host, port, futureTimeout);
        ResponseHandler.ResponseHolder rtn = null;
        try {
            // queue() starts the outer command asynchronously. A command that fails at once may
            // throw straight from queue(), while later failures come from get() wrapped in
            // ExecutionException; the catch blocks below handle both paths.
            fRtn = appCmd.queue();
            rtn = fRtn.get(futureTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            t = e;
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // Hystrix wraps the real failure in HystrixRuntimeExceptions, and unwrapping yields
            // the network or service exception that isCircuitBreakerException and the rethrow
            // need.
            t = getRootCause(e.getCause());
            Throwable in = t;
            // Breaker state is read after the failure; an open inner breaker becomes
            // SERVICE_CIRCUIT_OPEN, keeping the unwrapped cause.
            if (serviceCmd.isCircuitBreakerOpen()) {
                LOGGER.error(commonLog + "key:" + serviceCmd.getCommandKey().name() + ",group:"
                        + serviceCmd.getCommandGroup().name() + "发生熔断");
                t = new CsfException(CsfError.SERVICE_CIRCUIT_OPEN, new Object[] { serviceCmd.getCommandKey().name() }, in);
            }

            // This check runs second and overrides the service result, so with both breakers open
            // the caller gets APPLICATION_CIRCUIT_OPEN. A connect, unknown-host or SSL failure
            // qualifies even while the breaker is still closed, and the host is dropped from
            // dynamic routing.
            if (appCmd.isCircuitBreakerOpen() || CircuitBreakerUtils.isCircuitBreakerException(t)) {
                LOGGER.error(commonLog + "key:" + appCmd.getCommandKey().name() + ",group:" + appCmd.getCommandGroup().name() + "发生熔断");
                DynamicRouterRuleManager.getInstance().excludeApplication(new DynamicRouterRuleManager.Application(host, String.valueOf(port)));
                t = new CsfException(CsfError.APPLICATION_CIRCUIT_OPEN, new Object[] { appCmd.getCommandKey().name() }, in);
            }

        } catch (TimeoutException e) { // NOSONAR
            // Only the future wait ran out. cancel(true) asks for the running command to be
            // interrupted, and the plain TimeoutException goes on without any breaker check.
            if (fRtn != null) {
                fRtn.cancel(true);
            }
            t = e;
        } catch (Throwable e) { // NOSONAR
            t = e;
            if (serviceCmd.isCircuitBreakerOpen()) {
                LOGGER.error(commonLog + "key:" + serviceCmd.getCommandKey().name() + ",group:" + serviceCmd.getCommandGroup().name()
                        + "已经熔断");
                t = new CsfException(CsfError.SERVICE_CIRCUIT_OPEN, new Object[] { serviceCmd.getCommandKey().name() }, e);
            }

            if (appCmd.isCircuitBreakerOpen() || CircuitBreakerUtils.isCircuitBreakerException(e)) {
                LOGGER.error(commonLog + "key:" + appCmd.getCommandKey().name() + ",group:" + appCmd.getCommandGroup().name() + "已经熔断");
                t = new CsfException(CsfError.APPLICATION_CIRCUIT_OPEN, new Object[] { appCmd.getCommandKey().name() }, e);
            }
        }

        // On every failure path rtn is still null at this point.
        if (t != null) {
            ExceptionUtils.rethrowOriginalException(t, serviceCode, CsfException.Side.CLIENT);
        }

        return rtn;
    }

    /**
     * Walks the cause chain while the current throwable is a HystrixRuntimeException and returns
     * the first cause of another type. If the chain ends in a HystrixRuntimeException with no
     * cause, that last wrapper is returned, and a null input returns null.
     */
    private static Throwable getRootCause(Throwable e) {
        Throwable t = e;

        Throwable last = e;
        while (t != null && t instanceof HystrixRuntimeException) {
            last = t;

            t = t.getCause();
        }

        if (t == null) {
            t = last;
        }

        return t;
    }

    /**
     * Builds the prefix for error logs, e.g.
     * "[ServiceCode=S,Center=C,Host=h,Port=8080,Timeout=8000]"; the timeout shown is the future
     * wait, not the Hystrix timeout.
     */
    private static String commonLogContent(String serviceCode, String center, String host, int port, long timeout) {
        StringBuilder sb = new StringBuilder();
        sb.append("[ServiceCode=").append(serviceCode).append(",Center=").append(center).append(",Host=").append(host).append(",Port=")
                .append(port).append(",Timeout=").append(timeout).append("]");

        return sb.toString();
    }
}
