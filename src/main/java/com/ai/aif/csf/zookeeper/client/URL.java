/*
 * Immutable parsed address. valueOf cuts the query off first, then the scheme, then the path, and
 * finally the port, leaving the host. addParameter returns a changed copy rather than altering the
 * instance. toString rebuilds the string with parameters in their original order.
 */
package com.ai.aif.csf.zookeeper.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 服务与主机地址：[protocol://]host[:port][/path][?k=v&amp;...]
 */
public class URL {

    private final String protocol;
    private final String host;
    private final int port;
    private final String path;
    private final Map<String, String> parameters;

    private URL(String protocol, String host, int port, String path, Map<String, String> parameters) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.path = path;
        this.parameters = parameters;
    }

    public static URL valueOf(String url) {
        // A null argument trims to null and fails at the indexOf call.
        String rest = StringUtils.trim(url);
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        int i = rest.indexOf('?');
        if (i >= 0) {
            for (String pair : StringUtils.split(rest.substring(i + 1), "&")) {
                int eq = pair.indexOf('=');
                // Pairs without an equals sign or with an empty key are skipped; for a repeated
                // key the later value wins. For example, a=1&b&=x keeps only a=1.
                if (eq > 0) {
                    parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            rest = rest.substring(0, i);
        }
        String protocol = null;
        i = rest.indexOf("://");
        if (i >= 0) {
            protocol = rest.substring(0, i);
            rest = rest.substring(i + 3);
        }
        String path = null;
        i = rest.indexOf('/');
        if (i >= 0) {
            path = rest.substring(i + 1);
            rest = rest.substring(0, i);
        }
        int port = 0;
        i = rest.lastIndexOf(':');
        if (i >= 0) {
            // A non-numeric port throws NumberFormatException.
            port = Integer.parseInt(rest.substring(i + 1));
            rest = rest.substring(0, i);
        }
        return new URL(protocol, rest, port, path, parameters);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    /**
     * 地址中给出的主机，与 getHost 相同，路由规则按它匹配
     */
    public String getIp() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public boolean getParameter(String key, boolean defaultValue) {
        String value = getParameter(key);
        // Any non-blank value other than true parses as false, e.g. yes gives false.
        return StringUtils.isBlank(value) ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getParameter(String key, int defaultValue) {
        String value = getParameter(key);
        return StringUtils.isBlank(value) ? defaultValue : Integer.parseInt(value.trim());
    }

    public URL addParameter(String key, String value) {
        // Copying the map keeps this instance unchanged for other holders.
        Map<String, String> copy = new LinkedHashMap<String, String>(parameters);
        copy.put(key, value);
        return new URL(protocol, host, port, path, copy);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (protocol != null) {
            sb.append(protocol).append("://");
        }
        sb.append(host);
        // A port of 0, meaning none was given, is left out.
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (path != null) {
            sb.append('/').append(path);
        }
        String sep = "?";
        for (Map.Entry<String, String> e : parameters.entrySet()) {
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        return sb.toString();
    }
}
