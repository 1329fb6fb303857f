package com.ai.bss.infrastructure.util;

import com.alibaba.fastjson.JSON;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 替代品（stand-in）：平台厂商 infrastructure 库中 HttpServiceUtil 的替代。
 * sendPost 把参数作为 JSON 请求体 POST 到 url，返回响应体。
 */
public class HttpServiceUtil {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static String sendPost(String url, Map params, Charset charset, Map<String, String> headers) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json; charset=" + charset.name())
                .POST(HttpRequest.BodyPublishers.ofString(JSON.toJSONString(params), charset));
        headers.forEach(builder::header);
        return CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString(charset)).body();
    }
}
