/*
 * Class that cannot be instantiated and offers a static, argument-less subscribe method.
 */
package com.ai.aif.csf.client.subscribe;

public class ClientSubscribe {
    
    /**
     * 私有化构造函数
     */
    private ClientSubscribe(){
        
    }

    public static void subscribe(){
        
    }
    
}
