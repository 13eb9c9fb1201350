// Backend stand-in: the app's server is out of reach, so this small server takes its place on
// 127.0.0.1 (stubs/hosts maps the app's host names there): the API over HTTPS on port 443, with a
// key that it makes for itself in target/backend.p12 (the tests trust it through
// javax.net.ssl.trustStore), and the media and the poll service over HTTP on port 80. Users, votes
// and session logs live while it runs; the content comes from stubs/server/data.json and the files
// in stubs/server/media. Every JSON answer is wrapped in {"response": ...}.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    /** Where the media are. */
    public static final String BASE = "http://www.server.example/";
    public static final String API = "https://www.server.example/";
    /** The address under which the app caches the main data. */
    public static final String MAINDATA_URL = API + "api/Service/get_maindata";
    private static final char[] KEY_PASSWORD = "backend".toCharArray();

    private static BackendServer sInstance;
    private HttpServer mServer;
    private HttpsServer mTlsServer;

    private final File mDir;
    private final JSONObject mData;
    private final Map<String, JSONObject> mUsers = new HashMap<>();
    /** poll id -> (user id -> option id) */
    private final Map<String, Map<String, String>> mVotes = new HashMap<>();
    public final List<JSONObject> sessionLogs = new ArrayList<>();

    private BackendServer(File dir) throws IOException, JSONException {
        mDir = dir;
        mData = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the server once per class loader; a port already taken by another copy is kept. */
    public static synchronized BackendServer start(File dir) throws IOException, JSONException {
        if (sInstance == null) {
            sInstance = new BackendServer(dir);
        }
        if (sInstance.mServer == null) {
            try {
                sInstance.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                sInstance.mServer.createContext("/", sInstance::handle);
                sInstance.mServer.setExecutor(Executors.newCachedThreadPool());
                sInstance.mServer.start();
            } catch (BindException e) {
                System.err.println("backend: port 80 is taken, the running copy answers");
            }
        }
        if (sInstance.mTlsServer == null) {
            try {
                sInstance.mTlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                sInstance.mTlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
                sInstance.mTlsServer.createContext("/", sInstance::handle);
                sInstance.mTlsServer.setExecutor(Executors.newCachedThreadPool());
                sInstance.mTlsServer.start();
            } catch (BindException e) {
                System.err.println("backend: port 443 is taken, the running copy answers");
            }
        }
        return sInstance;
    }

    /** The server's TLS key for www.server.example, made with the JDK's keytool the first time. */
    private static SSLContext tls() throws IOException {
        File keys = new File("target/backend.p12");
        try {
            if (!keys.exists()) {
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", new String(KEY_PASSWORD),
                        "-alias", "backend", "-keyalg", "RSA", "-validity", "3650",
                        "-dname", "CN=www.server.example", "-ext", "SAN=dns:www.server.example")
                        .inheritIO().start().waitFor();
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keys)) {
                store.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Takes the server off the network, as when it is out of reach; start brings it back. */
    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
        if (mTlsServer != null) {
            mTlsServer.stop(0);
            mTlsServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Match on the raw request URI.
        String raw = exchange.getRequestURI().toString().replaceFirst("^/+", "");
        String path = raw.contains("?") ? raw.substring(0, raw.indexOf('?')) : raw;
        Map<String, String> query = parseQuery(raw.contains("?") ? raw.substring(raw.indexOf('?') + 1) : "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("media/")) {
                serveMedia(exchange, path.substring("media/".length()));
                return;
            }
            if (!(exchange instanceof HttpsExchange) && !path.contains("poll")) {
                send(exchange, 403, "text/plain", "the API takes HTTPS only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject request = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
            JSONObject response;
            switch (path) {
                case "api/Service/register": response = register(request); break;
                case "api/Service/login": response = login(request); break;
                case "api/Service/get_maindata": response = answer(200, mainData()); break;
                case "api/Service/getdloadurls": response = answer(200, mediaUrls()); break;
                case "api/Service/get_votingpoll": response = poll(query, false); break;
                case "api/Service/set_pollvote": response = poll(query, true); break;
                case "api/Service/session_log": response = sessionLog(request); break;
                default: response = null;
            }
            if (response == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", new JSONObject().put("response", response).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JSONObject answer(int status, Object data) throws JSONException {
        JSONObject response = new JSONObject().put("status", status);
        return data == null ? response : response.put("data", data);
    }

    private synchronized JSONObject register(JSONObject request) throws JSONException {
        String email = request.optString("email").toLowerCase();
        if (mUsers.containsKey(email)) {
            return answer(201, null);
        }
        return answer(200, new JSONObject().put("vuser_id", addUser(email, request)));
    }

    /** The stored sign-up of a user, or null. */
    public synchronized JSONObject user(String email) {
        return mUsers.get(email.toLowerCase());
    }

    private int addUser(String email, JSONObject request) throws JSONException {
        JSONObject user = new JSONObject(request.toString()).put("vuser_id", mUsers.size() + 1);
        mUsers.put(email, user);
        return user.getInt("vuser_id");
    }

    private synchronized JSONObject login(JSONObject request) throws JSONException {
        String email = request.optString("email").toLowerCase();
        JSONObject user = mUsers.get(email);
        boolean social = request.has("stype_id");
        if (user == null && social) {
            return answer(200, new JSONObject().put("vuser_id", addUser(email, request)));
        }
        if (user == null) {
            return answer(203, null);
        }
        if (!social && !user.optString("password").equals(request.optString("password"))) {
            return answer(202, null);
        }
        return answer(200, new JSONObject().put("vuser_id", user.getInt("vuser_id")));
    }

    private synchronized JSONObject sessionLog(JSONObject request) throws JSONException {
        sessionLogs.add(request);
        return answer(200, null);
    }

    private JSONObject mainData() throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"uuid", "beaconlist", "exhibitionlist", "artworklist", "slides"}) {
            data.put(key, mData.get(key));
        }
        JSONArray urls = new JSONArray().put(new JSONObject().put("url", MAINDATA_URL).put("size", 0));
        JSONArray media = mediaUrls();
        for (int i = 0; i < media.length(); i++) {
            urls.put(media.get(i));
        }
        return data.put("urllist", urls);
    }

    /** Every media file that the content names, with its true size. */
    private JSONArray mediaUrls() throws JSONException {
        Set<String> urls = new LinkedHashSet<>();
        JSONArray slides = mData.getJSONArray("slides");
        for (int i = 0; i < slides.length(); i++) {
            urls.add(slides.getString(i));
        }
        JSONArray exhibitions = mData.getJSONArray("exhibitionlist");
        for (int i = 0; i < exhibitions.length(); i++) {
            JSONObject exhibition = exhibitions.getJSONObject(i);
            collect(exhibition, urls);
            JSONArray attractions = exhibition.getJSONArray("attractions");
            for (int j = 0; j < attractions.length(); j++) {
                collect(attractions.getJSONObject(j).getJSONObject("Attraction"), urls);
            }
        }
        JSONArray artworks = mData.getJSONArray("artworklist");
        for (int i = 0; i < artworks.length(); i++) {
            collect(artworks.getJSONObject(i), urls);
        }
        JSONArray result = new JSONArray();
        for (String url : urls) {
            result.put(new JSONObject().put("url", url).put("size", mediaFile(url.substring(url.lastIndexOf('/') + 1)).length()));
        }
        return result;
    }

    private static void collect(JSONObject item, Set<String> urls) throws JSONException {
        for (String key : new String[]{"real", "thumb"}) {
            if (item.optString(key).startsWith("http")) {
                urls.add(item.getString(key));
            }
        }
        for (String key : new String[]{"images", "audios", "videos"}) {
            JSONArray list = item.optJSONArray(key);
            for (int i = 0; list != null && i < list.length(); i++) {
                urls.add(list.getString(i));
            }
        }
    }

    private File mediaFile(String name) {
        return new File(new File(mDir, "media"), name.replaceFirst("-thumb$", ""));
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        File file = mediaFile(name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".png") ? "image/png"
                : file.getName().endsWith(".wav") ? "audio/wav" : "video/mp4";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private synchronized JSONObject poll(Map<String, String> query, boolean vote) throws JSONException {
        String pollId = query.get("poll_id");
        JSONObject poll = null;
        JSONArray polls = mData.getJSONArray("polls");
        for (int i = 0; i < polls.length(); i++) {
            if (polls.getJSONObject(i).optString("id").equals(pollId)) {
                poll = polls.getJSONObject(i);
            }
        }
        if (poll == null) {
            return null;
        }
        Map<String, String> votes = mVotes.computeIfAbsent(pollId, k -> new HashMap<>());
        String user = query.get("id");
        JSONArray options = poll.getJSONArray("options");
        if (vote) {
            for (int i = 0; i < options.length(); i++) {
                if (options.getJSONObject(i).optString("id").equals(query.get("opid"))) {
                    votes.put(user, query.get("opid"));
                }
            }
        }
        JSONArray ids = new JSONArray(), labels = new JSONArray(), counts = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            String id = options.getJSONObject(i).getString("id");
            int count = options.getJSONObject(i).optInt("votes");
            for (String chosen : votes.values()) {
                count += chosen.equals(id) ? 1 : 0;
            }
            ids.put(id);
            labels.put(options.getJSONObject(i).getString("label"));
            counts.put(count);
        }
        JSONObject head = new JSONObject().put("id", pollId).put("poll_title", poll.getString("poll_title"))
                .put("poll_question", poll.getString("poll_question"));
        return answer(200, new JSONObject().put("poll", head).put("id_list", ids).put("label_list", labels)
                .put("data_list", counts).put("myvote", votes.containsKey(user) ? votes.get(user) : ""));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
