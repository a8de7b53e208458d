/*
 * Stand-in for the plugin server (plugin-config.example and gray.plugins.example), which cannot be
 * had here. It listens on 127.0.0.1:443; the JVM settings in the pom (stubs/hosts, the trust store
 * that build/android.sh makes) point the app's own URLs at it. It answers the config request from
 * the plugin files it holds and the plugin versions that the request sends, serves those files and
 * records the downloaded reports.
 */
package pluginserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PluginServer {
    /** The app id that this server keeps plugins for. */
    public static final String APP_ID = "yym-tv-and";

    private static PluginServer sRunning;

    private final HttpsServer server;
    private final Map<String, Entry> catalog = new HashMap<>();
    /** The data of each downloaded report, in order. */
    public final List<JSONObject> downloadedReports = new CopyOnWriteArrayList<>();
    /** The number of config requests answered. */
    public volatile int configRequests;
    /** The HTTP status of the config replies. */
    public volatile int configStatus = 200;

    private static final class Entry {
        String id, packageName, version, actions, sha1;
        int loadMode;
        File file;
    }

    /** Starts the server once per JVM; later calls get the running one. */
    public static synchronized PluginServer start() throws Exception {
        if (sRunning == null) {
            sRunning = new PluginServer();
        }
        return sRunning;
    }

    private PluginServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stub-server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/plugin/android/all", this::config);
        server.createContext("/plugin/android/downloaded_report", this::report);
        server.createContext("/files/", this::file);
        server.start();
    }

    /**
     * Holds file as the plugin's newest version; its SHA-1 is taken now, as a catalog would. loadMode
     * is the plugin's load mode as the server sends it (0 = loaded at start-up).
     */
    public synchronized void putPlugin(String id, String packageName, String version, String actions, int loadMode,
            File file) throws Exception {
        Entry entry = new Entry();
        entry.id = id;
        entry.packageName = packageName;
        entry.version = version;
        entry.actions = actions;
        entry.loadMode = loadMode;
        entry.file = file;
        entry.sha1 = sha1(Files.readAllBytes(file.toPath()));
        catalog.put(id, entry);
    }

    public synchronized void clear() {
        catalog.clear();
        downloadedReports.clear();
        configRequests = 0;
        configStatus = 200;
    }

    private void config(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = new JSONObject().put("data", configData(form(exchange))).toString();
        } catch (Exception e) {
            reply = "{\"data\":{\"statusCode\":2,\"statusMsg\":\"bad request\"}}";
        }
        send(exchange, configStatus, reply.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject configData(Map<String, String> form) throws Exception {
        JSONObject data = new JSONObject();
        JSONObject request = new JSONObject(form.get("data"));
        Map<String, String> versions = new HashMap<>();
        JSONArray pluginVers = request.optJSONArray("pluginVers");
        for (int i = 0; pluginVers != null && i < pluginVers.length(); i++) {
            versions.put(pluginVers.getJSONObject(i).getString("id"), pluginVers.getJSONObject(i).getString("version"));
        }
        if (!APP_ID.equals(form.get("appId"))) {
            data.put("statusCode", 1).put("statusMsg", "unknown app " + form.get("appId"));
        } else {
            JSONArray list = new JSONArray();
            synchronized (this) {
                configRequests++;
                for (Entry entry : catalog.values()) {
                    if (!entry.version.equals(versions.get(entry.id))) {
                        list.put(new JSONObject().put("id", entry.id).put("version", entry.version)
                                .put("packageName", entry.packageName).put("launchMode", entry.actions)
                                .put("loadMode", entry.loadMode).put("url", "https://plugin-config.example/files/" + entry.id + "/" + entry.version)
                                .put("md5", entry.sha1).put("ruleId", "1").put("enable", true).put("force", false));
                    }
                }
            }
            data.put("statusCode", list.length() == 0 ? 3 : 0).put("pluginDir", "plugins").put("version", "1.0.5")
                    .put("pluginList", list);
        }
        return data;
    }

    private void report(HttpExchange exchange) throws IOException {
        try {
            downloadedReports.add(new JSONObject(form(exchange).get("data")));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, "{\"data\":{\"statusCode\":0}}".getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Entry entry;
        synchronized (this) {
            entry = parts.length == 4 ? catalog.get(parts[2]) : null;
        }
        if (entry == null || !entry.version.equals(parts[3])) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, Files.readAllBytes(entry.file.toPath()));
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
