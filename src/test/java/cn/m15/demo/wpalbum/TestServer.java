package cn.m15.demo.wpalbum;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.vivid.launcher.theme.simple.yhw.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Answers the app on the address of its setting (R.string.wpa_server_url): the body given for a
 * request's path and query, else HTTP 500. Keeps each request it gets.
 */
public class TestServer implements AutoCloseable {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> mBodies = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public TestServer() throws IOException {
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.wpa_server_url));
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        mServer.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            requests.add(request);
            String body = mBodies.get(request);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
    }

    public TestServer answer(String request, String body) {
        mBodies.put(request, body);
        return this;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    /** Runs the main looper, its clock going too, until the condition holds: five seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** A page of albums named as given, each of package "pkg." + its name. */
    public static String albums(String... names) {
        StringBuilder json = new StringBuilder();
        for (String name : names) {
            json.append(json.length() == 0 ? "[" : ",").append("{\"name\":\"").append(name)
                    .append("\",\"size\":\"2 MB\",\"count\":\"3\",\"source\":\"img/").append(name)
                    .append("\",\"package_name\":\"pkg.").append(name).append("\"}");
        }
        return json.length() == 0 ? "[]" : json.append("]").toString();
    }

    /** An album of package "pkg.album" + id with the given number of wallpapers "img/<id>/<i>". */
    public static String album(int id, int wallpapers) {
        StringBuilder json = new StringBuilder("{\"id\":" + id + ",\"detail\":\"Album " + id
                + "\",\"cover\":\"img/cover\",\"package_name\":\"pkg.album" + id + "\",\"wallpapers\":[");
        for (int i = 0; i < wallpapers; i++) {
            json.append(i == 0 ? "" : ",").append("{\"source\":\"img/").append(id).append('/').append(i).append("\"}");
        }
        return json.append("]}").toString();
    }
}
