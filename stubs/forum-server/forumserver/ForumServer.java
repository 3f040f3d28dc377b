/*
 * Stand-in for the forum server (the real one can't be had here). It serves the forum config from
 * its data file, signs users in against the user names and passwords there, keeps who is signed in
 * and ends a session on sign-out; replies are in the properties format.
 * On its own: java stubs/forum-server/forumserver/ForumServer.java [port] [data file]
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    public static final Path DATA_FILE = Paths.get("stubs", "forum-server", "forum.properties");

    /** config.NAME: the forum config; user.NAME.password, .id, .avatar (a file beside the data file). */
    private final Properties data;
    private final Path files;
    /** Session token to the user name signed in with it. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public ForumServer(Properties data, Path files) {
        this.data = data;
        this.files = files;
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = args.length > 1 ? Paths.get(args[1]) : DATA_FILE;
        ForumServer server = new ForumServer(load(dataFile), dataFile.getParent());
        System.out.println("Forum server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8077));
    }

    public static Properties load(Path dataFile) throws IOException {
        Properties data = new Properties();
        try (Reader in = Files.newBufferedReader(dataFile)) {
            data.load(in);
        }
        return data;
    }

    /** Listens on this machine's loopback address; port 0 takes a free one. Returns the server's URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", this::config);
        server.createContext("/signin", this::signIn);
        server.createContext("/signout", this::signOut);
        server.createContext("/files/", this::file);
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user names signed in now, one a session. */
    public Collection<String> signedInUsers() {
        return sessions.values();
    }

    private void config(HttpExchange exchange) throws IOException {
        Properties config = new Properties();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                config.setProperty(key.substring("config.".length()), data.getProperty(key));
            }
        }
        reply(exchange, 200, config);
    }

    private void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String user = "user." + form.get("userName");
        String password = data.getProperty(user + ".password");
        if (password == null || !password.equals(form.get("password"))) {
            reply(exchange, 403, new Properties());
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, form.get("userName"));
        Properties signedIn = new Properties();
        signedIn.setProperty("token", token);
        signedIn.setProperty("userName", form.get("userName"));
        signedIn.setProperty("userId", data.getProperty(user + ".id"));
        if (data.getProperty(user + ".avatar") != null) {
            signedIn.setProperty("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/files/" + data.getProperty(user + ".avatar"));
        }
        reply(exchange, 200, signedIn);
    }

    private void signOut(HttpExchange exchange) throws IOException {
        boolean ended = sessions.remove(form(exchange).get("token")) != null;
        reply(exchange, ended ? 200 : 404, new Properties());
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = files.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                if (nameAndValue.length == 2) {
                    form.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
                            URLDecoder.decode(nameAndValue[1], "UTF-8"));
                }
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, Properties body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.store(bytes, null);
        exchange.sendResponseHeaders(status, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }
}
