package com.ai.aif.csf.client.service.factory;

import com.ai.aif.csf.client.service.extend.ClientExtendAdapter;
import com.ai.aif.csf.client.service.interfaces.IClientSV;
import com.ai.aif.csf.client.service.stub.StubAdapter;
import com.ai.aif.csf.common.exception.CsfException;

/**
 * 服务调用的工厂
 */
public class CsfServiceFactory {

    /**
     * private construct
     */
    private CsfServiceFactory() {
    }

    /**
     * 根据服务编码和版本来获取调用客户端<br/>
     *
     * @param serviceCode
     * @param version
     * @return IClientSV 返回能够调用服务的对象
     * @throws CsfException
     */
    public static IClientSV getService(String serviceCode, String version) throws CsfException {
        // The cross-center choice comes from ClientExtendAdapter. Even this plain lookup can
        // therefore return a cross-center stub. The third stub argument selects cross-center.
        if (ClientExtendAdapter.getInstance().isCross()) {
            return StubAdapter.getInstance().stub(serviceCode, version, true);
        }
        return StubAdapter.getInstance().stub(serviceCode, version, false);
    }

    /**
     * 根据服务编码和版本来获取调用客户端，默认版本为：1.0<br/>
     *
     * @param serviceCode
     * @return IClientSV 返回能够调用服务的对象
     * @throws CsfException
     */
    public static IClientSV getService(String serviceCode) throws CsfException {
        // Version defaults to "1.0" when none is given.
        return getService(serviceCode, "1.0");
    }

    /**
     * 获取使用租户信息的服务调用客户端，
     * 默认版本为：1.0
     *
     * @param serviceCode 编码
     * @return IClientSV
     * @throws CsfException
     */
    public static IClientSV getTenantService(String serviceCode) throws CsfException {
        return getTenantService(serviceCode, "1.0");
    }

    /**
     * 获取使用租户信息的服务调用客户端
     *
     * @param serviceCode
     * @param version
     * @return IClientSV
     * @throws CsfException
     */
    public static IClientSV getTenantService(String serviceCode, String version) throws CsfException {
        // Does not consult ClientExtendAdapter. Whether the stub is cross-center is left to
        // tenantStub.
        return StubAdapter.getInstance().tenantStub(serviceCode, version);
    }

    /**
     * 跨中心调用<br/>
     *
     * @param serviceCode
     * @param version
     * @return IClientSV 返回能够跨中心调用服务的对象
     * @throws CsfException
     */
    public static IClientSV getCrossCenterService(String serviceCode, String version) throws CsfException {
        // Always asks for a cross-center stub, whatever ClientExtendAdapter reports.
        return StubAdapter.getInstance().stub(serviceCode, version, true);
    }

    /**
     * 跨中心调用，使用默认版本 1.0<br/>
     *
     * @param serviceCode
     * @return IClientSV 返回能够跨中心调用服务的对象
     * @throws CsfException
     */
    public static IClientSV getCrossCenterService(String serviceCode) throws CsfException {
        return StubAdapter.getInstance().stub(serviceCode, "1.0", true);
    }

    /**
     * 根据服务编码和版本来获取组件调用客户端<br/>
     *
     * @param serviceCode
     * @param version
     * @return IClientSV 返回能够调用服务的对象
     * @throws CsfException
     */
    public static IClientSV getComponentService(String serviceCode, String version) throws CsfException {
        // Component stubs also skip the ClientExtendAdapter cross-center check.
        return StubAdapter.getInstance().componentStub(serviceCode, version);
    }

    /**
     * 根据服务编码和版本来获取核心系统调用客户端<br/>
     *
     * @param serviceCode
     * @param version
     * @return IClientSV 返回能够调用服务的对象
     * @throws CsfException
     */
    public static IClientSV getCoreService(String serviceCode, String version) throws CsfException {
        return StubAdapter.getInstance().coreStub(serviceCode, version);
    }
}
