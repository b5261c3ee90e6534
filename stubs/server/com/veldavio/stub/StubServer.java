/*
 * Loads every JSON seed in stubs/data into one in-memory tree, registers the routes, then serves
 * HTTPS on port 443 of the first address in stubs/hosts. A later seed overwrites same-named
 * top-level keys of an earlier one, in the order listFiles gives. Requests are matched by method,
 * port-less host and path. Before that, the bucket host goes to OssServer, /files/ paths are
 * served from stubs/data, and a queued nextReplies body is sent raw once. A route returns
 * resultData or throws Failure, and any other runtime or I/O error gives an empty 500.
 */
package com.veldavio.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had here: one HTTPS server on port 443 of the
 * address that stubs/hosts maps every API host to (127.0.0.1), over the data seeded in
 * stubs/data/*.json. State is kept while it runs. Replies have the shape the app reads:
 * {resultStatus, resultData, errorMessage, errorCode}. Its certificate is made with keytool at
 * the first start; the JVM trusts it through javax.net.ssl.trustStore (target/stub-truststore.jks).
 */
public class StubServer {
    /** One endpoint: gets the request, returns the reply's resultData (or a full reply via fail). */
    public interface Route {
        Object handle(Request request) throws IOException;
    }

    /** A request as the routes see it: query and form or JSON body fields in one map. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public JsonNode json;

        Request(String method, String host, String path) {
            this.method = method;
            this.host = host;
            this.path = path;
        }

        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            return json != null && json.has(name) ? json.get(name).asText() : null;
        }

        public int intParam(String name, int defaultValue) {
            String value = param(name);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }
    }

    /** Thrown by a route to answer resultStatus false with this message and code. */
    public static class Failure extends RuntimeException {
        final String code;

        public Failure(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    public static final ObjectMapper MAPPER = new ObjectMapper();
    static final File ROOT = findRoot();
    /** Rows a page of any list holds. */
    static final int PAGE_SIZE = 10;
    private static final String STORE_PASSWORD = "changeit";
    private static final Map<String, Route> routes = new HashMap<>();
    private static HttpsServer server;
    /** The seeded data, changed by the routes as the app writes. */
    public static ObjectNode data;
    /** Bodies that answer the next request to a host and path once, as they are (a broken reply). */
    public static final Map<String, String> nextReplies = new ConcurrentHashMap<>();

    private static File findRoot() {
        File dir = new File("").getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/hosts").isFile()) {
            dir = dir.getParentFile();
        }
        return dir;
    }

    /** Starts the server once; a later call (from another class loader too) finds it running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = MAPPER.createObjectNode();
        File[] seeds = new File(ROOT, "stubs/data").listFiles((dir, name) -> name.endsWith(".json"));
        for (File seed : seeds) {
            data.setAll((ObjectNode) MAPPER.readTree(seed));
        }
        Routes.register();
        SSLContext sslContext = SSLContext.getInstance("TLS");
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore(), STORE_PASSWORD.toCharArray());
        sslContext.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        try {
            https.bind(new InetSocketAddress(hostsLine()[0], 443), 0);
        } catch (BindException e) {
            // Another class loader of this JVM already serves the port.
            server = https;
            return;
        }
        https.start();
        OssServer.start(hostsLine()[0]);
        server = https;
    }

    public static void route(String method, String hostAndPath, Route route) {
        routes.put(method + " " + hostAndPath, route);
    }

    /** The page pageNo (from 1) of the rows, PAGE_SIZE to a page. */
    static ArrayNode page(ArrayNode rows, int pageNo) {
        ArrayNode page = MAPPER.createArrayNode();
        for (int i = (pageNo - 1) * PAGE_SIZE; i >= 0 && i < rows.size() && i < pageNo * PAGE_SIZE; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** The page the request's pageNo (from 1) names of the list, PAGE_SIZE to a page. */
    static <T> List<T> slice(List<T> list, Request request) {
        int from = (request.intParam("pageNo", 1) - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    /**
     * Makes the server's key and the trust store that holds its certificate, once, with keytool.
     */
    private static KeyStore keyStore() throws Exception {
        File target = new File(ROOT, "target");
        File keyFile = new File(target, "stub-keystore.jks");
        File trustFile = new File(target, "stub-truststore.jks");
        if (!keyFile.isFile() || !trustFile.isFile()) {
            target.mkdirs();
            keyFile.delete();
            trustFile.delete();
            File certFile = new File(target, "stub.cer");
            StringBuilder names = new StringBuilder();
            for (String host : hosts()) {
                names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            }
            names.append(",dns:").append(OssServer.ENDPOINT);
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub", "-ext", names.toString(), "-keystore", keyFile.getPath(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-alias", "stub", "-keystore", keyFile.getPath(), "-storepass", STORE_PASSWORD,
                    "-file", certFile.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", certFile.getPath(),
                    "-keystore", trustFile.getPath(), "-storepass", STORE_PASSWORD);
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        return keyStore;
    }

    /** stubs/hosts: the address, then the names mapped to it. */
    private static String[] hostsLine() throws IOException {
        return new String(Files.readAllBytes(new File(ROOT, "stubs/hosts").toPath()), StandardCharsets.UTF_8)
                .trim().split("\\s+");
    }

    private static String[] hosts() throws IOException {
        String[] line = hostsLine();
        String[] names = new String[line.length - 1];
        System.arraycopy(line, 1, names, 0, names.length);
        return names;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + String.join(" ", args));
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            if (host.startsWith(OssServer.BUCKET + ".")) {
                OssServer.handle(exchange);
                return;
            }
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath());
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && contentType != null && contentType.contains("json")) {
                request.json = MAPPER.readTree(body);
            } else if (body.length > 0 && contentType != null && contentType.contains("form")) {
                parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            }
            if (request.path.startsWith("/files/")) {
                File file = new File(ROOT, "stubs/data" + request.path);
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            String raw = nextReplies.remove(host + request.path);
            if (raw != null) {
                send(exchange, 200, raw.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(request.method + " " + host + request.path);
            if (route == null) {
                send(exchange, 404, new byte[0]);
                return;
            }
            ObjectNode reply = MAPPER.createObjectNode();
            try {
                Object result = route.handle(request);
                reply.put("resultStatus", true);
                reply.set("resultData", MAPPER.valueToTree(result));
                reply.put("errorMessage", "");
                reply.put("errorCode", "");
            } catch (Failure failure) {
                reply.put("resultStatus", false);
                reply.putNull("resultData");
                reply.put("errorMessage", failure.getMessage());
                reply.put("errorCode", failure.code);
            }
            send(exchange, 200, MAPPER.writeValueAsBytes(reply));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
