/*
 * Maps one point of the InfluxDB OperateLogInfo measurement, with Lombok supplying the accessors,
 * a builder and both constructors.
 */
package com.ai.bss.log.entity;

import com.influxdb.annotations.Column;
import com.influxdb.annotations.Measurement;

import java.io.Serializable;
import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 日志信息
 * 【注】influxdb中time相当于主键，state、operator和operate是tag
 */
@Measurement(name = "OperateLogInfo")
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LogInfoEntity implements Serializable {

    @Column(timestamp = true)
    private Instant time;

    // 日志级别
    @Column(name = "state", tag = true)
    private String state;

    // 日志执行人/载体
    @Column(name = "operator", tag = true)
    private String operator;

    // 日志类别
    @Column(name = "operate", tag = true)
    private String operate;

    /**
     * 日志内容
     */
    @Column(name = "msgJson")
    private String msgJson;

    private String timeStr;
}
