/*
 * Exposes dashboard statistics under "statistical" as UTF-8 plain-text strings. Each endpoint
 * passes straight through to a StatisticalService method that builds the string. Failures are
 * logged and answered with an empty body under a normal status. getEventCharts is the exception:
 * it reshapes its input into the maps the service receives, logs failures at info level and
 * returns "error".
 */
package com.ai.bss.log.controller;

import com.ai.bss.log.entity.ChartParam;
import com.ai.bss.log.server.StatisticalService;
import com.google.common.collect.Maps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("statistical")
public class StatisticalController {
    private static final Logger log = LoggerFactory.getLogger(StatisticalController.class);

    @Autowired
    private StatisticalService statisticalService;


    /**
     * produces fixes the Content-Type to text/plain with UTF-8, so the service's string is written
     * as it is rather than being wrapped by a JSON converter.
     */
    @GetMapping(value = "terminalOnline", produces = {"text/plain;" + "charset=UTF-8"})
    public String terminalOnline() {
        try {
            return statisticalService.terminalOnline();
        } catch (Exception e) {
            log.error("查询在离线统计数据错误", e);
            // The client sees failure only as an empty body; no error status is set.
            return "";
        }
    }

    @GetMapping(value = "terminalCountOfProduct", produces = {"text/plain;" + "charset=UTF-8"})
    public String terminalCountOfProduct() {
        try {
            return statisticalService.terminalCountOfProduct();
        } catch (Exception e) {
            log.error("查询产品中的设备数错误", e);
            return "";
        }
    }

    @GetMapping(value = "addedTerminalCount", produces = {"text/plain;" + "charset=UTF-8"})
    public String addedTerminalCount() {
        try {
            return statisticalService.addedTerminalCount();
        } catch (Exception e) {
            log.error("统计新增的设备数错误", e);
            return "";
        }
    }

    @GetMapping(value = "addedProductCount", produces = {"text/plain;" + "charset=UTF-8"})
    public String addedProductCount() {
        try {
            return statisticalService.addedProductCount();
        } catch (Exception e) {
            log.error("统计新增的产品数错误", e);
            return "";
        }
    }

    @GetMapping(value = "productCountInProtocol", produces = {"text/plain;" + "charset=UTF-8"})
    public String productCountInProtocol() {
        try {
            return statisticalService.productCountInProtocol();
        } catch (Exception e) {
            log.error("统计不同协议的产品数错误", e);
            return "";
        }
    }

    @GetMapping(value = "productCountOfDataFormat", produces = {"text/plain;" + "charset=UTF-8"})
    public String productCountOfDataFormat() {
        try {
            return statisticalService.productCountOfDataFormat();
        } catch (Exception e) {
            log.error("统计不同数据格式产品数错误", e);
            return "";
        }
    }

    @GetMapping(value = "productCountOfAuth", produces = {"text/plain;" + "charset=UTF-8"})
    public String productCountOfAuth() {
        try {
            return statisticalService.productCountOfAuth();
        } catch (Exception e) {
            log.error("统计不同鉴权方式的产品数错误", e);
            return "";
        }
    }

    /**
     * The path segment binds to Long before the method runs, so a non-numeric id fails during
     * binding and never reaches this empty-string fallback.
     */
    @GetMapping(value = "commandCountOfTerminal/{id}", produces = {"text/plain;" + "charset=UTF-8"})
    public String commandCountOfTerminal(@PathVariable Long id) {
        try {
            return statisticalService.commandCountOfTerminal(id);
        } catch (Exception e) {
            log.error("统计设备的指令统计错误", e);
            return "";
        }
    }

    @GetMapping(value = "commendCountOfStatus/{id}", produces = {"text/plain;" + "charset=UTF-8"})
    public String commendCountOfStatus(@PathVariable Long id) {
        try {
            return statisticalService.commendCountOfStatus(id);
        } catch (Exception e) {
            log.error("统计指令状态错误", e);
            return "";
        }
    }

    @GetMapping(value = "warnLevelCount", produces = {"text/plain;" + "charset=UTF-8"})
    public String warnLevelCount() {
        try {
            return statisticalService.warnLevelCount();
        } catch (Exception e) {
            log.error("统计告警级别统计错误", e);
            return "";
        }
    }


    /**
     * Mapped as getEventCharts even though the method is named option.
     */
    @PostMapping(value = "getEventCharts", produces = {"text/plain;" + "charset=UTF-8"})
    public String option(@RequestBody ChartParam chartParam) {
        try {
            // Both maps are replaced on every call, so any params or chartParams sent in the
            // request body are discarded; only the fields copied below reach the service.
            chartParam.setParams(Maps.newHashMap());
            chartParam.setChartParams(Maps.newHashMap());
            chartParam.getParams().put("calField", chartParam.getCalField());
            chartParam.getParams().put("from", chartParam.getFrom());
            chartParam.getParams().put("to", chartParam.getTo());
            // The device id is stored under the key "resourceId", which differs from its field
            // name.
            chartParam.getParams().put("resourceId", chartParam.getDeviceId());
            chartParam.getParams().put("eventSpecId", chartParam.getEventSpecId());
            chartParam.getParams().put("interval", chartParam.getInterval());
            // Values are copied as they are, nulls included; HashMap accepts null values, so a
            // missing field arrives as a key mapped to null.
            chartParam.getParams().put("size", chartParam.getSize());
            chartParam.getChartParams().put("name", chartParam.getName());

            // The service receives the same ChartParam with both maps filled in, and its string is
            // returned unchanged.
            return statisticalService.getChartVo(chartParam);
        } catch (Exception e) {
            // Unlike the other handlers, this one logs failure at info level and replies with the
            // literal "error" instead of an empty string.
            log.info("构建事件图表错误", e);
            return "error";
        }

    }

}
