/*
 * Offers overloads that call a service in one step, each wrapping its payload in a fresh map and
 * fetching a client from CsfServiceFactory. An Object[] payload goes under "var_request", while an
 * ITransportableObject or Map payload goes under "request". Shorter overloads fill in isCross
 * false and a timeout of -1, then delegate to the five-argument form for the same payload type.
 * That form picks a cross-center client when isCross is true, and otherwise the getService client,
 * whose cross mode follows configuration.
 */
package com.ai.aif.csf.client.service.factory;

import com.ai.aif.csf.client.service.interfaces.IClientSV;
import com.ai.aif.csf.common.attach.object.interfaces.ITransportableObject;

import java.util.HashMap;
import java.util.Map;

/**
 * * <p>Description:直接调用服务</p>
 */
public class CsfSimpleCaller {

    /**
     * private construct
     */
    private CsfSimpleCaller() {
    }

    /**
     * * <p>直接调用一个服务</p><br/>
     *
     * @param serviceCode 服务编码
     * @param version     服务版本
     * @param params      服务参数
     * @return Object 返回的对象
     */
    public static Object call(String serviceCode, String version, Object[] params) throws Exception {
        // -1 is the timeout every default passes on; what it means is decided by
        // IClientSV.service.
        return call(serviceCode, version, params, false, -1L);
    }

    public static Object call(String serviceCode, String version, Object[] params, long timeoutByApi) throws Exception {
        return call(serviceCode, version, params, false, timeoutByApi);
    }

    public static Object call(String serviceCode, String version, Object[] params, boolean isCross) throws Exception {
        return call(serviceCode, version, params, isCross, -1L);
    }

    /**
     * Unlike CsfServiceCaller, the array is stored as given under "var_request", even when null or
     * empty, so the client always receives a non-null map.
     */
    public static Object call(String serviceCode, String version, Object[] params, boolean isCross, long timeoutByApi) throws Exception {
        Map busiMap = new HashMap();

        busiMap.put("var_request", params);
        IClientSV client = null;
        // isCross true forces a cross-center client. False still goes through getService, which
        // itself returns a cross-center stub when ClientExtendAdapter reports cross mode.
        if (isCross) {
            client = CsfServiceFactory.getCrossCenterService(serviceCode, version);
        } else {
            client = CsfServiceFactory.getService(serviceCode, version);
        }
        return client.service(busiMap, timeoutByApi);
    }

    /**
     * * <p>直接调用一个服务</p><br/>
     *
     * @param serviceCode 服务编码
     * @param version     服务版本
     * @param request     服务请求对象
     * @return Object
     * @throws Exception
     */
    public static Object call(String serviceCode, String version, ITransportableObject request) throws Exception {
        return call(serviceCode, version, request, false, -1L);
    }

    public static Object call(String serviceCode, String version, ITransportableObject request, long timeoutByApi) throws Exception {
        return call(serviceCode, version, request, false, timeoutByApi);
    }

    public static Object call(String serviceCode, String version, ITransportableObject request, boolean isCross) throws Exception {
        return call(serviceCode, version, request, isCross, -1L);
    }

    public static Object call(String serviceCode, String version, ITransportableObject request, boolean isCross, long timeoutByApi) throws Exception {
        // The single transportable request is keyed "request", not "var_request", so the client
        // sees a different map shape than for array payloads.
        Map<String, ITransportableObject> busiMap = new HashMap<String, ITransportableObject>();
        busiMap.put("request", request);
        IClientSV client = null;
        if (isCross) {
            client = CsfServiceFactory.getCrossCenterService(serviceCode, version);
        } else {
            client = CsfServiceFactory.getService(serviceCode, version);
        }
        return client.service(busiMap, timeoutByApi);
    }

    /**
     * * <p>直接调用一个服务</p>
     *
     * @param serviceCode
     * @param version
     * @param request
     * @return Object 返回的对象
     * @throws Exception
     */
    public static Object call(String serviceCode, String version, Map request) throws Exception {
        return call(serviceCode, version, request, false, -1L);
    }

    public static Object call(String serviceCode, String version, Map request, long timeoutByApi) throws Exception {
        return call(serviceCode, version, request, false, timeoutByApi);
    }

    public static Object call(String serviceCode, String version, Map request, boolean isCross) throws Exception {
        return call(serviceCode, version, request, isCross, -1L);
    }

    public static Object call(String serviceCode, String version, Map request, boolean isCross, long timeoutByApi) throws Exception {
        // The caller's Map is nested whole under "request" rather than merged into the outer map.
        Map<String, Map> busiMap = new HashMap<String, Map>();
        busiMap.put("request", request);
        IClientSV client = null;
        if (isCross) {
            client = CsfServiceFactory.getCrossCenterService(serviceCode, version);
        } else {
            client = CsfServiceFactory.getService(serviceCode, version);
        }
        return client.service(busiMap, timeoutByApi);
    }
}
