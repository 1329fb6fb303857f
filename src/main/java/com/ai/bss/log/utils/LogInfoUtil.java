/*
 * Records operate logs and per-client link logs and pages through them. One configured persistence
 * type decides whether every write and query goes to InfluxDB or to HTTP log services. The
 * insertLog overloads stamp entities eight hours ahead of the current instant, and the queryLog
 * overloads shift their time window the same way, so stored and requested times line up. On the
 * InfluxDB path a Flux query is built once, counted, then paged with limit; on the other path a
 * bool search body is posted to the service's _search endpoint and its hits are mapped back to
 * entities. Failures of the write calls are only logged, while query failures reach the caller.
 */
package com.ai.bss.log.utils;

import com.ai.bss.infrastructure.util.HttpServiceUtil;
import com.ai.bss.log.common.ResponseResult;
import com.ai.bss.log.constant.LogInfoState;
import com.ai.bss.log.entity.LinkLogEntity;
import com.ai.bss.log.entity.LinkLogParam;
import com.ai.bss.log.entity.LogInfoEntity;
import com.ai.bss.log.entity.LogInfoQueryParam;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.WriteApi;
import com.influxdb.client.domain.WritePrecision;
import com.influxdb.query.FluxRecord;
import com.influxdb.query.FluxTable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cglib.beans.BeanMap;
import org.springframework.stereotype.Service;

@Service
public class LogInfoUtil {
    private static final Logger log = LoggerFactory.getLogger(LogInfoUtil.class);

    /**
     * required = false lets the context start without a WriteApi bean; the field then stays null,
     * and an insertLog call on the InfluxDB path throws inside its try and is logged like any
     * other write failure.
     */
    @Autowired(required = false)
    private WriteApi writeApi;

    /**
     * Also optional. Only the queryLog overloads use it on the InfluxDB path, and there a null
     * client makes the query throw to the caller.
     */
    @Autowired(required = false)
    private InfluxDBClient influxDBClient;

    /**
     * Base URL of the operate-log service. insertLog posts to it directly and queryLog appends
     * "/_search"; the "Empty" default applies when the property is unset.
     */
    @Value("${es.operate.server:Empty}")
    private String iotOperateLogService;

    /**
     * Plays the same role for link logs: insertLog(LinkLogEntity) posts here and
     * queryLog(LinkLogParam) searches "/_search" under it.
     */
    @Value("${es.link.server:Empty}")
    private String iotLinkLogService;

    /**
     * Backend switch read by every public method. A case-insensitive match with INFLUXDB selects
     * InfluxDB; any other value, including the "Empty" default, selects the HTTP services.
     */
    @Value("${termianl.eventdata.persistence.type:Empty}")
    private String termianlEventdataPersistenceType;

    private static final String INFLUXDB = "influxdb";

    /**
     * Writes an operate log with the operator fixed to "admin" and the param serialized to a JSON
     * string by fastjson, so any object shape is accepted. The time is now plus eight hours: an
     * entry made at 02:00 UTC is stored as 10:00, which matches the window queryLog builds.
     */
    public void insertLog(LogInfoState logInfoState, String operate, Object param) {
        final LogInfoEntity logInfo = LogInfoEntity.builder()
                .time(Instant.now().plus(Duration.ofHours(8)))
                .state(logInfoState.getStatus())
                .operator("admin")
                .operate(operate)
                .msgJson(JSON.toJSONString(param))
                .build();
        if (StringUtils.equalsIgnoreCase(INFLUXDB, termianlEventdataPersistenceType)) {
            try {
                // There is no flush here, so the point leaves with the WriteApi's own batching,
                // unlike the link-log write.
                writeApi.writeMeasurement(WritePrecision.NS, logInfo);
            } catch (Exception e) {
                // Exceptions are logged at info level and swallowed, so callers cannot tell
                // whether the log was stored.
                log.info("操作日志存入influxdb错误", e);
            }
        } else {
            final Map<String, String> headerMap = new HashMap<>(16);
            // BeanMap gives a map view of the entity's properties, so the posted fields follow the
            // entity's getters; the header map passed is empty.
            final BeanMap beanMap = BeanMap.create(logInfo);
            try {
                HttpServiceUtil.sendPost(iotOperateLogService, beanMap, Charset.forName("UTF-8"), headerMap);
            } catch (Exception e) {
                log.info("操作日志存入es错误", e);
            }
        }
    }

    /**
     * Builds a link-log entity from the client id, status, operation and an already-serialized
     * param, with the same eight-hour shift. It then delegates, so both link-log writes share one
     * backend choice.
     */
    public void insertLog(String clientId, LogInfoState logInfoState, String operate, String param) {
        final LinkLogEntity logInfo = new LinkLogEntity(
                clientId,
                logInfoState.getStatus(),
                operate, param,
                Instant.now().plus(Duration.ofHours(8)));
        insertLog(logInfo);
    }

    /**
     * Persists a link log to whichever backend is configured; failures are logged and swallowed
     * here too.
     */
    public void insertLog(LinkLogEntity logInfo) {
        if (StringUtils.equalsIgnoreCase(INFLUXDB, termianlEventdataPersistenceType)) {
            try {
                writeApi.writeMeasurement(WritePrecision.NS, logInfo);
                // Flushing forces the buffered point out at once instead of waiting for the next
                // batch, so the entry can show up in a queryLog call shortly after.
                writeApi.flush();
            } catch (Exception e) {
                log.info("influxdb插入链路日志失败", e);
            }
        } else {
            final Map<String, String> headerMap = new HashMap<>(16);
            final BeanMap beanMap = BeanMap.create(logInfo);
            try {
                HttpServiceUtil.sendPost(iotLinkLogService, beanMap, StandardCharsets.UTF_8, headerMap);
            } catch (Exception e) {
                log.info("链路日志存入es错误", e);
            }
        }
    }

    /**
     * Pages operate logs, filtered by optional state, operator and operation, over a time window.
     * The window defaults to the last day ending now, with both ends shifted eight hours like
     * stored times. The result carries the total match count together with one page of entities.
     */
    public ResponseResult queryLog(LogInfoQueryParam logInfoQueryParam) throws Exception {
        // Formats timeStr in GMT, so it shows the stored, already shifted instant unchanged: a
        // record stored as 10:00Z renders as 10:00:00.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("GMT"));
        Instant startInstant = Instant.now().minus(1, ChronoUnit.DAYS).plus(Duration.ofHours(8));
        Instant endInstant = Instant.now().plus(Duration.ofHours(8));
        if (logInfoQueryParam.getStartTime() != null) {
            // The given time is read in the JVM default zone and then shifted: with a UTC default,
            // a start of 09:00 becomes 09:00Z and then 17:00Z.
            startInstant = logInfoQueryParam.getStartTime().atZone(ZoneId.systemDefault()).toInstant().plus(Duration.ofHours(8));
        }
        if (logInfoQueryParam.getEndTime() != null) {
            endInstant = logInfoQueryParam.getEndTime().atZone(ZoneId.systemDefault()).toInstant().plus(Duration.ofHours(8));
        }
        Integer pageNum = 1;
        Integer size = 10;
        // Paging values are taken only when both are present; if either is null, page 1 with size
        // 10 is used.
        if (logInfoQueryParam.getPageNum() != null && logInfoQueryParam.getSize() != null) {
            pageNum = logInfoQueryParam.getPageNum();
            size = logInfoQueryParam.getSize();
        }
        if (StringUtils.equalsIgnoreCase(INFLUXDB, termianlEventdataPersistenceType)) {

            // Bucket and measurement names are fixed. The range bounds are appended through
            // Instant.toString, which gives ISO-8601 UTC text that Flux reads as time literals.
            final StringBuilder query = new StringBuilder("from(bucket: \"aiot\")\n");
            query.append("|> range(start: ").append(startInstant).append(",stop: ").append(endInstant).append(")\n");
            query.append("|> filter(fn: (r) => r[\"_measurement\"] == \"OperateLogInfo\")\n");
            if (StringUtils.isNotBlank(logInfoQueryParam.getState())) {
                // State is matched with =~ as a regular expression, not by equality, so the value
                // acts as a pattern. escapeFluxRegex protects only the slash delimiter and a
                // trailing backslash.
                query.append("|> filter(fn: (r) => r[\"state\"] =~ /").append(escapeFluxRegex(logInfoQueryParam.getState())).append("/)\n");
            }
            if (StringUtils.isNotBlank(logInfoQueryParam.getOperator())) {
                // Operator and operation use exact string equality. Quotes and backslashes are
                // escaped so the value cannot close the literal early.
                query.append("|> filter(fn: (r) => r[\"operator\"] == \"").append(escapeFluxString(logInfoQueryParam.getOperator())).append("\")\n");
            }
            if (StringUtils.isNotBlank(logInfoQueryParam.getOperate())) {
                query.append("|> filter(fn: (r) => r[\"operate\"] == \"").append(escapeFluxString(logInfoQueryParam.getOperate())).append("\")\n");
            }
            // group() with no columns merges every series into one table. As a result, the count
            // below yields a single total and limit pages across all series rather than within
            // each series.
            query.append("|> group()\n");

            // The count text is taken before limit changes the builder, so the total covers every
            // match and not only the page. Swapping these steps would cap the total at size.
            final String countQuery = count(query.toString());

            final List<FluxTable> countTable = influxDBClient.getQueryApi().query(countQuery);
            final AtomicReference<Long> count = new AtomicReference<>(0L);
            countTable.forEach(fluxTable ->
            {
                final List<FluxRecord> records = fluxTable.getRecords();
                records.forEach(fluxRecord -> {
                    final Map<String, Object> values = fluxRecord.getValues();
                    // The grouped table's record holds the total in _value. If no record comes
                    // back, count keeps its initial 0.
                    count.set((Long) values.get("_value"));
                });
            });


            // The offset is (pageNum - 1) * size, so page 3 with size 20 appends limit(n:20,
            // offset: 40).
            limit(query, pageNum, size);

            final List<FluxTable> fluxTables = influxDBClient.getQueryApi().query(query.toString());
            final List<LogInfoEntity> result = new ArrayList<>();
            fluxTables.forEach(fluxTable -> {
                final List<FluxRecord> records = fluxTable.getRecords();
                records.forEach(fluxRecord -> {
                    final Map<String, Object> values = fluxRecord.getValues();
                    final LogInfoEntity operateInfoEntity = new LogInfoEntity();
                    operateInfoEntity.setOperate((String) values.get("operate"));
                    operateInfoEntity.setOperator((String) values.get("operator"));
                    operateInfoEntity.setState((String) values.get("state"));
                    operateInfoEntity.setTime((Instant) values.get("_time"));
                    // The stored field value, read from _value, becomes msgJson; the other columns
                    // supply the remaining properties.
                    operateInfoEntity.setMsgJson((String) values.get("_value"));
                    operateInfoEntity.setTimeStr(formatter.format(operateInfoEntity.getTime()));
                    result.add(operateInfoEntity);
                });
            });
            return ResponseResult.sucess(count.get(), result);
        } else {
            // Builds a body shaped
            // {"from","size","query":{"bool":{"must":[...]}},"sort":[{"time":{"order":"desc"}}]}.
            // It holds one match clause per non-blank filter and always a range clause on time.
            final HashMap<String, Object> queryParam = new HashMap<>(16);
            final Map<String, Object> query = new HashMap<>(16);
            final Map<String, Object> bool = new HashMap<>(16);
            query.put("bool", bool);

            final ArrayList<Object> must = new ArrayList<>();
            bool.put("must", must);

            if (StringUtils.isNotBlank(logInfoQueryParam.getState())) {
                final HashMap<String, Object> match = new HashMap<>(16);
                final HashMap<String, Object> state = new HashMap<>(16);
                state.put("state", logInfoQueryParam.getState());
                match.put("match", state);
                must.add(match);
            }
            if (StringUtils.isNotBlank(logInfoQueryParam.getOperator())) {
                final HashMap<String, Object> match = new HashMap<>(16);
                final HashMap<String, Object> state = new HashMap<>(16);
                state.put("operator", logInfoQueryParam.getOperator());
                match.put("match", state);
                must.add(match);
            }
            if (StringUtils.isNotBlank(logInfoQueryParam.getOperate())) {
                final HashMap<String, Object> match = new HashMap<>(16);
                final HashMap<String, Object> state = new HashMap<>(16);
                state.put("operate", logInfoQueryParam.getOperate());
                match.put("match", state);
                must.add(match);
            }
            final HashMap<String, Object> range = new HashMap<>(16);
            must.add(range);
            final HashMap<String, Object> time = new HashMap<>(16);
            range.put("range", time);
            final HashMap<String, Instant> gte = new HashMap<>(16);
            time.put("time", gte);
            // Both bounds go in as Instant objects, and fastjson serializes them when the body is
            // written out.
            gte.put("gte", startInstant);
            gte.put("lte", endInstant);
            // Same paging arithmetic as the Flux path: page 2 with size 10 gives from 10.
            queryParam.put("from", (pageNum - 1) * size);
            queryParam.put("size", size);
            //排序
            queryParam.put("query", query);
            final List<Object> sort = new ArrayList<>();
            final Map<String, Object> timeOrder = new HashMap<>(2);
            final HashMap<String, Object> order = new HashMap<>(2);
            order.put("order", "desc");
            timeOrder.put("time", order);
            sort.add(timeOrder);
            queryParam.put("sort", sort);
            final String data = JSON.toJSONString(queryParam);

            final Map<String, String> headerMap = new HashMap<>(16);
            // A new client is created for each call; the try-with-resources below closes both the
            // response and the client after the body is read.
            final CloseableHttpClient httpClient = HttpClients.createDefault();

            final HttpPost httpPost = new HttpPost(iotOperateLogService + "/_search");
            httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
            log.info("请求es参数:{}", data);
            final StringEntity body = new StringEntity(data, StandardCharsets.UTF_8);
            httpPost.setEntity(body);
            final String s;
            try (httpClient; CloseableHttpResponse response = httpClient.execute(httpPost)) {
                s = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            log.info("请求es结果:{}", s);
            final JSONObject jsonObject = JSONObject.parseObject(s);
            final JSONObject hits = (JSONObject) jsonObject.get("hits");
            // The cast expects hits.total to be an object carrying value. Each hit's _source.time
            // must also parse as an ISO-8601 instant, or the method throws.
            final JSONObject total = (JSONObject) hits.get("total");
            final JSONArray hitArray = (JSONArray) hits.get("hits");
            final List<LogInfoEntity> result = new ArrayList<>();
            for (Object hitObject : hitArray) {
                final JSONObject hit = (JSONObject) hitObject;
                final JSONObject source = (JSONObject) hit.get("_source");
                final LogInfoEntity logInfoEntity = new LogInfoEntity();
                logInfoEntity.setOperate(source.getString("operate"));
                logInfoEntity.setMsgJson(source.getString("msgJson"));
                logInfoEntity.setState(source.getString("state"));
                logInfoEntity.setTime(Instant.parse(source.getString("time")));
                logInfoEntity.setOperator(source.getString("operator"));
                logInfoEntity.setTimeStr(formatter.format(logInfoEntity.getTime()));
                result.add(logInfoEntity);
            }
            // total.value is cast to Integer, whereas the Flux path reports the count as a Long.
            return ResponseResult.sucess((Integer) total.get("value"), result);
        }
    }

    /**
     * 链路日志查询
     */
    public ResponseResult queryLog(LinkLogParam linkLogParam) throws Exception {
        // Mirrors the operate-log query for link logs, with the same window defaults, eight-hour
        // shift, paging fallback and count-then-limit order. It filters by state, operation and
        // client id, against the LinkLogInfo measurement or the link-log service.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("GMT"));
        Instant startInstant = Instant.now().minus(1, ChronoUnit.DAYS).plus(Duration.ofHours(8));
        Instant endInstant = Instant.now().plus(Duration.ofHours(8));
        if (linkLogParam.getStartTime() != null) {
            startInstant = linkLogParam.getStartTime().atZone(ZoneId.systemDefault()).toInstant().plus(Duration.ofHours(8));
        }
        if (linkLogParam.getEndTime() != null) {
            endInstant = linkLogParam.getEndTime().atZone(ZoneId.systemDefault()).toInstant().plus(Duration.ofHours(8));
        }
        Integer pageNum = 1;
        Integer size = 10;
        if (linkLogParam.getPageNum() != null && linkLogParam.getSize() != null) {
            pageNum = linkLogParam.getPageNum();
            size = linkLogParam.getSize();
        }

        if (StringUtils.equalsIgnoreCase(INFLUXDB, termianlEventdataPersistenceType)) {

            final StringBuilder query = new StringBuilder("from(bucket: \"aiot\")\n");
            query.append("|> range(start: ").append(startInstant).append(",stop: ").append(endInstant).append(")\n");
            query.append("|> filter(fn: (r) => r[\"_measurement\"] == \"LinkLogInfo\")\n");
            if (StringUtils.isNotBlank(linkLogParam.getState())) {
                query.append("|> filter(fn: (r) => r[\"state\"] =~ /").append(escapeFluxRegex(linkLogParam.getState())).append("/)\n");
            }
            if (StringUtils.isNotBlank(linkLogParam.getOperate())) {
                query.append("|> filter(fn: (r) => r[\"operate\"] == \"").append(escapeFluxString(linkLogParam.getOperate())).append("\")\n");
            }
            if (StringUtils.isNotBlank(linkLogParam.getClientId())) {
                // The client id is matched exactly and escaped like the other string filters.
                query.append("|> filter(fn: (r) => r[\"clientId\"] == \"").append(escapeFluxString(linkLogParam.getClientId())).append("\")\n");
            }
            query.append("|> group()\n");

            // Derived from the unpaged text, as in the operate-log query, so the total ignores
            // paging.
            final String countQuery = count(query.toString());
            final List<FluxTable> countTable = influxDBClient.getQueryApi().query(countQuery);

            final AtomicReference<Long> count = new AtomicReference<>(0L);
            countTable.forEach(fluxTable ->
            {
                final List<FluxRecord> records = fluxTable.getRecords();
                records.forEach(fluxRecord -> {
                    final Map<String, Object> values = fluxRecord.getValues();
                    count.set((Long) values.get("_value"));
                });
            });

            // Paging is appended only after the count query has been captured.
            limit(query, pageNum, size);

            final List<FluxTable> fluxTables = influxDBClient.getQueryApi().query(query.toString());
            final List<LinkLogEntity> result = new ArrayList<>();
            fluxTables.forEach(fluxTable -> {
                final List<FluxRecord> records = fluxTable.getRecords();
                records.forEach(fluxRecord -> {
                    final Map<String, Object> values = fluxRecord.getValues();
                    final LinkLogEntity linkLogEntity = new LinkLogEntity();
                    // The client id comes back as its own column, next to the state and operate
                    // columns.
                    linkLogEntity.setClientId((String) values.get("clientId"));
                    linkLogEntity.setOperate((String) values.get("operate"));
                    linkLogEntity.setState((String) values.get("state"));
                    linkLogEntity.setTime((Instant) values.get("_time"));
                    linkLogEntity.setMsgJson((String) values.get("_value"));
                    linkLogEntity.setTimeStr(formatter.format(linkLogEntity.getTime()));
                    result.add(linkLogEntity);
                });
            });
            return ResponseResult.sucess(count.get(), result);
        } else {
            final HashMap<String, Object> queryParam = new HashMap<>(16);
            final Map<String, Object> query = new HashMap<>(16);
            final Map<String, Object> bool = new HashMap<>(16);
            query.put("bool", bool);

            final ArrayList<Object> must = new ArrayList<>();
            bool.put("must", must);

            if (StringUtils.isNotBlank(linkLogParam.getState())) {
                final HashMap<String, Object> match = new HashMap<>(16);
                final HashMap<String, Object> state = new HashMap<>(16);
                state.put("state", linkLogParam.getState());
                match.put("match", state);
                must.add(match);
            }
            // The client id becomes one more match clause in the must list, next to state and
            // operation.
            if (StringUtils.isNotBlank(linkLogParam.getClientId())) {
                final HashMap<String, Object> match = new HashMap<>(16);
                final HashMap<String, Object> state = new HashMap<>(16);
                state.put("clientId", linkLogParam.getClientId());
                match.put("match", state);
                must.add(match);
            }
            if (StringUtils.isNotBlank(linkLogParam.getOperate())) {
                final HashMap<String, Object> match = new HashMap<>(16);
                final HashMap<String, Object> state = new HashMap<>(16);
                state.put("operate", linkLogParam.getOperate());
                match.put("match", state);
                must.add(match);
            }
            final HashMap<String, Object> range = new HashMap<>(16);
            must.add(range);
            final HashMap<String, Object> time = new HashMap<>(16);
            range.put("range", time);
            final HashMap<String, Instant> gte = new HashMap<>(16);
            time.put("time", gte);
            gte.put("gte", startInstant);
            gte.put("lte", endInstant);
            queryParam.put("from", (pageNum - 1) * size);
            queryParam.put("size", size);
            //排序
            queryParam.put("query", query);
            final List<Object> sort = new ArrayList<>();
            final Map<String, Object> timeOrder = new HashMap<>(2);
            final HashMap<String, Object> order = new HashMap<>(2);
            order.put("order", "desc");
            timeOrder.put("time", order);
            sort.add(timeOrder);
            queryParam.put("sort", sort);
            final String data = JSON.toJSONString(queryParam);

            final CloseableHttpClient httpClient = HttpClients.createDefault();

            // Searches the link-log service. Unlike the operate-log path, neither the request body
            // nor the response is logged.
            final HttpPost httpPost = new HttpPost(iotLinkLogService + "/_search");
            httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
            final StringEntity body = new StringEntity(data, StandardCharsets.UTF_8);
            httpPost.setEntity(body);
            final String s;
            try (httpClient; CloseableHttpResponse response = httpClient.execute(httpPost)) {
                s = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            final JSONObject jsonObject = JSONObject.parseObject(s);
            final JSONObject hits = (JSONObject) jsonObject.get("hits");
            final JSONObject total = (JSONObject) hits.get("total");
            final JSONArray hitArray = (JSONArray) hits.get("hits");
            final List<LinkLogEntity> result = new ArrayList<>();
            for (Object hitObject : hitArray) {
                final JSONObject hit = (JSONObject) hitObject;
                final JSONObject source = (JSONObject) hit.get("_source");
                final LinkLogEntity linkLogEntity = new LinkLogEntity();
                linkLogEntity.setClientId(source.getString("clientId"));
                linkLogEntity.setOperate(source.getString("operate"));
                linkLogEntity.setMsgJson(source.getString("msgJson"));
                linkLogEntity.setState(source.getString("state"));
                // Instant.parse requires _source.time in ISO-8601 instant form; any other format
                // makes the method throw.
                linkLogEntity.setTime(Instant.parse(source.getString("time")));
                linkLogEntity.setTimeStr(formatter.format(linkLogEntity.getTime()));
                result.add(linkLogEntity);
            }
            return ResponseResult.sucess((Integer) total.get("value"), result);
        }
    }

    /**
     * Appends the paging step in place, so it must run after count has captured the unpaged query
     * text.
     */
    private void limit(StringBuilder query, Integer pageNum, Integer size) {
        query.append("|> limit(n:").append(size).append(", offset: ").append((pageNum - 1) * size).append(")\n");
    }

    private String count(String query) {
        // Returns a new string and leaves the caller's builder untouched, so the same builder can
        // still be paged afterwards.
        return query + "|> count()";
    }

    // Escapes a value placed inside a double-quoted Flux string literal
    private String escapeFluxString(String value) {
        // Backslashes are doubled first, because escaping quotes first would double the backslash
        // just inserted and turn a"b into a\\"b instead of a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    // Escapes the delimiter of a /.../ Flux regex literal and a trailing backslash; escape pairs stay as they are
    private String escapeFluxRegex(String value) {
        // The pattern matches a backslash with the character after it, a lone final backslash, or
        // a slash. Two-character matches are kept and the others get a leading backslash, so a/b
        // becomes a\/b, a\d stays a\d, and ab\ becomes ab\\. quoteReplacement keeps replaceAll
        // from treating backslashes and $ in the replacement as special.
        return Pattern.compile("\\\\.?|/").matcher(value)
                .replaceAll(m -> Matcher.quoteReplacement(m.group().length() == 2 ? m.group() : "\\" + m.group()));
    }
}
