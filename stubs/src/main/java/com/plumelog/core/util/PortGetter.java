package com.plumelog.core.util;

/**
 * 替代品（stand-in）：plumelog 中记录本服务端口的类（公开的 plumelog 包中没有）。
 */
public class PortGetter {
    public static int PORT;
}
