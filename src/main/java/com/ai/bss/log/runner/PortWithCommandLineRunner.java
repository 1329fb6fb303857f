/*
 * Once the application has started, reads the server's port from the local.server.port property
 * and stores it in the static PortGetter.PORT.
 */
package com.ai.bss.log.runner;

import com.plumelog.core.util.PortGetter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * description: PortWithCommandLineRunner <br>
 */
@Component
public class PortWithCommandLineRunner implements CommandLineRunner {

    @Autowired
    Environment environment;

    @Override
    public void run(String... args) throws Exception {
        // 在项目启动后获取端口号
        String port = environment.getProperty("local.server.port");
        // If the property is absent, PORT keeps the value it already had.
        if (port != null){
            PortGetter.PORT = Integer.parseInt(port);
        }
    }
}
