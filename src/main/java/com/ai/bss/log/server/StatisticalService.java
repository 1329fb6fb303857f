package com.ai.bss.log.server;

import com.ai.bss.log.entity.ChartParam;

/**
 * description: StatisticalService <br>
 */
public interface StatisticalService {

    /**
     * 在线终端统计
     * @return 返回结果
     */
    String terminalOnline();

    /**
     * 产品终端数量
     * @return 返回结果
     */
    String terminalCountOfProduct();

    /**
     * 新增终端数量
     * @return 返回结果
     */
    String addedTerminalCount();

    /**
     * 新增产品数量
     * @return 返回结果
     */
    String addedProductCount();

    /**
     * 产品协议统计
     * @return 返回结果
     */
    String productCountInProtocol();

    /**
     * 产品数据格式统计
     */
    String productCountOfDataFormat();

    /**
     * 产品认证模式统计
     */
    String productCountOfAuth();

    /**
     * 终端指令下发次数
     */
    String commandCountOfTerminal(Long cuId);

    /**
     * 指令执行状态
     */
    String commendCountOfStatus(Long cuId);

    /**
     * 预警状态总量
     */
    String warnLevelCount();

    /**
     * 通用图表接口
     */
    String getChartVo(ChartParam chartParam);
}
