/*
 * Saves, finds, deletes and downloads certificate records through CaRepository. Only the download
 * touches the file system. It reads a JSON map of key store paths from the stored record and
 * streams those three files into the servlet response as one zip archive. The paths in the record
 * must therefore point to readable files when a download is requested.
 */
package com.ai.bss.log.server.impl;

import cn.hutool.core.util.ZipUtil;

import com.ai.bss.log.entity.CaEntity;
import com.ai.bss.log.repository.CaRepository;
import com.ai.bss.log.server.CaServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * description: CaServerImpl <br>
 */
@Service
public class CaServerImpl implements CaServer {

    @Autowired
    private CaRepository caRepository;

    @Override
    public void createCa(CaEntity caEntity) {
        caRepository.save(caEntity);
    }

    @Override
    public CaEntity findCa() {
        // With no records this gives null, not an exception; with several, which one comes first
        // depends on the order findAll returns.
        return caRepository.findAll().stream().findFirst().orElse(null);
    }

    @Override
    public void deleteCa(Long id) {
        caRepository.deleteById(id);
    }

    @Override
    public void deleteAllCa() {
        caRepository.deleteAll();
    }

    @Override
    public void downloadCa(Long id, HttpServletResponse response) throws Exception {
        // An unknown id throws IllegalArgumentException before any header is set, so nothing has
        // been written to the response yet.
        CaEntity caEntity = caRepository.findById(id).orElseThrow(() -> new IllegalArgumentException("证书不存在: " + id));
        // jks p12 bks 文件路径
        JSONObject filePathMap = new JSONObject(caEntity.getFilePath());
        // getString throws if the jks, p12 or bks key is missing, so a record's filePath JSON must
        // hold all three paths.
        File[] files = {new File(filePathMap.getString("jks")), new File(filePathMap.getString("p12")), new File(filePathMap.getString("bks"))};
        response.setContentType("application/zip");
        // The name is URL-encoded as UTF-8, so a certificate named my ca is sent as my+ca.zip,
        // with the space turned into a plus sign.
        response.setHeader("Content-Disposition", "attachment;filename="
                + URLEncoder.encode(caEntity.getCaName() + ".zip", StandardCharsets.UTF_8.name()));
        // The false flag keeps the files' parent folder out of the entry paths, and the null
        // filter keeps every listed file.
        ZipUtil.zip(response.getOutputStream(), StandardCharsets.UTF_8, false, null, files);
    }
}
