// Stand-in for the ad, tracking and media servers behind the SDK's *.example hosts.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server per JVM. Each Robolectric sandbox loads its own copy of this class, so the server,
 * its port, the recorded requests and the throttle live in System properties.
 */
public final class AdServer {
    private static final String KEY = "stubs.AdServer";
    private static final String RETRIEVE = "ads-cn01.monetize.example/api/v4/sales/retrieve/game/rewarded";
    private static final List<String> POSTS = Arrays.asList(
            RETRIEVE,
            "track.example/api/v4/track/view/game/rewarded",
            "track.example/api/v4/track/click/game/rewarded",
            "track.example/api/v4/track/close/game/rewarded",
            "track.example/api/v2/track/download",
            "analytics.example/api/v2/track/downloaded");
    private static final String MEDIA = "cdn.monetize.example/media/";
    private static final String[] REQUIRED = {"tapAdId", "version", "device", "lang", "store", "deviceInfo", "appId", "slotId"};

    /** Starts the server on 127.0.0.1 once; later calls, from any sandbox, return the same one. */
    public static HttpServer start() throws IOException {
        synchronized (System.getProperties()) {
            HttpServer server = (HttpServer) System.getProperties().get(KEY + ".server");
            if (server != null) {
                return server;
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", AdServer::handle);
            // a thread per exchange, so a throttled download does not hold up the tracking posts
            server.setExecutor(command -> {
                Thread thread = new Thread(command);
                thread.setDaemon(true);
                thread.start();
            });
            // started from a daemon thread so the dispatcher is a daemon too and a run can end
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            System.getProperties().put(KEY + ".requests", Collections.synchronizedList(new ArrayList<String>()));
            System.getProperties().put(KEY + ".server", server);
            System.setProperty(KEY + ".port", String.valueOf(server.getAddress().getPort()));
            return server;
        }
    }

    /** Recorded retrieve and tracking posts: method, host, path and the parsed body. */
    public static List<JSONObject> requests() {
        return requests("");
    }

    /** Recorded posts whose path ends with pathSuffix, oldest first. */
    public static List<JSONObject> requests(String pathSuffix) {
        List<JSONObject> result = new ArrayList<>();
        List<String> recorded = recorded();
        synchronized (recorded) {
            for (String request : recorded) {
                try {
                    JSONObject object = new JSONObject(request);
                    if (object.getString("path").endsWith(pathSuffix)) {
                        result.add(object);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    /** Forgets the recorded requests and turns the throttle off. */
    public static void clear() {
        recorded().clear();
        System.clearProperty(KEY + ".throttle");
    }

    /** Waits this many ms before each 8 KB of every media body from now on (0 for full speed). */
    public static void setThrottle(long millis) {
        System.setProperty(KEY + ".throttle", String.valueOf(millis));
    }

    @SuppressWarnings("unchecked")
    private static List<String> recorded() {
        return (List<String>) System.getProperties().get(KEY + ".requests");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            // the routing sends the host the SDK asked for along with the request
            String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
            String path = exchange.getRequestURI().getPath();
            String endpoint = host + path;
            if (POSTS.contains(endpoint) && exchange.getRequestMethod().equals("POST")) {
                JSONObject body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    reply(exchange, 400, "{\"code\":400,\"msg\":\"body is not a JSON object\"}");
                    return;
                }
                JSONObject record = new JSONObject();
                record.put("method", "POST");
                record.put("host", host);
                record.put("path", path);
                record.put("body", body);
                recorded().add(record.toString());
                reply(exchange, 200, endpoint.equals(RETRIEVE) ? retrieve(body) : "{\"code\":0}");
            } else if (endpoint.startsWith(MEDIA) && exchange.getRequestMethod().equals("GET")) {
                media(exchange, endpoint.substring(MEDIA.length()));
            } else {
                reply(exchange, 404, "{\"code\":404,\"msg\":\"no such endpoint\"}");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /** Answers from the inventory data file, keyed by appId then slotId. */
    private static String retrieve(JSONObject request) throws IOException, JSONException {
        for (String field : REQUIRED) {
            if (!request.has(field)) {
                return error(1, "missing field " + field);
            }
        }
        JSONObject app = new JSONObject(new String(resource("inventory.json"), StandardCharsets.UTF_8))
                .optJSONObject(request.getString("appId"));
        if (app == null) {
            return error(2, "unknown app " + request.getString("appId"));
        }
        JSONObject ad = app.optJSONObject(request.getString("slotId"));
        if (ad == null) {
            return error(3, "no ad for slot " + request.getString("slotId"));
        }
        return ad.put("code", 0).toString();
    }

    private static String error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    /** Serves a media file, from the offset of a "Range: bytes=N-" header when there is one. */
    private static void media(HttpExchange exchange, String name) throws IOException {
        byte[] data = resource("media/" + name);
        if (data == null) {
            reply(exchange, 404, "{\"code\":404,\"msg\":\"no such file\"}");
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            exchange.sendResponseHeaders(206, data.length - from);
        } else {
            exchange.sendResponseHeaders(200, data.length);
        }
        long throttle = Long.getLong(KEY + ".throttle", 0);
        OutputStream out = exchange.getResponseBody();
        for (int i = from; i < data.length; i += 8192) {
            if (throttle > 0) {
                try {
                    Thread.sleep(throttle);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            out.write(data, i, Math.min(8192, data.length - i));
            out.flush();
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AdServer.class.getResourceAsStream("/stubs/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
