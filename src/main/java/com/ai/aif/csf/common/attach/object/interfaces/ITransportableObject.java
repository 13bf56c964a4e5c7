package com.ai.aif.csf.common.attach.object.interfaces;

/**
 * 可传输对象的标记接口
 */
public interface ITransportableObject {
}
