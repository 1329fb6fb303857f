/*
 * Starts the Spring Boot application, scanning every package under com.ai for components and
 * turning on binding of configuration-property classes.
 */
package com.ai.bss.log;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

@EnableConfigurationProperties
@SpringBootApplication(scanBasePackages = {"com.ai"})
public class LogOperateApplication {
    public static void main(String[] args) {
        SpringApplication.run(LogOperateApplication.class,args);
    }
}
