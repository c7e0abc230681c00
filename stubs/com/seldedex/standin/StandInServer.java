/*
 * Stand-in for the outside servers the app talks to, which cannot be had here: the config server
 * (/configuration-api/configuration/...), the tracking server (/tr.gif) and the update server
 * (/app-update/...) with its APK downloads (/apk/...), the search suggestion server (a prefix match
 * over a word list, at the path it is given) and the plain file hosts (RSS feeds and their images,
 * at any other path it is given). It runs on loopback over TLS with the key in the JVM's trust
 * store (javax.net.ssl.trustStore, made at run time by build/standin-cert.sh), and answers from
 * what it is given: the config JSON, the APK files, the word lists, the files (a HEAD request gets
 * their headers and length only). It records each tracking event and the path of each request.
 */
package com.seldedex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private final HttpsServer server;
    private final int port;
    private volatile String config = "{}";
    private final TreeMap<Integer, byte[]> apks = new TreeMap<>();
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, List<String>> wordLists = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StandInServer(int port) throws Exception {
        this.port = port;
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a server on localhost at the given port. */
    public static StandInServer start(int port) throws Exception {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON document served to every config request. */
    public void setConfig(String json) {
        config = json;
    }

    /** An APK the update server offers; the highest version code is the latest. */
    public synchronized void addApk(int versionCode, byte[] apk) {
        apks.put(versionCode, apk);
    }

    /** A file served at path (e.g. "/feeds/news.xml"); a later call for the path replaces it. */
    public synchronized void addFile(String path, byte[] body, String contentType) {
        files.put(path, body);
        fileTypes.put(path, contentType);
    }

    /**
     * A suggestion endpoint at path: a request with the query parameter q gets the JSON array
     * ["q",["word",...]] of the words in the list that start with q (ignoring case), in list order.
     */
    public synchronized void addSuggestions(String path, List<String> words) {
        wordLists.put(path, new ArrayList<>(words));
    }

    /** The paths of the requests received so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The tracking events received so far, each its query parameters ("event" names it). */
    public List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public synchronized void reset() {
        config = "{}";
        apks.clear();
        events.clear();
        files.clear();
        fileTypes.clear();
        wordLists.clear();
        requests.clear();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        if (path.startsWith("/configuration-api/configuration/")) {
            send(exchange, 200, "application/json", config.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/tr.gif")) {
            events.add(query(exchange.getRequestURI().getRawQuery()));
            send(exchange, 200, "image/gif", new byte[0]);
        } else if (path.startsWith("/app-update/")) {
            answerUpdateCheck(exchange);
        } else if (path.startsWith("/apk/")) {
            byte[] apk;
            synchronized (this) {
                apk = apks.get(Integer.valueOf(path.substring(5, path.length() - 4)));
            }
            sendFound(exchange, "application/vnd.android.package-archive", apk);
        } else if (words(path) != null) {
            answerSuggestions(exchange, words(path));
        } else {
            byte[] file;
            String type;
            synchronized (this) {
                file = files.get(path);
                type = fileTypes.get(path);
            }
            sendFound(exchange, type, file);
        }
    }

    private void answerUpdateCheck(HttpExchange exchange) throws IOException {
        Map.Entry<Integer, byte[]> latest;
        synchronized (this) {
            latest = apks.lastEntry();
        }
        if (latest == null) {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"version_code\":" + latest.getKey()
                + ",\"download_url\":\"https://localhost:" + port + "/apk/" + latest.getKey() + ".apk\""
                + ",\"md5\":\"" + md5(latest.getValue()) + "\""
                + ",\"expiration_time\":" + (System.currentTimeMillis() + 86400000L) + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized List<String> words(String path) {
        return wordLists.get(path);
    }

    private void answerSuggestions(HttpExchange exchange, List<String> words) throws IOException {
        String q = query(exchange.getRequestURI().getRawQuery()).get("q");
        q = q == null ? "" : q;
        StringBuilder json = new StringBuilder("[").append(jsonString(q)).append(",[");
        String sep = "";
        for (String word : words) {
            if (word.toLowerCase().startsWith(q.toLowerCase())) {
                json.append(sep).append(jsonString(word));
                sep = ",";
            }
        }
        send(exchange, 200, "application/json; charset=UTF-8", json.append("]]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String jsonString(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** Sends body, or a 404 when there is none. */
    private static void sendFound(HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, type, body);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A HEAD request gets the headers a GET would, its Content-Length among them, and no body.
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
