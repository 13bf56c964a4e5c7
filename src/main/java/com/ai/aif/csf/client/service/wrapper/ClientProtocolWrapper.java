/*
 * Wraps one client call to a remote or local service in a way that does not depend on the
 * transport protocol. After construction, init must run. For non-local protocols it writes the
 * socket timeout into the service bean; for the local protocol it selects the local invoker. Each
 * service call first checks the degrade status and may return a degrade callback's result instead.
 * Otherwise it builds and validates the parameters, picks a host through the router, the dynamic
 * rules and the load balancer, and invokes it directly or through a circuit-breaker command. The
 * parameters, chosen host and invoker of the latest call are kept as instance state.
 */
package com.ai.aif.csf.client.service.wrapper;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.callback.DegradedServiceManager;
import com.ai.aif.csf.client.service.command.CommandStarter;
import com.ai.aif.csf.client.service.command.ServiceCbConfig;
import com.ai.aif.csf.client.service.extend.ClientExtendAdapter;
import com.ai.aif.csf.client.service.loadbalance.ILoadBalanceStrategy;
import com.ai.aif.csf.client.service.loadbalance.LBSFactory;
import com.ai.aif.csf.client.service.protocol.invoker.factory.ProtocolInvokerFactory;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager;
import com.ai.aif.csf.client.service.stub.ResponseHandler;
import com.ai.aif.csf.client.service.stub.ResponseHandler.ResponseHolder;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.context.CsfSessionManager;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.Args;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.config.client.control.CfgClientControl;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 构造与具体协议无关的客户端请求
 */
public class ClientProtocolWrapper {
    private static final transient Log LOGGER = LogFactory.getLog(ClientProtocolWrapper.class);
    /**
     * Shared service description. Timeout and serialization changes made here stay on this bean
     * for later calls.
     */
    private ClientServiceInfoBean serviceBean = null;
    private boolean isCrossCenter = false;
    /**
     * Host picked by the most recent non-local call; stays null when the protocol is local.
     */
    private URL chosenHost = null;
    private String tenant = "";
    /**
     * System parameters of the latest call, rebuilt on every call, with the caller's entries
     * merged last.
     */
    private Map sysParam;
    private Map busiParam;

    public ClientServiceInfoBean getServiceBean() {
        return serviceBean;
    }

    public boolean isCrossCenter() {
        return isCrossCenter;
    }

    public URL getChosenHost() {
        return chosenHost;
    }

    public Map getSysParam() {
        return sysParam;
    }

    public Map getBusiParam() {
        return busiParam;
    }

    public String getCenter() {
        return serviceBean.getCenterCode();
    }

    /**
     * Set by init for the local protocol and replaced on each non-local call, using the chosen
     * host's protocol parameter; a local call made before init has no invoker.
     */
    private IProtocolClientInvoker invoker = null;

    public ClientProtocolWrapper(ClientServiceInfoBean serviceBean, boolean isCrossCenter) {
        Args.notNull(serviceBean, "client serviceinfo bean");
        this.serviceBean = serviceBean;
        this.isCrossCenter = isCrossCenter;
        // Tenant is captured from the current session at construction, not at call time, and later
        // selects the host list in chooseHost.
        tenant = CsfSessionManager.getTenant();
    }

    public ClientProtocolWrapper(ClientServiceInfoBean serviceBean, String tenant, boolean isCrossCenter) {
        Args.notNull(serviceBean, "client serviceinfo bean");
        this.serviceBean = serviceBean;
        this.isCrossCenter = isCrossCenter;
        this.tenant = tenant;
    }

    public void init() throws CsfException {
        // Only non-local protocols need a socket timeout; the local invoker is fixed here because
        // service never picks one for local calls.
        if (getProtocolType() != ProtocolType.LOCAL) {
            //设置客户端的 socket timeout
            setClientTimeout();
        } else {
            invoker = ProtocolInvokerFactory.getInvoker(ProtocolType.LOCAL);
        }
    }

    /**
     * 设置客户端超时
     */
    private void setClientTimeout() throws CsfException {
        long timeout = -1;
        // -1 means no server timeout is configured. For example, a server timeout of 3000 becomes
        // a frontend timeout of 3000, while -1 falls back to the configured client default.
        if (serviceBean.getServerTimeout() != -1) {
            timeout = serviceBean.getServerTimeout();
        } else {
            timeout = XConfig.get(CfgClientControl.class).getClientDefaultSocketTimeout();
        }
        serviceBean.setFrontendTimeout(timeout);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("服务编码:" + serviceBean.getServiceCode() + "的客户端超时时间(SO_TIMEOUT)是:" + timeout);
        }
    }

    /**
     * @param forceNewThread 是否在新线程中执行
     */
    private Map generateSystemParams(String serviceCode, boolean forceNewThread) throws CsfException {
        Map sysMap = new HashMap();
        sysMap.put("timeoutByClient", serviceBean.getServerTimeout());
        sysMap.put("localForceNewThread", forceNewThread);
        // A random UUID with its dashes removed gives a 32-character request id.
        sysMap.put("uuid", StringUtils.replace(UUID.randomUUID().toString(), "-", ""));
        // Extension parameters are added after the built-in ones, so they can override the same
        // keys; developInfo is added later and overrides a custom key of that name.
        Map custom = ClientExtendAdapter.getInstance().customSystemParams();
        if (custom != null) {
            sysMap.putAll(custom);
        }
        if (serviceBean.getDevelopServiceInfoBean() != null) {
            // put develop service info bean
            sysMap.put("developInfo", serviceBean.getDevelopServiceInfoBean());
        }
        return sysMap;
    }

    /**
     * 处理降级服务的执行
     *
     * @param forceNewThread 是否在新线程中执行
     * @param timeoutByApi   如果是新线程,表示超时时间(ms)
     */
    private Object handleDegradedService(Map busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        // The callback is looked up by the name stored on the service bean and is given the
        // service code and the business parameters.
        IDegradeCallback callback = DegradedServiceManager.getDegradeCallback(serviceBean.getDegradeCallback());
        return callback.callback(getServiceCode(), busiParams, forceNewThread, timeoutByApi);
    }

    /**
     * 普通服务调用
     *
     * @param forceNewThread 是否在线程池的线程中执行
     * @param timeoutByApi   如果是新线程,表示超时时间(ms)
     */
    public Object service(Map busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        // Delegates with no caller system parameters.
        return service(busiParams, null, false, -1);
    }

    public Object service(Map busiParams, Map sysParams) throws Exception {
        // Forces JSON serialization on the shared bean before the call, so the setting also holds
        // for later calls.
        serviceBean.setSerializeType("json");
        return service(busiParams, sysParams, false, -1);
    }

    /***
     * @param busiParams 业务参数
     * @param sysParams 系统参数
     * @param forceNewThread 是否在线程池的线程中执行
     * @param timeoutByApi 如果是新线程,表示超时时间(ms)
     */
    private Object service(Map busiParams, Map sysParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        // Status "U" (any case) marks a degraded service. Direct-connect and DB-cache services
        // always use the callback; other services use it only when the center's SLA level is zero
        // or less, and otherwise the error is logged and the normal call goes on.
        if ("U".equalsIgnoreCase(serviceBean.getDegradeStatus())) {
            if (serviceBean.isDirectConnect() || serviceBean.isDBCache()) {
                return handleDegradedService(busiParams, false, -1);
            } else {
                //判断该中心是不是配置了双机房高可用策略
                int slaLevel = ServiceRouter.getSlaLevel(getCenter());
                if (slaLevel <= 0) {
                    return handleDegradedService(busiParams, false, -1);
                } else {
                    LOGGER.error("配置了sla策略，降级策略不生效！");
                }
            }
        }

        //生成系统参数
        sysParam = generateSystemParams(getServiceCode(), false); //系统内部参数
        if (sysParams != null) {
            sysParam.putAll(sysParams);
        }
        busiParam = busiParams;
        // Validation runs after the merge, so it sees the final system parameters.
        CsfUtils.validateParams(getServiceCode(), sysParam, busiParams);

        //获取可用的机器列表，选择可用的渠道
        if (getProtocolType() != ProtocolType.LOCAL) {
            // The invoker depends on the chosen host's protocol parameter, so a call can use a
            // different protocol from the last one.
            chosenHost = chooseHost(sysParam, busiParams); //包含协议，地址
            invoker = ProtocolInvokerFactory.getInvoker(ProtocolType.getProtocolType(chosenHost.getParameter("protocol")));
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("服务编码：" + getServiceCode() + ",系统参数:" + sysParam + ",业务参数:" + busiParams + ",目标主机:" + chosenHost);
        }

        // 获取熔断配置
        ServiceCbConfig cbConfig = ServiceCbConfig.fromConfig(serviceBean.getCircuitBreakerConfig());
        // For a local call chosenHost is null here, or left from an earlier call on this wrapper.
        RequestControlBean controlInfo = new RequestControlBean(serviceBean, isCrossCenter, chosenHost);
        // 调用服务(是否启用熔断保护)
        return cbConfig.isEnable()
                ? invokeWithCircuitBreaker(controlInfo, sysParam, busiParams, cbConfig)
                : invokeWithoutCircuitBreaker(controlInfo, sysParam, busiParams);
    }

    /**
     * 启用熔断保护方式调用服务
     */
    private Object invokeWithCircuitBreaker(RequestControlBean controlInfo,
                                            Map sysParams, Map busiParams, ServiceCbConfig cbConfig) throws Exception {
        ResponseHolder holder = null;
        // Local calls skip CommandStarter even when the circuit breaker is enabled, and their
        // result goes through ResponseHandler just like an unprotected call.
        if (serviceBean.getFinalProtocolType() == ProtocolType.LOCAL) {
            Map localRtn = invoker.startRequest(controlInfo, sysParams, busiParams);
            holder = ResponseHandler.handle(getServiceCode(), localRtn);
        } else {
            holder = CommandStarter.execute(invoker, // 协议层调用器，开始执行请求操作
                    controlInfo,
                    sysParams,
                    busiParams,
                    cbConfig);
        }
        return handleResponseInCurThread(holder);
    }

    /**
     * 在当前线程中处理返回结果
     */
    private Object handleResponseInCurThread(ResponseHolder holder) throws CsfException {
        // User info returned with the response is handed to the extension adapter before the
        // payload is returned.
        ClientExtendAdapter.getInstance().handleReturnedUserInfo(holder.getUserInfo());
        return holder.getResponse();
    }

    /**
     * 以无熔断保护方式调用服务
     */
    private Object invokeWithoutCircuitBreaker(RequestControlBean controlInfo,
                                               Map sysParams, Map busiParams) throws Exception {
        Map rtn = invoker.startRequest(controlInfo,
                sysParams,
                busiParams);
        ResponseHolder holder = ResponseHandler.handle(getServiceCode(), rtn);
        return handleResponseInCurThread(holder);
    }

    /**
     * 选择合适的服务主机地址
     *
     * @return 目标主机
     */
    private URL chooseHost(Map sysParam, Map busiMap) throws CsfException {
        // Direct connection returns the configured URL with no routing, and fails with
        // DEVELOP_NO_FOUND_URL when none is set.
        URL directUrl = serviceBean.getUrl();
        if (serviceBean.isDirectConnect()) {
            if (directUrl == null) {
                throw new CsfException(CsfError.DEVELOP_NO_FOUND_URL, new Object[]{serviceBean.getServiceCode(), serviceBean.getCenterCode()});
            }
            return directUrl;
        }

        String customRegionId = ClientExtendAdapter.getInstance().routeByRegion();
        // A null region from the extension becomes an empty string, so the router always gets a
        // REGION_ID value.
        String regionId = customRegionId == null ? "" : customRegionId;
        RouterInfo routerInfo = RouterInfo.buildRouterInfo("REGION_ID", regionId);
        routerInfo.setServicecode(serviceBean.getServiceCode());
        routerInfo.setVersion(serviceBean.getVersion());
        routerInfo.setCentercode(serviceBean.getCenterCode());
        routerInfo.setBusiMap(busiMap);
        routerInfo.setSysMap(sysParam);
        // Host list for the tenant and center, taking isCrossCenter into account.
        List<URL> hostList = ServiceRouter.getHostList(tenant,
                serviceBean.getCenterCode(),
                isCrossCenter, routerInfo);
        //动态路由 dynamic router
        List<URL> dynamicFilteredHostList = DynamicRouterRuleManager.getInstance()
                .route(hostList, serviceBean);
        // An empty or null list after dynamic filtering throws NO_USABLE_SERVICE_ADDRESSES, so the
        // load balancer never gets an empty list.
        if (dynamicFilteredHostList == null || dynamicFilteredHostList.isEmpty()) {
            throw new CsfException(CsfError.NO_USABLE_SERVICE_ADDRESSES, new Object[]{getServiceCode()});
        } else {
            ILoadBalanceStrategy lbs = LBSFactory.getInstance().getLBS(serviceBean.getCenterCode());
            // The strategy is chosen per center and gets this wrapper together with the filtered
            // hosts.
            return lbs.loadBalance(dynamicFilteredHostList, this);
        }
    }

    public String getServiceCode() {
        return serviceBean.getServiceCode();
    }

    private ProtocolType getProtocolType() {
        return serviceBean.getFinalProtocolType();
    }

    public String getServiceVersion() {
        return serviceBean.getVersion();
    }
}
