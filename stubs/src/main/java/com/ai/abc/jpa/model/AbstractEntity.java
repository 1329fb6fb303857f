package com.ai.abc.jpa.model;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * 替代品（stand-in）：平台厂商 abc-jpa 库中实体基类的替代，无任何列。
 */
@MappedSuperclass
public abstract class AbstractEntity implements Serializable {
}
