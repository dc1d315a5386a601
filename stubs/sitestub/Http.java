// Stand-in for the site's server: small request/response helpers over com.sun.net.httpserver.
package sitestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class Http {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** An error answer: status code plus {"msg": ...}. */
    static class Failure extends RuntimeException {
        final int mCode;

        Failure(int code, String msg) {
            super(msg);
            mCode = code;
        }
    }

    private Http() {
    }

    static Map<String, String> query(HttpExchange ex) {
        return decode(ex.getRequestURI().getRawQuery());
    }

    /** application/x-www-form-urlencoded body, UTF-8. */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return decode(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    static Map<String, String> decode(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Failure(400, "bad encoding");
        }
        return map;
    }

    static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) {
            throw new Failure(400, "missing " + name);
        }
        return value;
    }

    static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) {
                return kv[1];
            }
        }
        return null;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static void json(HttpExchange ex, int code, Object value) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void error(HttpExchange ex, int code, String msg) throws IOException {
        json(ex, code, Collections.singletonMap("msg", msg));
    }

    static void html(HttpExchange ex, String html) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void empty(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(200, -1);
    }

    static void redirect(HttpExchange ex, String location, String setCookie) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        if (setCookie != null) {
            ex.getResponseHeaders().set("Set-Cookie", setCookie);
        }
        ex.sendResponseHeaders(302, -1);
    }
}
