// The stand-in API server: on this machine it serves the endpoints the app calls at api.vpnservice.example,
// api-ipv4.ip.sb, ads.example and api.subscription.example (the test JVM maps these names to 127.0.0.1 through
// stubs/hosts), over HTTPS on 443 and HTTP on 80: GET app/vpsNode/list, app/appProduct/cfg, app/ad/list,
// app/vpn/clientInfo, app/user/connect, app/adLog/add, app/ip/get and /geoip; POST app/user/install,
// app/user/sub, app/user/unsub, app/feedback/add; 404 for anything else. Nodes, config, ads and places come
// from stubs/server/data; every request's parameters are kept per path (received). NodeListener serves the
// nodes themselves. Run from the project's root (Maven's test working directory).
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    private static final String DATA = "stubs/server/data/";
    private static final String KEY_STORE = "target/standin-server.p12";
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static final List<String> GETS = Arrays.asList("app/vpsNode/list", "app/appProduct/cfg", "app/ad/list",
            "app/vpn/clientInfo", "app/user/connect", "app/adLog/add", "app/ip/get", "geoip");
    private static final List<String> POSTS = Arrays.asList("app/user/install", "app/user/sub", "app/user/unsub",
            "app/feedback/add");
    // A node's own settings, left out of the node list.
    private static final String[] NODE_ONLY = {"port", "ikeUser", "ikePassword", "busy", "silent"};
    private static final int BUSY = 40016, NO_NODE = 40004, BAD_PROTOCOL = 40001;

    private static final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private static final List<NodeListener> nodeListeners = new ArrayList<>();
    private static final Map<String, String> once = new ConcurrentHashMap<>();
    private static final Set<String> failing = ConcurrentHashMap.newKeySet();
    // Guards the served data. Not the class lock: stop() holds that while it waits for the
    // server threads, which may be answering.
    private static final Object SERVED = new Object();
    private static HttpServer http;
    private static HttpServer https;
    private static JSONArray nodes;
    private static JSONObject config;
    private static JSONArray ads;
    private static JSONObject places;

    private ApiServer() {
    }

    /** Stops any running instance, reloads the data, forgets what was received and binds every port. */
    public static synchronized void start() throws Exception {
        stop();
        received.clear();
        once.clear();
        failing.clear();
        synchronized (SERVED) {
            nodes = JSON.parseArray(read("nodes.json"));
            config = JSON.parseObject(read("config.json"));
            ads = JSON.parseArray(read("ads.json"));
            places = JSON.parseObject(read("places.json"));
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https = tls;
            for (HttpServer server : Arrays.asList(http, https)) {
                server.createContext("/", ApiServer::handle);
                server.start();
            }
            for (JSONObject node : nodes()) {
                if (node.containsKey("port")) nodeListeners.add(new NodeListener(node));
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
    }

    /** Frees every port at once. */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = https = null;
        for (NodeListener listener : nodeListeners) listener.close();
        nodeListeners.clear();
    }

    /** The parameters (query or JSON body, values as text) of every request to path ("app/user/install", "geoip", "node"), oldest first. */
    public static List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    /** Changes a value app/appProduct/cfg serves (e.g. "disableCountries"). */
    public static void putConfig(String key, Object value) {
        synchronized (SERVED) {
            config.put(key, value);
        }
    }

    /** Makes clientInfo answer busy (40016) for the node, or not. */
    public static void setBusy(String nodeId, boolean busy) {
        synchronized (SERVED) {
            node(nodeId).put("busy", busy);
        }
    }

    /** Answers the next request to path with this body instead (a test's broken reply). */
    public static synchronized void replyOnce(String path, String body) {
        once.put(path, body);
    }

    /** Answers the next request to path with HTTP 500 (a service that fails). */
    public static void failOnce(String path) {
        failing.add(path);
    }

    static void record(String path, Map<String, String> params) {
        received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(params);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = GETS.contains(path) ? "GET" : POSTS.contains(path) ? "POST" : null;
        int code = 200;
        Object reply;
        try {
            if (method == null) {
                code = 404;
                reply = envelope(404, "not found", null);
            } else if (!method.equals(exchange.getRequestMethod())) {
                code = 405;
                reply = envelope(405, "method not allowed", null);
            } else {
                Map<String, String> params = method.equals("GET")
                        ? query(exchange.getRequestURI().getRawQuery()) : body(exchange.getRequestBody());
                record(path, params);
                reply = answer(path, params, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = envelope(500, e.toString(), null);
        }
        if (failing.remove(path)) code = 500;
        String body = once.remove(path);
        byte[] bytes = (body != null ? body : JSON.toJSONString(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        // No keep-alive: a client must not hold a connection to a server a later test has replaced.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Object answer(String path, Map<String, String> params, String caller) {
        synchronized (SERVED) {
            return answerLocked(path, params, caller);
        }
    }

    private static Object answerLocked(String path, Map<String, String> params, String caller) {
        switch (path) {
            case "app/vpsNode/list":
                JSONArray list = JSON.parseArray(nodes.toJSONString());
                for (Object group : list) {
                    strip((JSONObject) group);
                    for (Object child : ((JSONObject) group).getJSONArray("childrenNode")) strip((JSONObject) child);
                }
                return envelope(200, "success", list);
            case "app/appProduct/cfg":
                return envelope(200, "success", config);
            case "app/ad/list":
                return envelope(200, "success", new JSONObject().fluentPut("ads", ads));
            case "app/vpn/clientInfo":
                return clientInfo(node(params.get("nodeId")), params.get("protocol"));
            case "app/ip/get":
                return envelope(200, "success", place(caller));
            case "geoip":
                return place(caller);
            default:
                return envelope(200, "success", null);
        }
    }

    private static JSONObject clientInfo(JSONObject node, String protocol) {
        if (node == null || !node.containsKey("port")) return envelope(NO_NODE, "no such node", null);
        if (node.getBooleanValue("busy")) return envelope(BUSY, "server busy", null);
        String ip = node.getString("nodeIp");
        String text;
        if ("4".equals(protocol)) {
            text = new JSONObject(true).fluentPut("ip", ip).fluentPut("userName", node.getString("ikeUser"))
                    .fluentPut("password", node.getString("ikePassword")).toJSONString();
        } else if ("0".equals(protocol) || "1".equals(protocol) || "3".equals(protocol)) {
            // 0 (auto) and 1 are UDP, 3 is TCP.
            text = "client\ndev tun\nproto " + ("3".equals(protocol) ? "tcp" : "udp") + "\nremote " + ip + " "
                    + node.getIntValue("port") + "\n";
        } else {
            return envelope(BAD_PROTOCOL, "unknown protocol", null);
        }
        String encoded = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return envelope(200, "success", new JSONObject(true).fluentPut("protocol", Integer.parseInt(protocol))
                .fluentPut("clientInfo", encoded));
    }

    private static JSONObject envelope(int status, String msg, Object data) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static JSONObject place(String caller) {
        JSONObject place = places.getJSONObject(caller);
        JSONObject reply = new JSONObject(true).fluentPut("ip", caller);
        if (place != null) reply.putAll(place);
        return reply;
    }

    private static void strip(JSONObject node) {
        for (String key : NODE_ONLY) node.remove(key);
    }

    /** Every group and every child. */
    static List<JSONObject> nodes() {
        List<JSONObject> all = new ArrayList<>();
        for (Object group : nodes) {
            all.add((JSONObject) group);
            for (Object child : ((JSONObject) group).getJSONArray("childrenNode")) all.add((JSONObject) child);
        }
        return all;
    }

    private static JSONObject node(String id) {
        for (JSONObject node : nodes()) {
            if (node.getString("id").equals(id)) return node;
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static Map<String, String> body(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        Map<String, String> params = new LinkedHashMap<>();
        JSONObject json = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        if (json != null) json.forEach((k, v) -> params.put(k, String.valueOf(v)));
        return params;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    // TLS from the first provider, as the app's client gets it. Under Robolectric that is Conscrypt, and the
    // JDK's own engine cannot start there: its named groups ask the first provider for EC parameters, and
    // Conscrypt refuses the binary-field curves.
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }
}
