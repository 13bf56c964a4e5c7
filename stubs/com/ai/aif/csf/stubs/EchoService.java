/*
 * Plain methods to call: echo text, add ints, greet a map's name, or throw.
 */
package com.ai.aif.csf.stubs;

import java.util.Map;

/**
 * 替身提供方上运行的示例服务(普通的类)
 */
public class EchoService {

    public String echo(String text) {
        return "echo:" + text;
    }

    public int add(int a, int b) {
        return a + b;
    }

    public String hello(Map request) {
        return "hello " + request.get("name");
    }

    public String fail(String reason) {
        throw new IllegalStateException(reason);
    }
}
