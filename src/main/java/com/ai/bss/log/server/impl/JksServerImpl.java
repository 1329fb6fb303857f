/*
 * Builds a client certificate and its key stores for a CA record, sharing one server key store
 * file. ipuDmpServer.jks is created on the first call and loaded on every call after that. Its
 * "sserver" certificate is read, and the new client certificate is added to it as "sclient". The
 * client certificate is written as JKS, PKCS12 and BKS files named after the CA, and their paths
 * are stored as JSON on the entity. Earlier CA records are then replaced through CaServer, and the
 * JKS file is copied to dmpCaPath.
 */
package com.ai.bss.log.server.impl;

import cn.hutool.core.io.FileUtil;

import com.ai.bss.log.entity.CaEntity;
import com.ai.bss.log.server.CaServer;
import com.ai.bss.log.server.JksServer;
import com.ai.bss.log.utils.DateUtil;
import com.ai.bss.log.utils.JksUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * description: JksServerImpl <br>
 */
@Service
public class JksServerImpl implements JksServer {

    private static final Logger log = LoggerFactory.getLogger(JksServerImpl.class);

    /**
     * Joined directly to file names with no separator, so it must end with a path separator.
     */
    @Value("${oss_folder:Empty}")
    private String caPath;

    @Value("${download.file:Empty}")
    private String downloadFile;

    @Value("${ca.jks.password:Empty}")
    private String caPassword;

    @Value("${dmp.server.ca.path:Empty}")
    private String dmpCaPath;

    @Value("${dmp.server.shell.path:Empty}")
    private String shellPath;

    @Value("${shell.start:Empty}")
    private String startShell;

    @Value("${shell.stop:Empty}")
    private String stopShell;

    @Autowired
    private CaServer caServer;

    /**
     * rollbackFor = Exception also rolls back the record changes on checked exceptions, but files
     * already written to disk stay.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void generateCaFiles(CaEntity caEntity) throws Exception {
        try {
            // 创建jks文件在磁盘上的路径
            File serverJksFile = new File(this.caPath + "ipuDmpServer.jks");
            // The server key pair is generated and copied to dmpCaPath only on the first call, and
            // later calls reuse it.
            if (!serverJksFile.exists()) {
                // 创建jks文件夹
                new File(this.caPath).mkdirs();
                // 1.创建一个服务器密钥库对象
                KeyStore serverKeyStore = JksUtil.generateKeyStoreWithKeyEntry(438000, "aiot", "sserver", this.caPassword);

                // 2.生成ipuDmpServer.jks文件
                JksUtil.saveKeyStore(serverJksFile, serverKeyStore, this.caPassword);

                //3. 复制到相关的路径
                FileUtil.copyFile(serverJksFile, new File(this.dmpCaPath));
            }

            // 4.加载jks文件 返回密钥库
            KeyStore serverKeyStore = JksUtil.loadKeyStore("jks", Files.newInputStream(serverJksFile.toPath()), this.caPassword);

            // 5.从密钥库中自动获取服务器证书
            Certificate serverCertificate = null;
            // Looks for the alias "sserver"; if there is none, serverCertificate stays null.
            Enumeration<String> serverAliases = serverKeyStore.aliases();
            while (serverAliases.hasMoreElements()) {
                String element = serverAliases.nextElement();
                if (StringUtils.equals(element, "sserver")) {
                    serverCertificate = serverKeyStore.getCertificate(element);
                    break;
                }
            }
            assert serverCertificate != null : "服务器证书不存在";

            // 6.生成客户端密钥库
            KeyStore clientKeyStore = JksUtil.generateKeyStore();
            KeyPair keyPair;
            // A caLength of 0 selects the default generateRsaKeyPair. Any other value is the key
            // size passed to the BC provider, so 2048 calls generateKeyPair("RSA", "BC", 2048).
            if (caEntity.getCaLength() == 0) {
                keyPair = JksUtil.generateRsaKeyPair();
            }else {
                keyPair = JksUtil.generateKeyPair("RSA", "BC", caEntity.getCaLength());
            }
            // The certificate is valid from now (0 hours added) until the entity's effective date.
            X509Certificate certificate = JksUtil.createRsaCertificate(keyPair, DateUtil.calculateDate(0), caEntity.getEffectiveDate(), caEntity.getCommonName());
            // ca名称
            String caName = caEntity.getCaName();
            // Rejects names containing '/', '\\' or NUL, because the name becomes an alias and
            // part of the file paths below; a null name passes.
            checkCaFileName(caName);
            // ca 密码
            String caPassword = caEntity.getCaPassword();
            JksUtil.storeKeyEntry(caName, clientKeyStore, keyPair, caPassword, certificate);

            // 7.设置证书
            serverKeyStore.setCertificateEntry("sclient", certificate);
            clientKeyStore.setCertificateEntry("sserver", serverCertificate);
            JksUtil.saveKeyStore(serverJksFile, serverKeyStore, this.caPassword);

            // 8.生成jks
            String jksCaPath = this.caPath + caName + ".jks";
            // Only this store holds the private key entry, protected by the CA's own password; the
            // p12 and bks stores hold only certificates.
            JksUtil.saveKeyStore(jksCaPath, clientKeyStore, caPassword);

            // 9.生成p12
            KeyStore p12KeyStore = JksUtil.generateKeyStore("PKCS12");
            p12KeyStore.setCertificateEntry(caName, certificate);
            p12KeyStore.setCertificateEntry("sserver", serverCertificate);
            String p12CaPath = this.caPath + caName + ".p12";
            JksUtil.saveKeyStore(p12CaPath, p12KeyStore, caPassword);

            // 10.生成bks
            KeyStore bksKeyStore = JksUtil.generateKeyStore("bks");
            bksKeyStore.setCertificateEntry(caName, certificate);
            bksKeyStore.setCertificateEntry("sserver", serverCertificate);
            String bksCaPath = this.caPath + caName + ".bks";
            JksUtil.saveKeyStore(bksCaPath, bksKeyStore, caPassword);

            //11.存储路径
            JSONObject filePathMap = new JSONObject();
            filePathMap.put("jks", jksCaPath);
            filePathMap.put("p12", p12CaPath);
            filePathMap.put("bks", bksCaPath);
            // For example,
            // {"jks":"/data/ca/dev.jks","p12":"/data/ca/dev.p12","bks":"/data/ca/dev.bks"}.
            caEntity.setFilePath(filePathMap.toString());
            // 删除所有的数据
            caServer.deleteAllCa();
            caServer.createCa(caEntity);
            // 复制文件到dmp服务器
            FileUtil.copyFile(jksCaPath, this.dmpCaPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Throws IllegalArgumentException for a name containing a path separator or NUL; null and
     * every other name are allowed.
     */
    private static void checkCaFileName(String caName) {
        if (caName != null && (caName.indexOf('/') >= 0 || caName.indexOf('\\') >= 0 || caName.indexOf('\0') >= 0)) {
            throw new IllegalArgumentException("Invalid CA name: " + caName);
        }
    }
}
