/*
 * Checks the operate-log and link-log queries and the hourly event chart against a live
 * Elasticsearch at es.server. Data is written through LogInfoUtil or straight through
 * Elasticsearch's REST API, then read back through MockMvc. Each test makes its keys unique with
 * System.nanoTime, so documents left in the shared indices by earlier runs fall outside its
 * filters. Writes are made searchable before querying, either with an explicit _refresh call or
 * with refresh=true on indexing.
 */
package com.ai.bss.log.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.utils.LogInfoUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * 默认持久化方式（Elasticsearch）下的日志与事件图表，需要 127.0.0.1:9201 上的 Elasticsearch
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class ElasticsearchJobsTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private LogInfoUtil logInfoUtil;

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @Value("${es.server}")
    private String esServer;

    /**
     * Posts a raw JSON body to an Elasticsearch path and returns the response text; the tests call
     * it only for its effect, to refresh an index or index a document.
     */
    private String elasticsearch(String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + esServer + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Elasticsearch 上打开着的 HTTP 连接数 */
    private int openConnections() throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + esServer + "/_nodes/stats/http")).build();
        // findValue returns the first current_open found anywhere in the node stats tree, so with
        // several nodes only the first node's count is compared.
        return new ObjectMapper().readTree(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body()).findValue("current_open").asInt();
    }

    private JsonNode postJson(String url, String body) throws Exception {
        // UTF-8 is the fallback when the response declares no charset, so labels such as 正常 decode
        // correctly.
        return new ObjectMapper().readTree(mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void operateLogsFoundByStateAndOperateNewestFirst() throws Exception {
        String operate = "createCa" + System.nanoTime();
        logInfoUtil.insertLog(LogInfoState.NORMAL, operate, Collections.singletonMap("caName", "dev1"));
        // Separates the two inserts in time so the newest-first order checked below has a clear
        // first entry, dev2.
        Thread.sleep(5);
        logInfoUtil.insertLog(LogInfoState.NORMAL, operate, Collections.singletonMap("caName", "dev2"));
        // A different operate value must not be counted, which keeps the total at 2.
        logInfoUtil.insertLog(LogInfoState.NORMAL, "deleteCa" + System.nanoTime(), Collections.singletonMap("caName", "dev1"));
        elasticsearch("/operate_log/_refresh", "");

        // size 1 returns only the newest match, while totalResultNumber still counts both.
        JsonNode page = postJson("/log/log/queryOperateLog", "{\"state\":\"正常\",\"operate\":\"" + operate + "\",\"pageNum\":1,\"size\":1}");
        assertEquals(2, page.get("totalResultNumber").asInt());
        assertEquals(1, page.get("result").size());
        JsonNode log = page.get("result").get(0);
        assertEquals("{\"caName\":\"dev2\"}", log.get("msgJson").asText());
        // insertLog is given no operator, so this value is filled in by the application.
        assertEquals("admin", log.get("operator").asText());
        assertEquals("正常", log.get("state").asText());

        // Page 2 of size 1 holds the older entry; state is left out here, so the operate filter
        // alone selects it.
        page = postJson("/log/log/queryOperateLog", "{\"operate\":\"" + operate + "\",\"pageNum\":2,\"size\":1}");
        assertEquals("{\"caName\":\"dev1\"}", page.get("result").get(0).get("msgJson").asText());
    }

    @Test
    void linkLogFoundByClientId() throws Exception {
        String clientId = "client" + System.nanoTime();
        logInfoUtil.insertLog(clientId, LogInfoState.ERROR, "connect", "{\"ip\":\"127.0.0.1\"}");
        // This clientId contains the first one as a substring, so a total of 1 shows the clientId
        // filter does not match it.
        logInfoUtil.insertLog("other" + clientId, LogInfoState.ERROR, "connect", "{}");
        elasticsearch("/link_log/_refresh", "");

        JsonNode page = postJson("/log/log/queryLinkLog", "{\"clientId\":\"" + clientId + "\"}");
        assertEquals(1, page.get("totalResultNumber").asInt());
        JsonNode log = page.get("result").get(0);
        assertEquals(clientId, log.get("clientId").asText());
        assertEquals("异常", log.get("state").asText());
        assertEquals("{\"ip\":\"127.0.0.1\"}", log.get("msgJson").asText());
    }

    @Test
    void logQueriesCloseTheirConnections() throws Exception {
        logInfoUtil.insertLog(LogInfoState.NORMAL, "getCa", Collections.emptyMap());
        logInfoUtil.insertLog("client", LogInfoState.NORMAL, "connect", "{}");
        // Baseline of open HTTP connections on the node before the ten queries below.
        int before = openConnections();
        for (int i = 0; i < 5; i++) {
            assertEquals("0", postJson("/log/log/queryOperateLog", "{}").get("resultCode").asText());
            assertEquals("0", postJson("/log/log/queryLinkLog", "{}").get("resultCode").asText());
        }
        // Allowing a lower count tolerates connections that closed meanwhile; queries that each
        // left one open would raise it by up to ten.
        assertTrue(openConnections() <= before);
    }

    @Test
    void eventChartAveragesFieldPerHour() throws Exception {
        // "9" + resourceId below is a different id ending in the same digits, and its reading of
        // 99 must not reach any bucket.
        String resourceId = String.valueOf(System.nanoTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[][] events = {{resourceId, "2026-01-01 10:15:00", "20"}, {resourceId, "2026-01-01 10:45:00", "22"},
                {resourceId, "2026-01-01 11:30:00", "30"}, {resourceId, "2026-01-01 12:10:00", "25.5"},
                {resourceId, "2026-01-01 12:50:00", "26"}, {"9" + resourceId, "2026-01-01 11:10:00", "99"}};
        for (String[] event : events) {
            // refresh=true makes each document searchable at once; detailInfo is itself a JSON
            // string, so the reading sits at data.temperature inside it.
            elasticsearch("/es_terminal_event/_doc?refresh=true", "{\"resourceId\":\"" + event[0] + "\",\"eventSpecId\":\"temp\","
                    + "\"eventTime\":" + format.parse(event[1]).getTime() + ",\"eventTimeStr\":\"" + event[1] + "\","
                    + "\"detailInfo\":\"{\\\"data\\\":{\\\"temperature\\\":" + event[2] + "}}\"}");
        }

        JsonNode chart = postJson("/statistical/getEventCharts", "{\"calField\":\"temperature\",\"from\":\"2026-01-01 10:00:00\","
                + "\"to\":\"2026-01-01 13:00:00\",\"deviceId\":\"" + resourceId + "\",\"eventSpecId\":\"temp\",\"interval\":\"hour\",\"size\":100}");
        assertEquals("[\"01-01 10:00\",\"01-01 11:00\",\"01-01 12:00\"]", chart.at("/xAxis/0/data").toString());
        // Hourly averages: at 10:00, (20+22)/2 = 21.0; at 11:00 only 30, because the 99 belongs to
        // the other resource; at 12:00, (25.5+26)/2 = 25.75.
        assertEquals("[21.0,30.0,25.75]", chart.at("/series/0/data").toString());
    }
}
