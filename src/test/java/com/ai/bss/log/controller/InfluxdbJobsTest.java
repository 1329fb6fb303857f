/*
 * Runs the log queries with persistence type influxdb, pointing the application's InfluxDB 2
 * client at an in-process InfluxDbServer. The server is started in the @DynamicPropertySource
 * method, which runs before the Spring context is built, so its real port can be registered as
 * spring.influxdb2.server; @AfterAll stops it. Written logs reach the server in batches, so every
 * read goes through query, which polls until the expected total appears.
 */
package com.ai.bss.log.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.influxdb.client.WriteOptions;
import com.sun.net.httpserver.HttpServer;

import influxdb.standin.InfluxDbServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 持久化方式 influxdb 下的日志，InfluxDB 2 替代品在本测试中启动
 */
@SpringBootTest(properties = {"termianl.eventdata.persistence.type=influxdb", "spring.influxdb2.write-options.batch-size=500"})
@AutoConfigureMockMvc
@ActiveProfiles("test")
class InfluxdbJobsTest {

    // Static because the static property-source and @AfterAll methods create and stop it.
    private static HttpServer influx;

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private LogInfoUtil logInfoUtil;

    @Autowired
    private WriteOptions writeOptions;

    @DynamicPropertySource
    static void influxServer(DynamicPropertyRegistry registry) throws IOException {
        // The bound port is read from the server's address rather than assumed.
        influx = InfluxDbServer.start(0);
        registry.add("spring.influxdb2.server", () -> "http://127.0.0.1:" + influx.getAddress().getPort());
    }

    @AfterAll
    static void stopInflux() {
        influx.stop(0);
    }

    /** 写入按批次每秒刷新一次：等到总数达到预期 */
    private JsonNode query(String url, String body, int expectedTotal) throws Exception {
        JsonNode page = null;
        // Makes up to 50 attempts 200 ms apart, about 10 s, with no wait before the first. An
        // expectedTotal of 0 stops after the first response. If the total never arrives, the last
        // page is returned and the caller's assertions fail.
        for (int i = 0; i < 50 && (page == null || page.get("totalResultNumber").asInt() < expectedTotal); i++) {
            Thread.sleep(page == null ? 0 : 200);
            page = new ObjectMapper().readTree(mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body))
                    .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        }
        return page;
    }

    @Test
    void operateLogsFilteredByStateRegexAndOperatorAndPaged() throws Exception {
        for (int i = 0; i < 3; i++) {
            logInfoUtil.insertLog(LogInfoState.NORMAL, "create \"ca\"", Collections.singletonMap("caName", "dev" + i));
        }
        logInfoUtil.insertLog(LogInfoState.ERROR, "create \"ca\"", Collections.singletonMap("caName", "bad"));

        // state ^正 acts as a regex anchored at the start, matching 正常 but not 异常. operate holds
        // quotes, JSON-escaped here, which the query must carry through intact.
        String filter = "\"state\":\"^正\",\"operator\":\"admin\",\"operate\":\"create \\\"ca\\\"\"";
        JsonNode first = query("/log/log/queryOperateLog", "{" + filter + ",\"pageNum\":1,\"size\":2}", 3);
        assertEquals(3, first.get("totalResultNumber").asInt());
        assertEquals(2, first.get("result").size());
        JsonNode second = query("/log/log/queryOperateLog", "{" + filter + ",\"pageNum\":2,\"size\":2}", 3);
        assertEquals(1, second.get("result").size());

        // Page order is not asserted; the set checks that the two pages together hold all three
        // messages.
        Set<String> messages = new HashSet<>();
        first.get("result").forEach(log -> messages.add(log.get("msgJson").asText()));
        messages.add(second.get("result").get(0).get("msgJson").asText());
        assertEquals(Set.of("{\"caName\":\"dev0\"}", "{\"caName\":\"dev1\"}", "{\"caName\":\"dev2\"}"), messages);
        assertEquals("create \"ca\"", second.get("result").get(0).get("operate").asText());

        assertEquals(1, query("/log/log/queryOperateLog", "{\"state\":\"异常\"}", 1).get("totalResultNumber").asInt());
        assertEquals(0, query("/log/log/queryOperateLog", "{\"operator\":\"nobody\"}", 0).get("totalResultNumber").asInt());
        // 以反斜杠结尾的状态仍是一个完整的正则字面量
        JsonNode none = query("/log/log/queryOperateLog", "{\"state\":\"正常\\\\\"}", 0);
        assertEquals("0", none.get("resultCode").asText());
        assertEquals(0, none.get("totalResultNumber").asInt());
    }

    @Test
    void writeOptionsTakenFromSettings() {
        // The batch-size value set in the @SpringBootTest properties must reach the injected
        // WriteOptions bean.
        assertEquals(500, writeOptions.getBatchSize());
    }

    @Test
    void linkLogsFoundByClientId() throws Exception {
        // A comma and a space are characters the InfluxDB line protocol must escape, and this
        // clientId has to come back unchanged.
        logInfoUtil.insertLog("client, 1", LogInfoState.NORMAL, "connect", "{\"ip\":\"127.0.0.1\"}");
        logInfoUtil.insertLog("client2", LogInfoState.NORMAL, "connect", "{}");

        // Exact match: client2 must not be returned.
        JsonNode page = query("/log/log/queryLinkLog", "{\"clientId\":\"client, 1\"}", 1);
        assertEquals(1, page.get("totalResultNumber").asInt());
        JsonNode log = page.get("result").get(0);
        assertEquals("client, 1", log.get("clientId").asText());
        assertEquals("正常", log.get("state").asText());
        assertEquals("{\"ip\":\"127.0.0.1\"}", log.get("msgJson").asText());
    }
}
