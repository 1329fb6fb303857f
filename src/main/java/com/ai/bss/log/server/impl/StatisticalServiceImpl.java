/*
 * Builds chart option JSON strings for a statistics dashboard. Most public methods run one native
 * SQL count query through the injected EntityManager, unwrapped to a Hibernate SQLQuery so each
 * row comes back as a map of "key" (or "key_as_string") and "doc_count". converter turns those
 * rows into a ChartVo with one series, and completeChar writes the serialized axis, series and
 * legends into a fixed JSON template. getChartVo instead posts a search to Elasticsearch over
 * HTTP. getKeyList builds the time buckets, convertData averages one field per bucket, and
 * converterAvg shapes the result as a line series. Apart from the injected EntityManager and the
 * configured search address, the class holds no state.
 */
package com.ai.bss.log.server.impl;

import com.ai.bss.log.entity.ChartParam;
import com.ai.bss.log.entity.ChartVo;
import com.ai.bss.log.server.StatisticalService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mzlion.easyokhttp.HttpClient;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description: 统计分析功能接口
 */
@Service
public class StatisticalServiceImpl implements StatisticalService {

    private static final Logger log = LoggerFactory.getLogger(StatisticalServiceImpl.class);

    /**
     * Shared JPA EntityManager; every SQL-backed method builds its native query on it.
     */
    @Autowired
    EntityManager entityManager;

    @Value("${es.server:203.0.113.1:10021}")
    private String esUrl;

    /**
     * Pie chart of terminal counts, one slice per state display value.
     */
    @Override
    public String terminalOnline() {
        // The left join keeps terminals whose state has no matching spec value. They group under a
        // null DISPLAY_VALUE, and converter labels that group "其他".
        String sql = "select count(1) doc_count, rv.DISPLAY_VALUE 'key' from res_terminal t " +
                "left join rb_cha_spec_val rv on t.RES_STATE = rv.CHA_SPEC_VAL_ID group by rv.DISPLAY_VALUE;";
        Query query = entityManager.createNativeQuery(sql);
        // addScalar fixes the column types, so doc_count arrives as a Long and key as a String.
        // ALIAS_TO_ENTITY_MAP turns each row into a map keyed by column alias, which is the shape
        // converter reads.
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // Passing null begin and end bounds only works because these rows carry "key" and not
        // "key_as_string". A key_as_string row would unbox the nulls in substring and fail.
        ChartVo pie = converter(resultList, null, null, "pie",
                JSONObject.parseObject("{\"name\":\"设备状态\"," +
                        "\"avoidLabelOverlap\":false," +
                        "\"type\":\"pie\"," +
                        "\"radius\":[\"50%\",\"70%\"]}"));

        // ${axis} supplies the legend data (one name per slice) and ${series} the single pie
        // series. This template has no ${legends} placeholder.
        String charTemplate = "{\"tooltip\":{\"trigger\":\"item\",\"formatter\":\"{a}<br/>{b}:{c}({d}%)\"},\"legend\":{\"top\":\"bottom\",\"left\":\"center\",\"data\":${axis},\"itemWidth\":8,\"itemHeight\":8,\"textStyle\":{\"color\":\"#fff\",\"fontSize\":18}},\"series\":${series}}";
        return completeChar(pie, charTemplate);
    }

    /**
     * Bar chart of terminal counts per product spec, grouped by SPEC_ID.
     */
    @Override
    public String terminalCountOfProduct() {
        // Grouping is by t.SPEC_ID while the label is s.SPEC_NAME. Two specs with the same name
        // give two bars with the same label, and terminals with no spec give one bar labelled
        // "其他".
        String sql = "select count(1) doc_count, s.SPEC_NAME 'key' from res_terminal t " +
                "left join cb_spec s on t.SPEC_ID = s.SPEC_ID group by t.SPEC_ID";

        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // The extension object carries "type":"pie", but converter sets type to charType first and
        // merges extensions with putIfAbsent, so the series type stays "bar". Only name,
        // avoidLabelOverlap and radius are added.
        ChartVo pie = converter(resultList, null, null, "bar",
                JSONObject.parseObject("{\"name\":\"设备名称\"," +
                        "\"avoidLabelOverlap\":false," +
                        "\"type\":\"pie\"," +
                        "\"radius\":[\"50%\",\"70%\"]}"));

        // Category x-axis from ${axis}, value y-axis, a toolbox switch between line and bar, and
        // ${legends} for the legend data.
        String charTemplate = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";

        return completeChar(pie, charTemplate);
    }

    /**
     * Line chart of terminals created per month over the last twelve months. Months with no new
     * terminals show as 0.
     */
    @Override
    public String addedTerminalCount() {
        // The months subquery uses the MySQL user variable @date. It starts at NOW() minus one
        // year and adds one month before formatting each row, so twelve rows yield the month
        // eleven months ago through the current month as 'YYYY-MM'. Those rows are borrowed from
        // res_terminal with LIMIT 12, so the axis has min(12, terminal count) months, and it is
        // empty when the table is empty. The "\\:" becomes "\:" in the SQL text, which stops
        // Hibernate from reading ":=" as a named parameter.
        String sql = "select months.day key_as_string, ifnull(counts.doc_count, 0) doc_count " +
                "from (SELECT DATE_FORMAT(@date \\:= DATE_ADD(@date, interval 1 month), '%Y-%m') day " +
                "      from (SELECT @date \\:= DATE_ADD(NOW(), interval -1 year ) from res_terminal limit 12) as rtdSTD) months " +
                "   left join " +
                "        (select DATE_FORMAT(t.CREATE_DATE, '%Y-%m') key_as_string, count(1) doc_count " +
                "        from res_terminal t " +
                "        group by key_as_string) counts " +
                "   on months.day = counts.key_as_string";

        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key_as_string", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // Bounds 0..7 keep the whole 'YYYY-MM' label. For example "2024-05"-style keys are seven
        // characters, so substring(0, 7) returns them unchanged.
        ChartVo pie = converter(resultList, 0, 7, "line",
                JSONObject.parseObject("{\"name\":\"设备新增\"}"));

        String charTemplate = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";

        // The result is the template with axis, series and legends filled in.
        return completeChar(pie, charTemplate);
    }

    /**
     * Line chart of product specs created per month over the same twelve-month window as
     * addedTerminalCount.
     */
    @Override
    public String addedProductCount() {
        // IS_TEMPLATE = 0 sits in the ON clause and not in a WHERE clause. Template specs still
        // appear, but with null cb_spec columns, so they form a null-month group that joins to no
        // month and drops out of the chart. The month list again depends on res_terminal having at
        // least twelve rows.
        String sql = "select months.day key_as_string, ifnull(counts.doc_count, 0) doc_count " +
                "from (SELECT DATE_FORMAT(@date \\:= DATE_ADD(@date, interval 1 month), '%Y-%m') day " +
                "      from (SELECT @date \\:= DATE_ADD(NOW(), interval -1 year ) from res_terminal limit 12) as rtdSTD) months " +
                "   left join " +
                "        (select count(1) doc_count, DATE_FORMAT(s.CREATE_DATE, '%Y-%m') key_as_string" +
                "        from res_resource_spec rs" +
                "        left join cb_spec s on rs.SPEC_ID = s.SPEC_ID " +
                "        and rs.IS_TEMPLATE = 0 " +
                "        group by key_as_string) counts " +
                "   on months.day = counts.key_as_string";

        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key_as_string", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // The same 0..7 slice keeps the full 'YYYY-MM' month label.
        ChartVo pie = converter(resultList, 0, 7, "line",
                JSONObject.parseObject("{\"name\":\"产品新增\"}"));

        String charTemplate = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";

        return completeChar(pie, charTemplate);
    }

    /**
     * Pie chart of non-template product specs grouped by physical-protocol display value.
     */
    @Override
    public String productCountInProtocol() {
        // `key` is backquoted in GROUP BY because KEY is a reserved word in MySQL. Grouping by the
        // alias merges all unmatched protocols under one null key.
        String sql = "select count(1) doc_count, pv.DISPLAY_VALUE 'key'" +
                " from res_resource_spec rs " +
                "left join rb_cha_spec_val pv on rs.PHYSICAL_PROTOCOL = pv.CHA_SPEC_VAL_ID" +
                " where rs.IS_TEMPLATE = 0 group by `key`";

        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // The 0 and 7 bounds have no effect here, since rows carry "key" and the substring step
        // applies only to key_as_string rows.
        ChartVo pie = converter(resultList, 0, 7, "pie",
                JSONObject.parseObject("{\"name\":\"物理协议\"," +
                        "\"avoidLabelOverlap\":false," +
                        "\"type\":\"pie\"," +
                        "\"radius\":[\"50%\",\"70%\"]}"));

        String charTemplate = "{ " +
                "\"tooltip\": { \"trigger\": \"item\", \"formatter\": \"{a} <br/>{b}: {c} ({d}%)\" }, " +
                "\"legend\": { \"top\": \"bottom\", \"left\": \"center\", \"data\": ${axis}, \"itemWidth\": 8, \"itemHeight\": 8, \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"series\": ${series} } ";

        return completeChar(pie, charTemplate);
    }

    /**
     * Pie chart of non-template product specs grouped by data exchange format display value.
     */
    @Override
    public String productCountOfDataFormat() {

        // The quoted aliases 'doc_count' and 'key' still match the addScalar names below, because
        // MySQL accepts string literals as column aliases.
        String sql = "select count(1) 'doc_count', rcs.DISPLAY_VALUE 'key' from res_resource_spec rs " +
                "left join rb_cha_spec_val rcs on rs.DATA_EXCHANGE_PROTOCAL = rcs.CHA_SPEC_VAL_ID" +
                " where rs.IS_TEMPLATE = 0 group by rcs.DISPLAY_VALUE";

        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        ChartVo pie = converter(resultList, null, null, "pie",
                JSONObject.parseObject("{\"name\":\"数据格式\"," +
                        "\"avoidLabelOverlap\":false," +
                        "\"type\":\"pie\"," +
                        "\"radius\":[\"50%\",\"70%\"]}"));

        String charTemplate = "{ " +
                "\"tooltip\": { \"trigger\": \"item\", \"formatter\": \"{a} <br/>{b}: {c} ({d}%)\" }, " +
                "\"legend\": { \"top\": \"bottom\", \"left\": \"center\", \"data\": ${axis}, \"itemWidth\": 8, \"itemHeight\": 8, \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"series\": ${series} } ";
        return completeChar(pie, charTemplate);
    }

    /**
     * Pie chart of non-template product specs grouped by the display value of their ENCRYPTION
     * setting.
     */
    @Override
    public String productCountOfAuth() {
        String sql = "select count(1) doc_count, rcs.DISPLAY_VALUE 'key'" +
                " from res_resource_spec rs" +
                " left join rb_cha_spec_val rcs on rs.ENCRYPTION = rcs.CHA_SPEC_VAL_ID" +
                " where rs.IS_TEMPLATE = 0" +
                " group by rcs.DISPLAY_VALUE";
        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // An empty extension object means the series gets only data and type. It has no name, so
        // the tooltip's {a} has no series name to show.
        ChartVo pie = converter(resultList, null, null, "pie", new JSONObject());

        String charTemplate = "{ " +
                "\"tooltip\": { \"trigger\": \"item\", \"formatter\": \"{a} <br/>{b}: {c} ({d}%)\" }, " +
                "\"legend\": { \"top\": \"bottom\", \"left\": \"center\", \"data\": ${axis}, \"itemWidth\": 8, \"itemHeight\": 8, \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"series\": ${series} } ";
        return completeChar(pie, charTemplate);
    }

    /**
     * Bar chart of command counts per resource name, for one resource spec id.
     */
    @Override
    public String commandCountOfTerminal(Long id) {
        String sql = "select count(1) doc_count, rtc.RESOURCE_NAME 'key' from RES_TERMINAL_COMMAND rtc" +
                " where rtc.RESOURCE_SPEC_ID = ${id}" +
                " group by rtc.RESOURCE_NAME";


        // The id is inserted as decimal text. A null id becomes the text "null", and "= null"
        // matches no rows in SQL, so the chart is empty.
        sql = sql.replace("${id}", String.valueOf(id));

        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // Bounds 5..16 are ignored because rows have "key", not "key_as_string".
        ChartVo pie = converter(resultList, 5, 16, "bar", new JSONObject());

        String charTemplate = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";
        return completeChar(pie, charTemplate);
    }

    /**
     * Bar chart of command counts per status for one resource spec id, using fixed labels for
     * status codes 1 to 4.
     */
    @Override
    public String commendCountOfStatus(Long id) {
        // Grouping is on the raw COMMAND_STATUS, so several unknown codes each give a separate bar
        // labelled '其他'. The descending order puts status 4 ('失败') first on the axis, then 3, 2,
        // 1.
        String sql = "select count(1) doc_count, case rtc.COMMAND_STATUS when 1 then '等待中' when 2 then '超时' when 3 then '成功' when 4 then '失败' else '其他' end 'key' from RES_TERMINAL_COMMAND rtc " +
                " where rtc.RESOURCE_SPEC_ID = ${id}" +
                " group by rtc.COMMAND_STATUS" +
                " order by rtc.COMMAND_STATUS desc";
        Query query = entityManager.createNativeQuery(sql.replace("${id}", String.valueOf(id)));
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // Bounds 5..16 are unused here too, since the CASE result is aliased 'key'.
        ChartVo pie = converter(resultList, 5, 16, "bar", new JSONObject());

        String charTemplate = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";
        return completeChar(pie, charTemplate);
    }

    /**
     * Bar chart of warning counts for levels 1 to 5. Levels with no warnings show as 0.
     */
    @Override
    public String warnLevelCount() {
        // The t1 subquery counts @num up from 1, one row per cb_warn row with LIMIT 5, so it
        // yields levels 1..5 only when cb_warn has at least five rows. An empty cb_warn gives no
        // bars. Warnings whose LEVEL falls outside the generated numbers are dropped by the left
        // join.
        String sql = "select t1.num 'key', ifnull(t2.count, 0) 'doc_count' from (select @num \\:= @num + 1 num from (select @num \\:= 0 from cb_warn limit 5) wl) t1 left join (select count(1) 'count', cw.LEVEL 'key' from cb_warn cw group by cw.LEVEL) t2 on t1.num = t2.`key` order by t1.num";
        Query query = entityManager.createNativeQuery(sql);
        query.unwrap(SQLQuery.class)
                .addScalar("key", StandardBasicTypes.STRING)
                .addScalar("doc_count", StandardBasicTypes.LONG)
                .setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

        // getResultList 获取结果集
        List<Map> resultList = query.getResultList();

        // Level numbers arrive as the string "key", so the 5..16 bounds are not applied. The
        // series is named by the extension object.
        ChartVo pie = converter(resultList, 5, 16, "bar",
                JSONObject.parseObject("{\"name\":\"告警级别\"}"));

        String charTemplate = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";
        return completeChar(pie, charTemplate);
    }

    /**
     * Line chart of one numeric field averaged per time bucket, read from terminal events stored
     * in Elasticsearch.
     */
    @Override
    public String getChartVo(ChartParam chartParam) {
        // SimpleDateFormat is not thread-safe, so each call creates its own instance.
        SimpleDateFormat simpleDateFormatForTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // es query
        Map<String, Object> queryParam = Maps.newHashMap();

        // If parsing from fails, the error is logged and the calendar keeps the current time, so
        // startTime becomes now.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(simpleDateFormatForTime.parse(chartParam.getFrom()));
        } catch (ParseException e) {
            log.error("ParseException", e);
        }
        // Epoch milliseconds are stored as strings in the request's own params map, so they flow
        // into queryParam below.
        chartParam.getParams().put("startTime", c.getTimeInMillis() + "");
        try {
            // If parsing to fails, the calendar still holds the start time, so endTime equals
            // startTime.
            c.setTime(simpleDateFormatForTime.parse(chartParam.getTo()));
        } catch (ParseException e) {
            log.error("ParseException", e);
        }
        chartParam.getParams().put("endTime", c.getTimeInMillis() + "");


        // Everything copied here, including the startTime and endTime just added, is the source
        // for the placeholder values below.
        if (!Objects.isNull(chartParam.getParams())) {
            queryParam.putAll(chartParam.getParams());
        }

        ChartVo result = null;

        // 查询设备上报消息

        // 查询es
        String query = "{ " +
                "\"query\":{ " +
                "\"bool\":{ " +
                "\"must\":[ " +
                "{ " +
                "\"range\":{ " +
                "\"eventTime\":{ " +
                "\"gte\":\"${startTime}\", " +
                "\"lte\":\"${endTime}\", " +
                "\"include_lower\":true, " +
                "\"include_upper\":false, " +
                "\"boost\":1 } } }, " +
                "{ \"term\": { \"resourceId\": { \"value\": \"${resourceId}\" } }}, " +
                "{ \"term\": { \"eventSpecId\": { \"value\": \"${eventSpecId}\" } }}], " +
                "\"adjust_pure_negative\":true, " +
                "\"boost\":1 } }, " +
                "\"size\":\"${size}\", " +
                "\"sort\": { \"eventTime\": { \"order\": \"asc\" } } }";

        // Each value goes through jsonStringContent so a quote or backslash in a parameter cannot
        // end the surrounding JSON string. A missing parameter becomes the text null.
        query = query.replace("${startTime}", jsonStringContent(queryParam.get("startTime")));
        query = query.replace("${endTime}", jsonStringContent(queryParam.get("endTime")));
        query = query.replace("${resourceId}", jsonStringContent(queryParam.get("resourceId")));
        query = query.replace("${eventSpecId}", jsonStringContent(queryParam.get("eventSpecId")));
        query = query.replace("${size}", jsonStringContent(queryParam.get("size")));

        log.info("查询事件url：{}", esUrl);
        // A synchronous POST of the query body. Any HTTP or connection failure surfaces from
        // execute or asString.
        String responseData = HttpClient.textBody("http://" + esUrl + "/es_terminal_event/_search?pretty").json(query).execute().asString();
        JSONObject json = JSONObject.parseObject(responseData);
        // The matched documents sit under hits.hits. Each element's _source holds the event fields
        // that convertData reads.
        JSONArray arr = json.getJSONObject("hits").getJSONArray("hits");

        List<String> keys = null;
        try {
            // The bucket keys come from the params entries from, to and interval, not from
            // chartParam.getFrom and getTo used for the search range. interval must be month, day,
            // hour or minute, or no buckets are produced.
            keys = getKeyList(simpleDateFormatForTime.parse(String.valueOf(queryParam.get("from"))), simpleDateFormatForTime.parse(String.valueOf(queryParam.get("to"))), String.valueOf(queryParam.get("interval")));
        } catch (ParseException e) {
            log.error("获取X轴错误", e);
        }
        // Each bucket becomes one object with key_as_string and agg2.value, the shape converterAvg
        // reads.
        JSONArray convertedArr = convertData(arr, keys, chartParam.getCalField());

        result = converterAvg(convertedArr);


        // This repeats completeChar's serialization inline. proviceName is stored in root but no
        // placeholder uses it.
        Map<String, String> root = Maps.newHashMap();
        root.put("legends", JSON.toJSONString(result.getLegends()));
        root.put("axis", JSON.toJSONString(result.getAxisData()));
        if (Objects.nonNull(result.getAxisData1())) {
            root.put("axis1", JSON.toJSONString(result.getAxisData1()));
        }
        // DisableCircularReferenceDetect makes fastjson write repeated objects in full instead of
        // as "$ref" references, which a chart front end would not resolve.
        root.put("series", JSON.toJSONString(result.getSeries(),
                SerializerFeature.DisableCircularReferenceDetect));
        root.put("proviceName", chartParam.getProviceName());


        String chartStr = "{ \"color\": [\"#3398DB\"], " +
                "\"tooltip\": { \"trigger\": \"axis\", \"axisPointer\": { \"type\": \"shadow\" } }, " +
                "\"legend\": { \"data\":${legends}, \"itemWidth\": 8, \"top\": \"bottom\", \"left\": \"center\", \"textStyle\":{ \"color\":\"#fff\", \"fontSize\":18 } }, " +
                "\"toolbox\": { \"show\": true, \"feature\": { \"magicType\": {\"show\": true, \"type\": [\"line\", \"bar\"]}, \"restore\": {\"show\": true}, \"saveAsImage\": {\"show\": true} } }, " +
                "\"grid\": { \"left\": \"3%\", \"right\": \"4%\", \"bottom\": \"7%\", \"containLabel\": true }, " +
                "\"xAxis\": [ { \"type\": \"category\", \"data\": ${axis}, \"axisTick\": { \"alignWithLabel\": true }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } } } ], " +
                "\"yAxis\": { \"type\": \"value\", \"axisLabel\": { \"show\": true, \"interval\": \"auto\", \"formatter\": \"{value}\" }, \"axisLine\": { \"lineStyle\": { \"color\": \"#ccc\" } }, \"show\": true }, " +
                "\"series\": ${series} } ";

        // Only legends, axis and series are substituted. This template has no ${axis1}
        // placeholder.
        chartStr = chartStr.replace("${legends}", root.get("legends"));
        chartStr = chartStr.replace("${axis}", root.get("axis"));

        return chartStr.replace("${series}", root.get("series"));
    }

    /**
     * Returns the value's text escaped for use inside an existing JSON string, without the outer
     * quotes. For example, the text a"b is encoded as "a\"b" and returned as a\"b, and a null
     * value gives null.
     */
    private static String jsonStringContent(Object value) {
        String quoted = JSON.toJSONString(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Returns the bucket start times, formatted yyyy-MM-dd HH:mm:ss, from startTime truncated to
     * the interval unit, stepping one unit while still before endTime. For example, hour with
     * 10:25 to 13:00 on one day gives 10:00, 11:00 and 12:00. endTime itself is never a key. A
     * start at or after the end, or an unknown interval, gives an empty list.
     */
    private List<String> getKeyList(Date startTime, Date endTime, String interval) {
        SimpleDateFormat simpleDateFormatForTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<String> keyList = new ArrayList<>();

        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        switch (interval) {
            case "month":
                try {
                    // Month truncation keeps the first eight characters "yyyy-MM-" of the
                    // formatted start and appends day 01 at midnight.
                    calendarStart.setTime(simpleDateFormatForTime.parse(simpleDateFormatForTime.format(startTime).substring(0, 8) + "01 00:00:00"));
                } catch (ParseException e) {
                    log.error(e.getMessage());
                }
                calendarEnd.setTime(endTime);

                // Calendar.add rolls across month and year ends, so each key is the first of a
                // following month.
                while (calendarStart.before(calendarEnd)) {
                    keyList.add(simpleDateFormatForTime.format(calendarStart.getTime()));
                    calendarStart.add(Calendar.MONTH, 1);
                }
                break;
            case "day":
                try {
                    // Day truncation keeps the date part, up to character 11, and appends
                    // midnight.
                    calendarStart.setTime(simpleDateFormatForTime.parse(simpleDateFormatForTime.format(startTime).substring(0, 11) + " 00:00:00"));
                } catch (ParseException e) {
                    log.error("ParseException", e);
                }
                calendarEnd.setTime(endTime);

                while (calendarStart.before(calendarEnd)) {
                    keyList.add(simpleDateFormatForTime.format(calendarStart.getTime()));
                    calendarStart.add(Calendar.DATE, 1);
                }
                break;
            case "hour":
                try {
                    // Hour truncation keeps "yyyy-MM-dd HH" (13 characters) and appends ":00:00".
                    calendarStart.setTime(simpleDateFormatForTime.parse(simpleDateFormatForTime.format(startTime).substring(0, 13) + ":00:00"));
                } catch (ParseException e) {
                    log.error(e.getMessage());
                }
                calendarEnd.setTime(endTime);

                while (calendarStart.before(calendarEnd)) {
                    keyList.add(simpleDateFormatForTime.format(calendarStart.getTime()));
                    calendarStart.add(Calendar.HOUR, 1);
                }
                break;
            case "minute":
                try {
                    // Minute truncation keeps "yyyy-MM-dd HH:mm" (16 characters) and appends
                    // ":00".
                    String str = simpleDateFormatForTime.format(startTime).substring(0, 16);
                    calendarStart.setTime(simpleDateFormatForTime.parse(str + ":00"));
                } catch (ParseException e) {
                    log.error(e.getMessage());
                }
                calendarEnd.setTime(endTime);

                while (calendarStart.before(calendarEnd)) {
                    keyList.add(simpleDateFormatForTime.format(calendarStart.getTime()));
                    calendarStart.add(Calendar.MINUTE, 1);
                }
                break;
            default:
                break;
        }

        return keyList;
    }

    /**
     * Averages calField over the events that fall in each bucket of keys and returns one
     * {key_as_string, agg2:{value}} object per key, in key order. Each bucket scans the whole hit
     * array, so the cost is keys times hits.
     */
    private JSONArray convertData(JSONArray arr, List<String> keys, String calField) {
        JSONArray result = new JSONArray();

        // 取数范围为 key1 - key2;
        for (int i = 0; i < keys.size(); i++) {
            JSONObject item = new JSONObject();
            Double value = 0D;
            int count = 0;
            for (int j = 0; j < arr.size(); j++) {
                // An event used in an earlier bucket carries isHandled=true and is skipped, so no
                // event is counted twice. The flag is written into the hit array passed in.
                JSONObject eventObject = ((JSONObject) arr.get(j)).getJSONObject("_source");

                // 避免数据重复
                if (eventObject.getBoolean("isHandled") != null && eventObject.getBoolean("isHandled")) {
                    continue;
                }

                JSONObject dataPointValue = null;
                try {
                    // detailInfo may be stored as a JSON string wrapped in extra quotes. Leading
                    // and trailing quote characters are stripped before parsing. An event whose
                    // detailInfo cannot be parsed is skipped for this bucket.
                    dataPointValue = JSONObject.parseObject(eventObject.getString("detailInfo")
                            .replaceAll("^\"*", "").replaceAll("\"*$", ""));
                } catch (Exception e) {
                    continue;
                }

                // The first 19 characters match the key format yyyy-MM-dd HH:mm:ss. With both
                // strings fixed-width and zero-padded, compareTo orders them the same way as the
                // times they show.
                String eventTimeStr = eventObject.getString("eventTimeStr").substring(0, 19);
                // The last bucket has no following key, so it takes every remaining event at or
                // after its start time, including events past the requested end.
                if (i == keys.size() - 1) {

                    int result1 = eventTimeStr.compareTo(keys.get(i));

                    if (result1 >= 0) {
                        Double field = null;
                        try {
                            // The field is read from the data object of the parsed detailInfo. If
                            // data is missing, an exception is thrown and the event is skipped for
                            // this bucket.
                            field = dataPointValue.getJSONObject("data").getDouble(calField);
                        } catch (Exception e) {
                            continue;
                        }

                        value += field;
                        count++;
                        eventObject.put("isHandled", true);
                    }
                } else {
                    int result1 = eventTimeStr.compareTo(keys.get(i));
                    int result2 = eventTimeStr.compareTo(keys.get(i + 1));

                    // Other buckets are half-open: start inclusive, next key exclusive. With keys
                    // 10:00 and 11:00, an event at 10:59:59 falls in the first and one at 11:00:00
                    // in the second.
                    if (result1 >= 0 && result2 < 0) {
                        Double field = null;
                        try {
                            field = dataPointValue.getJSONObject("data").getDouble(calField);
                        } catch (Exception e) {
                            continue;
                        }

                        value += field;
                        count++;
                        eventObject.put("isHandled", true);
                    }
                }

            }

            item.put("key_as_string", keys.get(i));
            JSONObject valueObject = new JSONObject();
            // An empty bucket gets the integer 0 instead of dividing by zero. A bucket whose
            // values sum to exactly 0 also gets 0. Otherwise the value is the mean, for example
            // 20.5 and 21.5 give 42.0 / 2 = 21.0.
            if (count == 0 || value.compareTo(0D) == 0) {
                valueObject.put("value", 0);
            } else {
                valueObject.put("value", value / count);
            }
            item.put("agg2", valueObject);
            result.add(item);
        }

        return result;
    }

    /**
     * Builds a single line series from convertData output. Axis labels come from the bucket keys,
     * and values are rounded to two decimals.
     */
    private ChartVo converterAvg(JSONArray arr) {
        List<String> axisList = Lists.newArrayList();

        List<String> legends = Lists.newArrayList();
        legends.add("App启动的用户数");

        List<Double> valus = Lists.newArrayList();

        List<JSONObject> series = Lists.newArrayList();
        JSONObject json = new JSONObject();
        series.add(json);
        if (!Objects.isNull(arr) && arr.size() > 0) {
            arr.forEach(t -> {
                JSONObject tp = (JSONObject) t;
                if (tp.containsKey("key_as_string")) {
                    // Characters 5..16 of "yyyy-MM-dd HH:mm:ss" give "MM-dd HH:mm", so the axis
                    // omits the year and seconds.
                    axisList.add(tp.getString("key_as_string").substring(5, 16));
                } else {
                    if (StringUtils.isBlank(tp.getString("key"))) {
                        axisList.add("其他");
                    } else {
                        axisList.add(tp.getString("key"));
                    }
                }

                if (tp.containsKey("agg2")) {
                    Double d = tp.getJSONObject("agg2").getDouble("value");
                    if (Objects.isNull(d)) {
                        d = 0D;
                    }
                    // HALF_UP at scale 2 turns 21.456 into 21.46. new BigDecimal(double) uses the
                    // double's exact binary value, so the rounding works on that value.
                    BigDecimal b = new BigDecimal(d);
                    d = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    valus.add(d);
                }
            });
        }

        json.put("data", valus);
        json.put("type", "line");

        // The series name is added with putIfAbsent after data and type are set, so it cannot
        // overwrite them.
        JSONObject obj = JSONObject.parseObject("{\"name\":\"湿度\"}");
        for (String str : obj.keySet()) {
            json.putIfAbsent(str, obj.get(str));
        }

        // Only the axis data and series are set on the ChartVo.
        return ChartVo.builder().axisData(axisList).series(series).build();
    }

    /**
     * Fills the chart template's placeholders with the ChartVo's JSON. Each placeholder absent
     * from the template is simply left out. ${axis} is replaced before ${axis1}, but "${axis}"
     * needs its closing brace, so "${axis1}" is not touched by the first replacement. A missing
     * axisData1 becomes the JSON literal null.
     */
    private String completeChar(ChartVo result, String charTemplate) {
        Map<String, String> root = Maps.newHashMap();
        root.put("legends", JSON.toJSONString(result.getLegends()));
        root.put("axis", JSON.toJSONString(result.getAxisData()));
        if (Objects.nonNull(result.getAxisData1())) {
            root.put("axis1", JSON.toJSONString(result.getAxisData1()));
        }
        root.put("series", JSON.toJSONString(result.getSeries(),
                SerializerFeature.DisableCircularReferenceDetect));

        charTemplate = charTemplate.replace("${axis}", root.get("axis"));
        charTemplate = charTemplate.replace("${series}", root.get("series"));
        charTemplate = charTemplate.replace("${legends}", root.get("legends"));
        charTemplate = charTemplate.replace("${axis1}", (root.get("axis1") == null ? "null" : root.get("axis1")));
        return charTemplate;
    }

    /**
     * Turns query rows into one chart series. Each row adds one axis label and one value at the
     * same index, so axisList and valus always have equal length. A row with key_as_string is
     * labelled by substring(begin, end) and needs both bounds non-null and within the string.
     * Other rows use key, and a blank key becomes "其他".
     */
    private ChartVo converter(List<Map> arr, Integer begin, Integer end, String charType, JSONObject seriesExt) {
        List<String> axisList = Lists.newArrayList();
        List<String> legends = Lists.newArrayList();
        legends.add("App启动的用户数");
        List<Long> valus = Lists.newArrayList();

        List<JSONObject> series = Lists.newArrayList();
        JSONObject json = new JSONObject();
        series.add(json);

        arr.forEach(t -> {
            // Round-tripping the row map through JSON gives a JSONObject, so the typed getters
            // below can be used.
            JSONObject tp = JSONObject.parseObject(JSON.toJSONString(t));
            if (tp.containsKey("key_as_string")) {
                axisList.add(tp.getString("key_as_string").substring(begin, end));
            } else {
                if (StringUtils.isBlank(tp.getString("key"))) {
                    axisList.add("其他");
                } else {
                    axisList.add(tp.getString("key"));
                }
            }


            // The value comes from agg2.value, then count.value, then the top-level doc_count.
            // getLongValue gives 0 when the field is missing.
            if (tp.containsKey("agg2")) {
                valus.add(tp.getJSONObject("agg2").getLongValue("value"));
            } else if (tp.containsKey("count")) {
                valus.add(tp.getJSONObject("count").getLongValue("value"));
            } else {
                valus.add(tp.getLongValue("doc_count"));
            }
        });

        json.put("data", valus);
        json.put("type", charType);

        // Extension entries go in with putIfAbsent, so data and type always keep the values set
        // above.
        for (String str : seriesExt.keySet()) {
            json.putIfAbsent(str, seriesExt.get(str));
        }

        // 如果是饼图的话，修改data
        if ("pie".equals(charType)) {
            JSONArray pieValues = new JSONArray();
            for (int i = 0; i < axisList.size(); i++) {
                JSONObject tmp = new JSONObject();
                tmp.put("name", axisList.get(i));
                tmp.put("value", valus.get(i));
                pieValues.add(tmp);
            }

            json.put("data", pieValues);
        }

        if ("map".equals(charType) || "provice".equals(charType)) {
            JSONArray pieValues = new JSONArray();
            for (int i = 0; i < axisList.size(); i++) {
                JSONObject tmp = new JSONObject();
                tmp.put("name", axisList.get(i));
                tmp.put("value", valus.get(i));
                pieValues.add(tmp);
            }
            json.put("data", pieValues);

            // For map-style charts the name codes are then renamed through convertMap's fixed
            // table.
            series = convertMap(series);
        }

        return ChartVo.builder().axisData(axisList).series(series).build();
    }

    /**
     * name转换中文
     */
    private List<JSONObject> convertMap(List<JSONObject> series) {
        // Replaces each data item's name with its display name when the code appears in the fixed
        // lookup below. Unknown names are kept as they are. The items are changed in place, and
        // the result is the data items themselves, not the series wrapper.
        List<JSONObject> returnSeries = Lists.newArrayList();

        // Reads only the first series, which converter always creates and fills with name/value
        // pairs before calling this method.
        JSONArray result = series.get(0).getJSONArray("data");
        result.forEach(obj -> {
            JSONObject item = (JSONObject) obj;

            if ("CM012".equals(item.getString("name"))) {
                item.put("name", "江苏");
            } else if ("CM013".equals(item.getString("name"))) {
                item.put("name", "浙江");
            } else if ("CM004".equals(item.getString("name"))) {
                item.put("name", "黑龙江");
            } else if ("CM039".equals(item.getString("name"))) {
                item.put("name", "辽宁");
            } else if ("CM052".equals(item.getString("name"))) {
                item.put("name", "吉林");
            } else if ("CM021".equals(item.getString("name"))) {
                item.put("name", "广东");
            } else if ("CM019".equals(item.getString("name"))) {
                item.put("name", "湖北");
            } else if ("CM020".equals(item.getString("name"))) {
                item.put("name", "湖南");
            } else if ("CM015".equals(item.getString("name"))) {
                item.put("name", "安徽");
            } else if ("CM014".equals(item.getString("name"))) {
                item.put("name", "福建");
            } else if ("CM018".equals(item.getString("name"))) {
                item.put("name", "河南");
            } else if ("CM024".equals(item.getString("name"))) {
                item.put("name", "重庆");
            } else if ("CM025".equals(item.getString("name"))) {
                item.put("name", "四川");
            } else if ("CM026".equals(item.getString("name"))) {
                item.put("name", "贵州");
            } else if ("CM027".equals(item.getString("name"))) {
                item.put("name", "云南");
            } else if ("CM053".equals(item.getString("name"))) {
                item.put("name", "西藏");
            } else if ("CM011".equals(item.getString("name"))) {
                item.put("name", "上海");
            } else if ("CM010".equals(item.getString("name"))) {
                item.put("name", "黑龙江");
            } else if ("CM017".equals(item.getString("name"))) {
                item.put("name", "山东");
            } else if ("CM016".equals(item.getString("name"))) {
                item.put("name", "江西");
            } else if ("CM041".equals(item.getString("name"))) {
                item.put("name", "北京");
            } else if ("CM022".equals(item.getString("name"))) {
                item.put("name", "广西");
            } else if ("CM042".equals(item.getString("name"))) {
                item.put("name", "上海");
            }
            // 下级市
            else if ("2310107253".equals(item.getString("name"))) {
                item.put("name", "南京市");
            } else if ("2310106897".equals(item.getString("name"))) {
                item.put("name", "苏州市");
            } else if ("2310104376".equals(item.getString("name"))) {
                item.put("name", "无锡市");
            } else if ("2310104690".equals(item.getString("name"))) {
                item.put("name", "常州市");
            } else if ("2310112700".equals(item.getString("name"))) {
                item.put("name", "镇江市");
            } else if ("2310112869".equals(item.getString("name"))) {
                item.put("name", "宿迁市");
            } else if ("2310111564".equals(item.getString("name"))) {
                item.put("name", "连云港市");
            } else if ("2310111563".equals(item.getString("name"))) {
                item.put("name", "淮安市");
            } else if ("2310111562".equals(item.getString("name"))) {
                item.put("name", "徐州市");
            } else if ("2310111565".equals(item.getString("name"))) {
                item.put("name", "南通市");
            } else if ("2333103983".equals(item.getString("name"))) {
                item.put("name", "盐城市");
            } else if ("2322106856".equals(item.getString("name"))) {
                item.put("name", "扬州市");
            } else if ("2325103984".equals(item.getString("name"))) {
                item.put("name", "泰州市");
            }

            returnSeries.add(item);
        });

        return returnSeries;
    }
}
