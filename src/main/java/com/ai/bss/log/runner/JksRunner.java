/*
 * Creates the jks, bks and p12 directories under the configured CA path when the application
 * starts, if they do not exist yet.
 */
package com.ai.bss.log.runner;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * description: JksRunner <br>
 */
@Component
public class JksRunner implements ApplicationRunner {

    @Value("${ca.file.path:Empty}")
    private String caPath;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // No separator is added: "/data/ca/" gives "/data/ca/jks/", but "/data/ca" gives
        // "/data/cajks/".
        File jksFile = new File(this.caPath + "jks/");
        File bksFile = new File(this.caPath + "bks/");
        File p12File = new File(this.caPath + "p12/");

        //创建文件夹路径
        if (!jksFile.exists()){
            // mkdirs also creates any missing parent directories.
            jksFile.mkdirs();
        }
        if (!bksFile.exists()){
            bksFile.mkdirs();
        }
        if (!p12File.exists()){
            p12File.mkdirs();
        }
    }
}
