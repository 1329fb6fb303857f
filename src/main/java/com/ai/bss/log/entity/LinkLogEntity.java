/*
 * Maps one point of the InfluxDB LinkLogInfo measurement for the client's annotation-based write
 * and query mapping, with Lombok supplying the accessors.
 */
package com.ai.bss.log.entity;

import com.influxdb.annotations.Column;
import com.influxdb.annotations.Measurement;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 链路日志
 * time相当于主键，state、operate和clientId是tag
 */
@Measurement(name = "LinkLogInfo")
@Data
@NoArgsConstructor
public class LinkLogEntity implements Serializable {

    @Column(timestamp = true)
    private Instant time;

    // 日志级别
    @Column(name = "state", tag = true)
    private String state;

    // 日志类别
    @Column(name = "operate", tag = true)
    private String operate;

    // 客户端id
    @Column(name = "clientId", tag = true)
    private String clientId;

    /**
     * 消息内容
     */
    @Column(name = "msgJson")
    private String msgJson;

    private String timeStr;

    /**
     * The constructor takes clientId first, unlike the field order, and leaves timeStr null.
     */
    public LinkLogEntity(String clientId, String state, String operate, String msgJson, Instant time) {
        this.time = time;
        this.state = state;
        this.operate = operate;
        this.clientId = clientId;
        this.msgJson = msgJson;
    }
}
