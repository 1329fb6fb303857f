/*
 * Holds chart data built through the Lombok builder: legend names, two axis label lists and one
 * JSON object per series.
 */
package com.ai.bss.log.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ChartVo {

    private List<String> legends;

    private List<String> axisData;

    private List<String> axisData1;

    private List<JSONObject> series;

}
