/*
 * Runs a loopback-only HTTP server whose three endpoints each take a POSTed URL-encoded form and
 * answer with a small JSON status object. Register accepts any address matching the email pattern.
 * Assign needs that address to be registered, the serial to match its pattern, and the serial to
 * be unowned or already owned by the same address; it then records the owner. Accounts, owners and
 * crash reports live only in this object's memory, so they are lost when the process stops.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's API server, which can't be had here. It serves what R.string.apiHost and
 * apiHostVersion point at (http://localhost:8080/v1/): useraccount/register and glyph/assign,
 * answering the JSON that AbstractServerResponse reads, and crashreport/send, which prints each
 * crash report. Accounts and assignments are kept in memory while it runs.
 *
 * Run it with: java stubs/server/ApiServer.java [port]
 */
public final class ApiServer {

    public static final int DEFAULT_PORT = 8080;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern SERIAL = Pattern.compile("[A-Za-z0-9]{6,32}");

    private final HttpServer server;
    private final Set<String> accounts = new HashSet<>();
    private final Map<String, String> serialOwners = new HashMap<>();
    private final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/useraccount/register", new FormHandler() {
            @Override
            String answer(Map<String, String> form) {
                return register(form.get("email"));
            }
        });
        server.createContext("/v1/glyph/assign", new FormHandler() {
            @Override
            String answer(Map<String, String> form) {
                return assign(form.get("email"), form.get("serial"));
            }
        });
        server.createContext("/v1/crashreport/send", new FormHandler() {
            @Override
            String answer(Map<String, String> form) {
                crashReports.add(form);
                System.out.println("Crash report: " + form);
                return ok();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The crash reports received so far, each as its form fields. */
    public List<Map<String, String>> getCrashReports() {
        return crashReports;
    }

    private synchronized String register(String email) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            return failed("The email address is not valid.");
        }
        accounts.add(email);
        return ok();
    }

    private synchronized String assign(String email, String serial) {
        if (email == null || !accounts.contains(email)) {
            return failed("No account is registered for this email address.");
        }
        if (serial == null || !SERIAL.matcher(serial).matches()) {
            return failed("The serial number is not valid.");
        }
        String owner = serialOwners.get(serial);
        if (owner != null && !owner.equals(email)) {
            return failed("This device is already registered to another account.");
        }
        serialOwners.put(serial, email);
        return ok();
    }

    private static String ok() {
        return "{\"status\":\"Ok\"}";
    }

    private static String failed(String error) {
        return "{\"status\":\"Failed\",\"error\":\"" + error + "\"}";
    }

    /** Reads a POSTed form and answers it with JSON; any other method gets 405. */
    private abstract static class FormHandler implements HttpHandler {

        abstract String answer(Map<String, String> form);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                byte[] body = answer(parseForm(readAll(exchange.getRequestBody()))).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } finally {
                exchange.close();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ApiServer(port).start();
        System.out.println("API server stand-in listening on http://localhost:" + port + "/v1/");
    }
}
