package com.ai.bss.log.server;

import com.ai.bss.log.entity.CaEntity;

/**
 * description: JksServer <br>
 */
public interface JksServer {

    /**
     * 生成CA证书文件-jks p12 bks
     * @param caEntity  CA DTO
     */
    void generateCaFiles(CaEntity caEntity) throws Exception;
}
