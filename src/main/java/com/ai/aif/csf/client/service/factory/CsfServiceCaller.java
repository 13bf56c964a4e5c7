/*
 * Calls a service from a flat argument array. The first two entries select the client through
 * CsfServiceFactory. Any further entries are copied into a new array, stored under "var_request"
 * in the map passed to the client.
 */
package com.ai.aif.csf.client.service.factory;

import com.ai.aif.csf.client.service.interfaces.IClientSV;
import com.ai.aif.csf.common.exception.CsfError;

import java.util.HashMap;
import java.util.Map;

public class CsfServiceCaller {

    /**
     * private construct
     */
    private CsfServiceCaller() {
    }

    /**
     * * <p>Description:调用一个服务  </p>
     *
     * @param params 参数格式
     *               [0]:服务编码
     *               [1]:版本
     *               [2]:请求报文对象
     * @return Object 返回的对象
     * @throws Exception
     */
    public static Object call(Object... params) throws Exception {
        // A first entry that is not a String, or fewer than two entries, is rejected before any
        // client lookup.
        if (params == null || params.length < 2 || !(params[0] instanceof String)) {
            throw new Exception(CsfError.CALLER_PARAM_NUM_INVALID.desc());
        }
        IClientSV client = CsfServiceFactory
                .getService(
                        (String) params[0],
                        (String) params[1]);

        // With exactly two arguments the map stays null, and the client receives null.
        Map busiMap = null;
        if (params.length > 2) {
            busiMap = new HashMap();
            Object[] busiParam = new Object[params.length - 2];
            System.arraycopy(params, 2, busiParam, 0, params.length - 2);

            if (busiParam != null && busiParam.length > 0) {
                busiMap.put("var_request", busiParam);
            }
        }
        return client.service(busiMap);
    }
}
