package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's analytics endpoint (the ad service itself is not rebuilt): an HTTP server
 * on this machine that takes the events EventAgent posts and keeps their JSON bodies, in order,
 * so that a run can read them back.
 */
public class AnalyticsServer {

    private final HttpServer server;
    private final List<String> events = new ArrayList<>();

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (events) {
                events.add(body);
                events.notifyAll();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk_analytics";
    }

    /** The bodies received so far, once there are at least count or timeoutMillis have passed. */
    public List<String> events(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end) {
                events.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
