/*
 * Performs one blocking HTTP POST per call to the host chosen in the control info. The request is
 * sent as UTF-8 JSON, and the JSON reply is parsed into the map that is returned. Any
 * businessException entry in the reply is replaced in place by a rebuilt Exception object, so
 * callers receive a throwable rather than a class name and message.
 */
package com.ai.aif.csf.protocol.http.client.invoker;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.zookeeper.client.URL;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP 调用：POST http://&lt;ip&gt;:&lt;port&gt;/，请求为 JSON {serviceCode, version, sysParams, busiParams}，
 * 应答为 JSON 的结果(resultCode、resultMsg、response、returnedUserInfo)；
 * 业务异常以 businessException {className, message} 传回，在客户端还原
 */
public class HttpProtocolClientInvoker implements IProtocolClientInvoker {

    @Override
    public Map startRequest(RequestControlBean controlInfo, Map sysParams, Map busiParams) throws Exception {
        JSONObject request = new JSONObject();
        request.put("serviceCode", controlInfo.getServiceCode());
        request.put("version", controlInfo.getServiceBean().getVersion());
        request.put("sysParams", sysParams);
        request.put("busiParams", busiParams);

        URL host = controlInfo.getChosenHost();
        // The URL is built from the chosen host's IP and port with path /, and a new
        // HttpURLConnection is created for every call.
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL("http", host.getIp(), host.getPort(), "/")
                .openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // The same client timeout, in milliseconds, bounds both connecting and each read; a value
        // of 0 would mean waiting without limit.
        conn.setConnectTimeout(controlInfo.getClientTimeout());
        conn.setReadTimeout(controlInfo.getClientTimeout());
        conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(request.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject rtn;
        // For an HTTP error status, getInputStream throws IOException, so a non-2xx reply surfaces
        // as an exception rather than as a result map.
        try (InputStream in = conn.getInputStream()) {
            rtn = JSON.parseObject(in, JSONObject.class);
        }
        JSONObject ex = rtn.getJSONObject("businessException");
        if (ex != null) {
            rtn.put("businessException", toException(ex.getString("className"), ex.getString("message")));
        }
        return rtn;
    }

    /**
     * 按类名还原业务异常(只构造 Exception 的子类)，无法还原时为带原信息的 Exception
     */
    private static Exception toException(String className, String message) {
        try {
            // Example: className java.lang.IllegalStateException with message boom yields new
            // IllegalStateException("boom"). A class that is missing, is not an Exception, or has
            // no String constructor falls through to the catch.
            return ClassTools.loadClass(className).asSubclass(Exception.class).getConstructor(String.class).newInstance(message);
        } catch (Exception e) {
            return new Exception(className + ": " + message);
        }
    }
}
