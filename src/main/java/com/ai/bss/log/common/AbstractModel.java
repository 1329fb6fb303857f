/*
 * Base class that gives model objects JSON conversion by handing them to
 * BusinessObjectsSerializer, which writes without null fields.
 */
package com.ai.bss.log.common;

import java.io.Serializable;

import org.apache.commons.lang.NotImplementedException;

/**
 * 模型基类
 */
public abstract class AbstractModel<T> implements Serializable {
    /**
     * 转json
     */
    public String toJSONString() {
        return BusinessObjectsSerializer.serialize(this);
    }

    /**
     * 由json转对象
     */
    public T fromJSONString(String json,Class<T> clazz) {
        return BusinessObjectsSerializer.deserialize(json, clazz);
    }

    public String toXML() {
        throw new NotImplementedException();
    }
}
