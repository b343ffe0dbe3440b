/*
 * Stand-in for the currency-rates web API that the app calls (.../api/list and .../api/live),
 * which can't be had here. A small HTTP server on the JDK's com.sun.net.httpserver, holding a
 * table of currencies with their rates against one anchor (USD); its answers are computed from
 * the request. Start it with: java stubs/rates/ratesapi/RatesApiServer.java 8089
 */
package ratesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RatesApiServer
{
    // code -> name, and code -> units of it for one USD
    static final Map<String, String> NAMES = new LinkedHashMap<>();
    static final Map<String, Double> RATES = new LinkedHashMap<>();

    static {
        // These rates are fixed, so every quote stays the same from call to call, while a live
        // rates service's quotes move with the market.
        add("USD", "United States Dollar", 1.0);
        add("EUR", "Euro", 0.92);
        add("GBP", "British Pound Sterling", 0.79);
        add("JPY", "Japanese Yen", 151.5);
        add("INR", "Indian Rupee", 83.2);
        add("AUD", "Australian Dollar", 1.52);
        add("CAD", "Canadian Dollar", 1.36);
        add("CHF", "Swiss Franc", 0.88);
        add("CNY", "Chinese Yuan", 7.23);
        add("SEK", "Swedish Krona", 10.45);
    }

    static void add(String code, String name, double rate)
    {
        NAMES.put(code, name);
        RATES.put(code, rate);
    }

    private final HttpServer server;

    /* starts on the loopback address; port 0 takes a free one */
    public RatesApiServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/list", ex -> answer(ex, list()));
        server.createContext("/api/live", ex -> answer(ex, live(param(ex, "source"))));
        server.start();
    }

    /* the address the app takes as its API setting */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /* the rate of target in units of source */
    public static double rate(String source, String target)
    {
        return RATES.get(target) / RATES.get(source);
    }

    static String list()
    {
        StringBuilder sb = new StringBuilder("{\"success\":true,\"currencies\":{");
        for (Map.Entry<String, String> e : NAMES.entrySet()) {
            sb.append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append("\",");
        }
        sb.setLength(sb.length() - 1);
        return sb.append("}}").toString();
    }

    static String live(String source)
    {
        if (source == null || !RATES.containsKey(source)) {
            return "{\"success\":false,\"error\":{\"code\":201,\"info\":\"You have supplied an invalid Source Currency.\"}}";
        }
        StringBuilder sb = new StringBuilder("{\"success\":true,\"timestamp\":")
                .append(System.currentTimeMillis() / 1000)
                .append(",\"source\":\"").append(source).append("\",\"quotes\":{");
        for (String target : RATES.keySet()) {
            sb.append('"').append(source).append(target).append("\":").append(rate(source, target)).append(',');
        }
        sb.setLength(sb.length() - 1);
        return sb.append("}}").toString();
    }

    static String param(HttpExchange ex, String name)
    {
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    public static void answer(HttpExchange ex, String body) throws IOException
    {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException
    {
        RatesApiServer server = new RatesApiServer(Integer.parseInt(args[0]));
        System.out.println("rates API stand-in at " + server.url());
    }
}
