/*
 * Stand-in for the one call of the bit.ly v3 API that Webview.shorten makes, which can't be
 * reached from here: GET /v3/shorten?login=..&apiKey=..&longUrl=..&format=json on 127.0.0.1:80.
 * Each new http or https long URL gets a new short link, the same URL its link again; any other
 * longUrl gets status_code 500 INVALID_URI, in an HTTP 200 reply as the service gives it.
 */
package bitly;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BitlyServer
{
    final Map<String, String> hashes = new HashMap<String, String>();

    public static HttpServer start() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/v3/shorten", new BitlyServer()::shorten);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        start();
        System.out.println("bit.ly stand-in on http://127.0.0.1:80/v3/shorten");
    }

    void shorten(HttpExchange exchange) throws IOException
    {
        // Only longUrl is read; login and apiKey are ignored, while bit.ly rejects a missing or
        // wrong key with an error status.
        String longUrl = query(exchange.getRequestURI().getRawQuery()).get("longUrl");
        JSONObject reply = new JSONObject();
        try
        {
            if (longUrl != null && longUrl.matches("(?i)https?://[^\\s/?#]+.*"))
            {
                // Short codes count up in base 36 from 1, unlike the codes bit.ly issues.
                String hash = hashes.computeIfAbsent(longUrl, u -> Integer.toString(hashes.size() + 1, 36));
                reply.put("status_code", 200).put("status_txt", "OK").put("data",
                        new JSONObject().put("url", "http://bit.ly/" + hash).put("long_url", longUrl));
            }
            else
            {
                reply.put("status_code", 500).put("status_txt", "INVALID_URI").put("data", new JSONArray());
            }
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
