/*
 * Keeps every bucket as a list of rows in one map, and write and query are synchronized on the
 * server instance. Unlike InfluxDB 2, it checks no token and needs no org parameter.
 */
package influxdb.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替代品（stand-in）：InfluxDB 2 服务端的替代，JDK HTTP 服务，数据只在内存中。
 * POST /api/v2/write 接收 line protocol；POST /api/v2/query 只执行 LogInfoUtil 构造的 Flux：
 * from(bucket:)、range(start:, stop:)、filter 对 r["..."] 的 == "..." 与 =~ /.../、group()、count()、limit(n:, offset:)，
 * 以 annotated CSV 作答。启动：java -cp stubs/target/classes influxdb.standin.InfluxDbServer [端口，默认 8086]
 */
public class InfluxDbServer {

    private static final Pattern FROM = Pattern.compile("from\\(\\s*bucket:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\)");
    private static final Pattern RANGE = Pattern.compile("range\\(\\s*start:\\s*([^,\\s]+)\\s*,\\s*stop:\\s*([^)\\s]+)\\s*\\)");
    private static final Pattern FILTER = Pattern.compile("filter\\(\\s*fn:\\s*\\(r\\)\\s*=>\\s*r\\[\"((?:[^\"\\\\]|\\\\.)*)\"]\\s*"
            + "(?:==\\s*\"((?:[^\"\\\\]|\\\\.)*)\"|=~\\s*/((?:[^/\\\\]|\\\\.)*)/)\\s*\\)");
    private static final Pattern LIMIT = Pattern.compile("limit\\(\\s*n:\\s*(\\d+)\\s*(?:,\\s*offset:\\s*(\\d+)\\s*)?\\)");
    private static final Pattern QUERY_JSON = Pattern.compile("\"query\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** 一个字段值：一条 InfluxDB 记录 */
    static final class Row {
        final String measurement;
        final Map<String, String> tags;
        final String field;
        final Object value;
        final long time;

        Row(String measurement, Map<String, String> tags, String field, Object value, long time) {
            this.measurement = measurement;
            this.tags = tags;
            this.field = field;
            this.value = value;
            this.time = time;
        }

        String column(String name) {
            return "_measurement".equals(name) ? measurement : "_field".equals(name) ? field : tags.get(name);
        }

        String seriesKey() {
            return measurement + tags + field;
        }
    }

    private final Map<String, List<Row>> buckets = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        start(port);
        System.out.println("InfluxDB stand-in on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        InfluxDbServer influx = new InfluxDbServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/write", exchange -> influx.handle(exchange, true));
        server.createContext("/api/v2/query", exchange -> influx.handle(exchange, false));
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange, boolean write) throws IOException {
        try {
            Map<String, String> params = queryParams(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (write) {
                // A bucket that does not exist yet is created on its first write, whereas InfluxDB
                // 2 answers 404 for an unknown bucket.
                write(params.get("bucket"), params.getOrDefault("precision", "ns"), body);
                respond(exchange, 204, null, "");
            } else {
                // Only a JSON body with a query field is read; InfluxDB 2 also accepts a raw Flux
                // body sent as application/vnd.flux.
                Matcher query = QUERY_JSON.matcher(body);
                if (!query.find()) {
                    throw new IllegalArgumentException("no query in the request");
                }
                respond(exchange, 200, "text/csv; charset=utf-8", query(unescape(query.group(1), true)));
            }
        } catch (RuntimeException e) {
            String message = String.valueOf(e.getMessage()).replace("\\", "\\\\").replace("\"", "\\\"");
            respond(exchange, 400, "application/json", "{\"code\":\"invalid\",\"message\":\"" + message + "\"}");
        }
    }

    private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    // ---------------------------------------------------------------- line protocol

    private synchronized void write(String bucket, String precision, String body) {
        if (bucket == null) {
            throw new IllegalArgumentException("bucket is required");
        }
        TimeUnit unit = Map.of("ns", TimeUnit.NANOSECONDS, "us", TimeUnit.MICROSECONDS, "ms", TimeUnit.MILLISECONDS,
                "s", TimeUnit.SECONDS).get(precision);
        List<Row> rows = buckets.computeIfAbsent(bucket, b -> new ArrayList<>());
        for (String line : body.split("\n")) {
            if (!line.isBlank()) {
                rows.addAll(parseLine(line.trim(), unit));
            }
        }
    }

    private static List<Row> parseLine(String line, TimeUnit unit) {
        int[] pos = {0};
        String measurement = readUntil(line, pos, ", ");
        Map<String, String> tags = new TreeMap<>();
        while (pos[0] < line.length() && line.charAt(pos[0]) == ',') {
            pos[0]++;
            String key = readUntil(line, pos, "=");
            pos[0]++;
            tags.put(key, readUntil(line, pos, ", "));
        }
        pos[0]++;
        Map<String, Object> fields = new LinkedHashMap<>();
        do {
            String key = readUntil(line, pos, "=");
            pos[0]++;
            fields.put(key, readFieldValue(line, pos));
        } while (pos[0] < line.length() && line.charAt(pos[0]++) == ',');
        String timestamp = line.substring(Math.min(pos[0], line.length())).trim();
        long time = timestamp.isEmpty() ? TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())
                : unit.toNanos(Long.parseLong(timestamp));
        List<Row> rows = new ArrayList<>();
        fields.forEach((field, value) -> rows.add(new Row(measurement, tags, field, value, time)));
        return rows;
    }

    /** 读到未转义的分隔符为止，去掉转义的反斜杠 */
    private static String readUntil(String line, int[] pos, String delimiters) {
        StringBuilder sb = new StringBuilder();
        while (pos[0] < line.length() && delimiters.indexOf(line.charAt(pos[0])) < 0) {
            char c = line.charAt(pos[0]++);
            if (c == '\\' && pos[0] < line.length() && ", =\\\"".indexOf(line.charAt(pos[0])) >= 0) {
                c = line.charAt(pos[0]++);
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static Object readFieldValue(String line, int[] pos) {
        if (line.charAt(pos[0]) == '"') {
            StringBuilder sb = new StringBuilder();
            pos[0]++;
            while (line.charAt(pos[0]) != '"') {
                char c = line.charAt(pos[0]++);
                sb.append(c == '\\' ? line.charAt(pos[0]++) : c);
            }
            pos[0]++;
            return sb.toString();
        }
        String raw = readUntil(line, pos, ", ");
        if (raw.endsWith("i") || raw.endsWith("u")) {
            return Long.parseLong(raw.substring(0, raw.length() - 1));
        }
        // Bare t, true, f or false values reach Double.parseDouble here and fail with 400, while
        // InfluxDB line protocol stores them as booleans.
        return Double.parseDouble(raw);
    }

    // ---------------------------------------------------------------- Flux

    private synchronized String query(String flux) {
        List<Row> rows = null;
        long start = Long.MIN_VALUE;
        long stop = Long.MAX_VALUE;
        boolean count = false;
        for (String stage : stages(flux)) {
            Matcher m;
            if ((m = FROM.matcher(stage)).matches()) {
                // An unknown bucket gives an empty result here, whereas InfluxDB 2 fails the
                // query.
                rows = new ArrayList<>(buckets.getOrDefault(unescape(m.group(1), false), List.of()));
                rows.sort(Comparator.comparing(Row::seriesKey).thenComparingLong(r -> r.time));
            } else if (rows == null) {
                throw new IllegalArgumentException("a query starts with from(bucket:)");
            } else if ((m = RANGE.matcher(stage)).matches()) {
                start = nanos(Instant.parse(m.group(1)));
                stop = nanos(Instant.parse(m.group(2)));
                final long from = start;
                final long to = stop;
                rows.removeIf(r -> r.time < from || r.time >= to);
            } else if ((m = FILTER.matcher(stage)).matches()) {
                String column = unescape(m.group(1), false);
                if (m.group(2) != null) {
                    String value = unescape(m.group(2), false);
                    rows.removeIf(r -> !value.equals(r.column(column)));
                } else {
                    Pattern regex = Pattern.compile(m.group(3).replace("\\/", "/"));
                    rows.removeIf(r -> r.column(column) == null || !regex.matcher(r.column(column)).find());
                }
            } else if (stage.matches("group\\(\\s*\\)")) {
                // 合为一张表：所有行已按序列和时间排列
            } else if (stage.matches("count\\(\\s*\\)")) {
                // count() here totals all remaining rows into one value, whether or not group()
                // came first; InfluxDB counts per table, which is one table per series when the
                // rows are not grouped.
                count = true;
            } else if ((m = LIMIT.matcher(stage)).matches()) {
                // limit() cuts the whole row list once here, while InfluxDB applies n and offset
                // to each table separately.
                int offset = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                rows = new ArrayList<>(rows.subList(Math.min(offset, rows.size()),
                        Math.min(offset + Integer.parseInt(m.group(1)), rows.size())));
            } else {
                throw new IllegalArgumentException("unsupported Flux: " + stage);
            }
        }
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        if (count) {
            return "#datatype,string,long,long\r\n#group,false,false,false\r\n#default,_result,,\r\n,result,table,_value\r\n,,0,"
                    + rows.size() + "\r\n\r\n";
        }
        return table(rows, start, stop);
    }

    private static String table(List<Row> rows, long start, long stop) {
        TreeSet<String> tagKeys = new TreeSet<>();
        rows.forEach(r -> tagKeys.addAll(r.tags.keySet()));
        Object first = rows.get(0).value;
        // Every row is typed from the first row's value here; InfluxDB puts fields of different
        // types into separate tables.
        String valueType = first instanceof String ? "string" : first instanceof Long ? "long" : "double";
        StringBuilder csv = new StringBuilder("#datatype,string,long,dateTime:RFC3339,dateTime:RFC3339,dateTime:RFC3339,")
                .append(valueType).append(",string,string").append(",string".repeat(tagKeys.size()))
                .append("\r\n#group,false,false,false,false,false,false,false,false").append(",false".repeat(tagKeys.size()))
                .append("\r\n#default,_result,,,,,,,").append(",".repeat(tagKeys.size()))
                .append("\r\n,result,table,_start,_stop,_time,_value,_field,_measurement");
        tagKeys.forEach(key -> csv.append(',').append(csv(key)));
        csv.append("\r\n");
        for (Row row : rows) {
            // Every row is written as table 0 here; InfluxDB gives each series its own table
            // number when the results are not grouped.
            csv.append(",,0,").append(time(start)).append(',').append(time(stop)).append(',').append(time(row.time))
                    .append(',').append(csv(String.valueOf(row.value))).append(',').append(csv(row.field))
                    .append(',').append(csv(row.measurement));
            tagKeys.forEach(key -> csv.append(',').append(csv(row.tags.getOrDefault(key, ""))));
            csv.append("\r\n");
        }
        return csv.append("\r\n").toString();
    }

    /** 按字面量以外的 |> 拆分各阶段 */
    private static List<String> stages(String flux) {
        List<String> stages = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char literal = 0;
        for (int i = 0; i < flux.length(); i++) {
            char c = flux.charAt(i);
            if (literal != 0) {
                if (c == '\\' && i + 1 < flux.length()) {
                    current.append(c).append(flux.charAt(++i));
                    continue;
                }
                if (c == literal) {
                    literal = 0;
                }
            } else if (c == '"' || (c == '/' && current.toString().trim().endsWith("=~"))) {
                literal = c;
            } else if (c == '|' && i + 1 < flux.length() && flux.charAt(i + 1) == '>') {
                stages.add(current.toString().trim());
                current.setLength(0);
                i++;
                continue;
            }
            current.append(c);
        }
        stages.add(current.toString().trim());
        return stages;
    }

    /** JSON 或 Flux 字符串字面量的反转义 */
    private static String unescape(String value, boolean json) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                } else if (json && c == 'u') {
                    c = (char) Integer.parseInt(value.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static long nanos(Instant instant) {
        return TimeUnit.SECONDS.toNanos(instant.getEpochSecond()) + instant.getNano();
    }

    private static String time(long nanos) {
        return Instant.ofEpochSecond(0, nanos).toString();
    }

    private static String csv(String value) {
        return value.matches("(?s).*[,\"\r\n].*") ? '"' + value.replace("\"", "\"\"") + '"' : value;
    }
}
