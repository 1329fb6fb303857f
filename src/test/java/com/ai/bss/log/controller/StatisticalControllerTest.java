/*
 * Checks the chart endpoints against fixed rows written with JdbcTemplate before each test: pie
 * charts as name/value pairs, bar and line charts as x-axis labels plus one series. The setup
 * empties all six tables first, so every count below comes only from these rows. Its SQL uses
 * NOW() and DATE_SUB with INTERVAL, which needs a MySQL-compatible database.
 */
package com.ai.bss.log.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class StatisticalControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void insertRows() {
        for (String table : new String[]{"res_terminal", "rb_cha_spec_val", "cb_spec", "res_resource_spec", "RES_TERMINAL_COMMAND", "cb_warn"}) {
            jdbcTemplate.update("delete from " + table);
        }
        // Code-to-label table: states 1 and 2, protocols 11 and 12, data format 21, auth 31.
        jdbcTemplate.update("insert into rb_cha_spec_val values (1,'在线'),(2,'离线'),(11,'MQTT'),(12,'HTTP'),(21,'JSON'),(31,'一型一密')");
        jdbcTemplate.update("insert into cb_spec values (100,'温度计',NOW()),(200,'电表',DATE_SUB(NOW(), INTERVAL 2 MONTH))");
        // 12台设备：10台本月在线的温度计，1台两个月前的离线电表，1台状态未知的电表
        for (int i = 0; i < 10; i++) {
            jdbcTemplate.update("insert into res_terminal values (1,100,NOW())");
        }
        // State 9 has no label, so terminalOnline counts it as 其他.
        jdbcTemplate.update("insert into res_terminal values (2,200,DATE_SUB(NOW(), INTERVAL 2 MONTH)),(9,200,DATE_SUB(NOW(), INTERVAL 2 MONTH))");
        // Product 300 has 1 in the second column and is left out of the product charts: MQTT
        // counts 1, not 2, and JSON counts 2, not 3. Product 200's null auth becomes 其他.
        jdbcTemplate.update("insert into res_resource_spec values (100,0,11,21,31),(200,0,12,21,null),(300,1,11,21,31)");
        // For id 7 there is dev-a twice and dev-b once; status 3 shows as 成功 (2 rows) and 4 as 失败
        // (1 row). The id-8 row is excluded by the path id.
        jdbcTemplate.update("insert into RES_TERMINAL_COMMAND values (7,'dev-a',3),(7,'dev-a',3),(7,'dev-b',4),(8,'dev-c',1)");
        // Levels are 1×3, 3×1 and 5×2; the chart still lists levels 2 and 4, each with 0.
        jdbcTemplate.update("insert into cb_warn values (1),(1),(1),(3),(5),(5)");
    }

    private JsonNode chart(String path) throws Exception {
        return new ObjectMapper().readTree(mockMvc.perform(get("/statistical/" + path)).andReturn().getResponse().getContentAsString());
    }

    private static String barOrLine(JsonNode chart) {
        // Joins the two JSON arrays with no separator, e.g. ["温度计","电表"][10,2].
        return chart.at("/xAxis/0/data").toString() + chart.at("/series/0/data");
    }

    @Test
    void pieChartsCountByDisplayValue() throws Exception {
        assertEquals("[{\"name\":\"其他\",\"value\":1},{\"name\":\"在线\",\"value\":10},{\"name\":\"离线\",\"value\":1}]",
                chart("terminalOnline").at("/series/0/data").toString());
        assertEquals("[{\"name\":\"HTTP\",\"value\":1},{\"name\":\"MQTT\",\"value\":1}]",
                chart("productCountInProtocol").at("/series/0/data").toString());
        assertEquals("[{\"name\":\"JSON\",\"value\":2}]", chart("productCountOfDataFormat").at("/series/0/data").toString());
        assertEquals("[{\"name\":\"其他\",\"value\":1},{\"name\":\"一型一密\",\"value\":1}]",
                chart("productCountOfAuth").at("/series/0/data").toString());
    }

    @Test
    void barChartsCountPerProductAndCommand() throws Exception {
        assertEquals("[\"温度计\",\"电表\"][10,2]", barOrLine(chart("terminalCountOfProduct")));
        assertEquals("[\"dev-a\",\"dev-b\"][2,1]", barOrLine(chart("commandCountOfTerminal/7")));
        assertEquals("[\"失败\",\"成功\"][1,2]", barOrLine(chart("commendCountOfStatus/7")));
    }

    @Test
    void warnLevelCountPutsLevelsOnAxisAndCountsAsValues() throws Exception {
        assertEquals("[\"1\",\"2\",\"3\",\"4\",\"5\"][3,0,1,0,2]", barOrLine(chart("warnLevelCount")));
    }

    @Test
    void addedCountsCoverLastTwelveMonths() throws Exception {
        List<String> months = new ArrayList<>();
        List<Integer> terminals = new ArrayList<>();
        List<Integer> products = new ArrayList<>();
        // Expected axis: the last 12 months, oldest first, as yyyy-MM. This month has 10 terminals
        // and 1 product; two months ago has 2 terminals and 1 product.
        for (int i = 11; i >= 0; i--) {
            months.add("\"" + YearMonth.now().minusMonths(i) + "\"");
            terminals.add(i == 0 ? 10 : i == 2 ? 2 : 0);
            products.add(i == 0 || i == 2 ? 1 : 0);
        }
        // List.toString puts a space after each comma; removing it matches compact JSON.
        assertEquals(months.toString().replace(" ", "") + terminals.toString().replace(" ", ""), barOrLine(chart("addedTerminalCount")));
        assertEquals(months.toString().replace(" ", "") + products.toString().replace(" ", ""), barOrLine(chart("addedProductCount")));
    }
}
