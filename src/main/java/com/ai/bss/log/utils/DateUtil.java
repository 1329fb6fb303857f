package com.ai.bss.log.utils;

import java.util.Date;

/**
 * description: DateUtil <br>
 */
public class DateUtil {

    /**
     * 计算当前时间加上指定时间（小时）的日期
     * @param hours 要增加的小时数
     * @return 计算后的Date对象
     */
    public static Date calculateDate(int hours) {
        // 获取当前时间戳（秒数）
        long secondsNow = System.currentTimeMillis() / 1000;
        // 将小时转换为秒，并与当前时间戳相加
        long newTimeSeconds = secondsNow + (hours * 60L * 60L);
        // 将结果转换为毫秒级时间戳，并创建Date对象
        return new Date(newTimeSeconds * 1000);
    }
}
