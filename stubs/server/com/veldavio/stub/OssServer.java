package com.veldavio.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;
import sun.misc.Unsafe;

/**
 * Stand-in for the picture bucket "shifan" (Aliyun OSS, which can't be had here). The bucket host
 * (HTTPS, through StubServer) takes the OSS SDK's put and multipart (resumable) uploads; a plain
 * HTTP listener on port 80 of the stubs/hosts address serves the stored objects by key under the
 * public prefixes http://oss-bucket.example/ and http://images.example/.
 */
public class OssServer {
    static final String BUCKET = "shifan";
    /** The SDK checks the certificate against this endpoint name, which is not mapped to the stub. */
    static final String ENDPOINT = "oss-cn-shenzhen.aliyuncs.com";
    /** Uploaded objects by key. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();

    static void start(String address) throws IOException {
        // The SDK checks names with the platform's default verifier: the JVM's refuses every name,
        // a phone's checks the certificate, as OkHttp's does.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", OssServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Signatures and the bucket name go unchecked, unlike OSS, which rejects a request whose
     * signature does not match.
     */
    static void handle(HttpExchange exchange) throws IOException {
        String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
        String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
        Map<String, String> params = new TreeMap<>();
        for (String pair : query.split("&")) {
            params.put(pair.replaceFirst("=.*", ""), pair.contains("=") ? pair.substring(pair.indexOf('=') + 1) : "");
        }
        byte[] body = readAll(exchange.getRequestBody());
        String method = exchange.getRequestMethod();
        header(exchange, "x-oss-request-id", "stub");
        if ("GET".equals(method)) {
            byte[] object = objects.get(key);
            // Objects always come back as image/jpeg, unlike OSS, which returns the Content-Type
            // stored with the object at upload.
            send(exchange, object == null ? 404 : 200, object == null ? new byte[0] : object, "image/jpeg");
        } else if ("PUT".equals(method) && params.containsKey("uploadId")) {
            uploads.get(params.get("uploadId")).put(Integer.parseInt(params.get("partNumber")), body);
            // A part's ETag is built from its part number, unlike OSS, where it is the MD5 of the
            // part's bytes.
            header(exchange, "ETag", "\"part" + params.get("partNumber") + "\"");
            send(exchange, 200, new byte[0], null);
        } else if ("PUT".equals(method)) {
            objects.put(key, body);
            // The ETag is the key's hash code, unlike OSS, whose simple-upload ETag is the MD5 of
            // the object's bytes.
            header(exchange, "ETag", "\"" + key.hashCode() + "\"");
            send(exchange, 200, new byte[0], null);
        } else if ("POST".equals(method) && params.containsKey("uploads")) {
            String uploadId = "upload" + uploads.size();
            uploads.put(uploadId, new TreeMap<>());
            send(exchange, 200, xml("InitiateMultipartUploadResult", "<Bucket>shifan</Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId>"), "application/xml");
        } else if ("POST".equals(method) && params.containsKey("uploadId")) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            // Every uploaded part is joined in part-number order and the request's part list is
            // ignored, unlike OSS, which assembles only the parts that list names.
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

    /**
     * Sets a reply header under its exact name. The JDK server writes names as "Content-type",
     * which the SDK's header map (exact or lower-case names) does not find, so the name is put
     * into the header map directly.
     */
    private static void header(HttpExchange exchange, String name, String value) {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Headers headers = exchange.getResponseHeaders();
            @SuppressWarnings("unchecked")
            Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getObject(headers,
                    unsafe.objectFieldOffset(Headers.class.getDeclaredField("map")));
            map.put(name, Collections.singletonList(value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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
            header(exchange, "Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
