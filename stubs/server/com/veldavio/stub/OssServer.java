package com.veldavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the picture bucket "shifan" (Aliyun OSS, which can't be had here): plain HTTP on
 * port 80 of the stubs/hosts address. The bucket host takes the OSS SDK's put and multipart
 * (resumable) uploads; the bucket host and the public prefixes http://oss-bucket.example/ and
 * http://images.example/ serve the stored objects by key.
 */
public class OssServer {
    /** Uploaded objects by key. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    static void start(String address) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", OssServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        Map<String, String> params = new TreeMap<>();
        for (String pair : query.split("&")) {
            params.put(pair.replaceFirst("=.*", ""), pair.contains("=") ? pair.substring(pair.indexOf('=') + 1) : "");
        }
        byte[] body = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        exchange.getResponseHeaders().add("x-oss-request-id", "stub");
        if ("GET".equals(method)) {
            byte[] object = objects.get(key);
            send(exchange, object == null ? 404 : 200, object == null ? new byte[0] : object, "image/jpeg");
        } else if ("PUT".equals(method) && params.containsKey("uploadId")) {
            uploads.get(params.get("uploadId")).put(Integer.parseInt(params.get("partNumber")), body);
            exchange.getResponseHeaders().add("ETag", "\"part" + params.get("partNumber") + "\"");
            send(exchange, 200, new byte[0], null);
        } else if ("PUT".equals(method)) {
            objects.put(key, body);
            exchange.getResponseHeaders().add("ETag", "\"" + key.hashCode() + "\"");
            send(exchange, 200, new byte[0], null);
        } else if ("POST".equals(method) && params.containsKey("uploads")) {
            String uploadId = "upload" + uploads.size();
            uploads.put(uploadId, new TreeMap<>());
            send(exchange, 200, xml("InitiateMultipartUploadResult", "<Bucket>shifan</Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId>"), "application/xml");
        } else if ("POST".equals(method) && params.containsKey("uploadId")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : uploads.remove(params.get("uploadId")).values()) {
                whole.write(part);
            }
            objects.put(key, whole.toByteArray());
            send(exchange, 200, xml("CompleteMultipartUploadResult", "<Location>http://oss-bucket.example/" + key
                    + "</Location><Bucket>shifan</Bucket><Key>" + key + "</Key><ETag>\"" + key.hashCode() + "\"</ETag>"),
                    "application/xml");
        } else {
            send(exchange, 405, new byte[0], null);
        }
    }

    private static byte[] xml(String root, String content) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">" + content + "</" + root + ">")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().add("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
