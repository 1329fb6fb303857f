package com.ai.bss.log.server;

import com.ai.bss.log.entity.CaEntity;

import javax.servlet.http.HttpServletResponse;

/**
 * description: CaServer <br>
 */
public interface CaServer {

    /**
     * 新增ca
     * @param caEntity caEntity
     */
    void createCa(CaEntity caEntity);

    /**
     * 查询ca
     * @return  返回一个ca对象
     */
    CaEntity findCa();

    /**
     * 根据id删除ca记录
     * @param id ca记录ID
     */
    void deleteCa(Long id);

    /**
     * 删除所有记录
     */
    void deleteAllCa();

    /**
     * 下载一个Ca内容
     * @param id         Ca Id
     * @param response   文件流
     */
    void downloadCa(Long id, HttpServletResponse response) throws Exception;
}
