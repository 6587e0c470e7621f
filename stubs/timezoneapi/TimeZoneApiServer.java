// Stand-in for Google's time-zone web API (GET maps/api/timezone/json on maps.googleapis.com),
// which can't be had here: a small HTTP server on 127.0.0.1 for tests and local runs. Point the
// app at it with the system property utc.api.url (see UtcController).
package timezoneapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers location=lat,lng&timestamp=.. with the offset of the location's nautical time zone:
 * whole hours of longitude / 15, rounded, as rawOffset in seconds, with no daylight saving time.
 * A missing or malformed location or timestamp gets status INVALID_REQUEST and no rawOffset, as
 * the real API answers.
 */
public final class TimeZoneApiServer implements Closeable {

    private final HttpServer mServer;

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public TimeZoneApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/maps/api/timezone/json", this::handle);
        mServer.start();
    }

    /**
     * The base URL for the utc.api.url property, ending in a slash.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        try {
            String[] location = query.get("location").split(",");
            double lat = Double.parseDouble(location[0].trim());
            double lng = Double.parseDouble(location[1].trim());
            Long.parseLong(query.get("timestamp").trim());
            if (location.length != 2 || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new IllegalArgumentException();
            }
            long hours = Math.round(lng / 15.0);
            return String.format("{\"dstOffset\":0,\"rawOffset\":%d,\"status\":\"OK\",\"timeZoneId\":\"Etc/GMT%s%d\"}",
                    hours * 3600, hours > 0 ? "-" : "+", Math.abs(hours));
        } catch (RuntimeException e) {
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
    }
}
