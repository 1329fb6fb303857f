/*
 * Holds request parameters for event charts: a field to count, a text time window from and to,
 * device and event filters, an interval unit, a size, a name and two free-form parameter maps.
 */
package com.ai.bss.log.entity;

import java.util.Map;

import lombok.Data;

/**
 * 事件图表参数
 */
@Data
public class ChartParam {

    // 统计的数据字段
    private String calField;

    // 开始时间 yyyy-MM-dd HH:mm:ss
    private String from;

    // 结束时间 yyyy-MM-dd HH:mm:ss
    private String to;

    private String deviceId;

    private String eventSpecId;

    // month/day/hour/minute
    private String interval;

    private Integer size;

    private String name;

    private String proviceName;

    private Map<String, Object> params;

    private Map<String, Object> chartParams;
}
