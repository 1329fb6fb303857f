/*
 * Exposes certificate management under the "ca" path. Creation goes through JksServer, while
 * lookup, deletion and download go through CaServer. Each handler wraps its service call in a
 * try/catch, so any exception is logged and turned into an error ResponseResult, or a 500 status
 * for download, instead of propagating.
 */
package com.ai.bss.log.controller;

import com.ai.bss.log.common.ResponseResult;
import com.ai.bss.log.entity.CaEntity;
import com.ai.bss.log.server.CaServer;
import com.ai.bss.log.server.JksServer;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("ca")
public class JksController {
    private static final Logger log = LoggerFactory.getLogger(JksController.class);

    @Autowired
    private JksServer jksServer;

    @Autowired
    private CaServer caServer;

    /**
     * Only a success or failure message is returned; the generated files are not sent back, since
     * download is a separate endpoint.
     */
    @PostMapping("createCa")
    public ResponseResult generateCaFiles(@RequestBody CaEntity caEntity) {
        try {
            jksServer.generateCaFiles(caEntity);
            return ResponseResult.sucess("生成证书成功");
        } catch (Exception e) {
            log.error("生成证书错误", e);
            return ResponseResult.error("生成证书错误");
        }
    }

    /**
     * The single CaEntity returned by findCa becomes the success payload as it is.
     */
    @GetMapping("getCa")
    public ResponseResult getCa() {
        try {
            CaEntity ca = caServer.findCa();
            return ResponseResult.sucess(ca);
        } catch (Exception e) {
            log.error("查询证书错误", e);
            return ResponseResult.error("查询证书错误");
        }
    }

    /**
     * Only caId is read from the request body; all other fields are ignored.
     */
    @PostMapping("deleteCa")
    public ResponseResult deleteCa(@RequestBody CaEntity caEntity) {
        try {
            caServer.deleteCa(caEntity.getCaId());
            return ResponseResult.sucess("删除证书成功");
        } catch (Exception e) {
            log.error("删除证书错误", e);
            return ResponseResult.error("删除证书错误");
        }
    }

    /**
     * Shares its Java name with the createCa handler, but Spring routes by the mapping. The
     * service writes the download into the response itself, so nothing is returned. On failure
     * only the status is set to 500, with no body.
     */
    @PostMapping("downloadCa")
    public void generateCaFiles(@RequestBody CaEntity caEntity, HttpServletResponse response) {
        try {
            caServer.downloadCa(caEntity.getCaId(), response);
        } catch (Exception e) {
            log.error("下载证书错误", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
