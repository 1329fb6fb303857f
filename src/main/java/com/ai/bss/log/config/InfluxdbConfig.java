/*
 * Creates the InfluxDB client, its write options and a WriteApi bean, and skips this whole
 * configuration when the context already holds an InfluxDBClient. Connection settings come from
 * spring.influxdb2.* properties with inline defaults. The nested WriteOptions component collects
 * the batching settings, which writeOptions() copies into the client library's own WriteOptions.
 * writeApi() chooses the writer built from those options only when enableBatch is true, and the
 * client's plain writer otherwise.
 */
package com.ai.bss.log.config;

import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.InfluxDBClientFactory;
import com.influxdb.client.WriteApi;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Configuration
@ConditionalOnMissingBean(InfluxDBClient.class)
public class InfluxdbConfig {

    @Value("${spring.influxdb2.server:http://127.0.0.1:8086}")
    private String server = "http://127.0.0.1:8086";
    private String username = "admin";
    private String password = "admin";
    @Value("${spring.influxdb2.org:Empty}")
    private String org;
    @Value("${spring.influxdb2.bucket:Empty}")
    private String bucket;
    @Value("${spring.influxdb2.token:Empty}")
    private String token;
    /**
     * Spring converts the text case-insensitively, so the default False yields false and the plain
     * writer is chosen.
     */
    @Value("${spring.influxdb2.enableBatch:False}")
    private Boolean enableBatch = false;

    /**
     * Static nested component that holds the batching settings; its name matches the library's
     * WriteOptions, which is why that class is written fully qualified below.
     */
    @Component
    public static class WriteOptions {
        public static final int DEFAULT_BATCH_SIZE = 1000;
        public static final int DEFAULT_FLUSH_INTERVAL = 1000;
        public static final int DEFAULT_JITTER_INTERVAL = 0;
        public static final int DEFAULT_RETRY_INTERVAL = 10000;
        public static final int DEFAULT_BUFFER_LIMIT = 10000;

        @Value("${spring.influxdb2.write-options.batch-size:1000}")
        private Integer batchSize = DEFAULT_BATCH_SIZE;
        /**
         * Intervals are in milliseconds, as the client's WriteOptions builder reads them, so the
         * defaults flush every 1000 ms and retry after 10000 ms.
         */
        @Value("${spring.influxdb2.write-options.flushInterval:1000}")
        private Integer flushInterval = DEFAULT_FLUSH_INTERVAL;
        @Value("${spring.influxdb2.write-options.jitterInterval:0}")
        private Integer jitterInterval = DEFAULT_JITTER_INTERVAL;
        @Value("${spring.influxdb2.write-options.retryInterval:10000}")
        private Integer retryInterval = DEFAULT_RETRY_INTERVAL;
        @Value("${spring.influxdb2.write-options.bufferLimit:10000}")
        private Integer bufferLimit = DEFAULT_BUFFER_LIMIT;

        public void setBatchSize(Integer batchSize) {
            this.batchSize = batchSize;
        }

        public void setFlushInterval(Integer flushInterval) {
            this.flushInterval = flushInterval;
        }

        public void setJitterInterval(Integer jitterInterval) {
            this.jitterInterval = jitterInterval;
        }

        public void setRetryInterval(Integer retryInterval) {
            this.retryInterval = retryInterval;
        }

        public void setBufferLimit(Integer bufferLimit) {
            this.bufferLimit = bufferLimit;
        }

        public Integer getBatchSize() {
            return batchSize;
        }

        public Integer getFlushInterval() {
            return flushInterval;
        }

        public Integer getJitterInterval() {
            return jitterInterval;
        }

        public Integer getRetryInterval() {
            return retryInterval;
        }

        public Integer getBufferLimit() {
            return bufferLimit;
        }
    }

    /**
     * The nested settings component, not the writeOptions() bean method below despite the shared
     * name.
     */
    @Autowired
    private WriteOptions writeOptions;

    /**
     * Spring calls close on the client when the context shuts down.
     */
    @Bean(destroyMethod = "close")
    public InfluxDBClient influxDBClient() {
        // org and bucket become the client's defaults for writes and queries that do not name
        // their own.
        return InfluxDBClientFactory.create(server, token.toCharArray(), org, bucket);
    }

    @Bean
    public com.influxdb.client.WriteOptions writeOptions() {
        return com.influxdb.client.WriteOptions.builder()
                .batchSize(writeOptions.getBatchSize())
                .flushInterval(writeOptions.getFlushInterval())
                .jitterInterval(writeOptions.getJitterInterval())
                .retryInterval(writeOptions.getRetryInterval())
                .bufferLimit(writeOptions.getBufferLimit())
                .build();
    }

    @Bean
    public WriteApi writeApi() {
        // The null check guards the Boolean before unboxing. Because Spring proxies @Configuration
        // bean methods, calling influxDBClient() and writeOptions() here returns the container's
        // single instances rather than creating a second client.
        if (enableBatch!= null && enableBatch) {
            return influxDBClient().getWriteApi(writeOptions());
        } else {
            // Without explicit options, the client builds its WriteApi from the library's default
            // write options.
            return influxDBClient().getWriteApi();
        }
    }

}
