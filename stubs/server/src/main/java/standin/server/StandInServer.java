/*
 * Serves an in-memory HTTP API on the loopback address. The constructor registers the routes of
 * CliEndpoints and of the oauth, git and importer parts into one list, and dispatch tries them in
 * registration order, running the first whose method and whole path match. A route marked
 * authenticated needs an Authorization header of "Bearer " followed by a key present in tokens,
 * else it answers 401. A request with no matching route gets 404, and a RuntimeException from a
 * handler gives 500 with its text. Handlers share the public maps of companies, applications,
 * logins, tokens and results, take ids from a counter whose first value is 1001, and reply through
 * send, where a null body sends no content; main reads the port, then option and value pairs, and
 * starts the server.
 */
package standin.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Highlight server, which is not part of this repository. It keeps companies,
 * applications, users, tokens and uploaded results in memory and answers the calls the CLI makes;
 * it also plays the OAuth2 issuer (OAuthEndpoints), a GitHub/GitLab-like host (GitHostEndpoints)
 * and answers the Excel importer (ImporterEndpoints).
 * Started with a port (0 picks a free one) on the loopback address.
 *
 * <pre>
 * java -jar server-standin-exec.jar PORT [--company ID=NAME] [--application ID=NAME[@archived]]
 *                                        [--user EMAIL:PASSWORD] [--token TOKEN]
 *                                        [--repository OWNER/NAME@BRANCH[#TOKEN]=FOLDER]
 * </pre>
 */
public class StandInServer {
    static final ObjectMapper JSON = new ObjectMapper();

    /** A result created by the CLI, with what it received since. */
    public static class Result {
        public final long id;
        public final Map<String, Object> created;
        public final Map<String, Object> options = new ConcurrentHashMap<>();
        /** File name to content, in upload order. */
        public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
        public volatile int scanDeletions;
        public volatile boolean submitted;

        Result(long id, Map<String, Object> created) {
            this.id = id;
            this.created = created;
        }
    }

    /** An application: name and whether it is archived. */
    public record Application(long id, String name, boolean archived) {
    }

    private final HttpServer http;
    /** The OAuth2 issuer part, with its pending device logins. */
    public final OAuthEndpoints oauth = new OAuthEndpoints(this);
    /** The Git host part, with the repositories it serves. */
    public final GitHostEndpoints git = new GitHostEndpoints(this);
    /** The Excel importer part, with its domains, users and applications. */
    public final ImporterEndpoints importer = new ImporterEndpoints(this);
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    public final Map<Long, String> companies = new ConcurrentHashMap<>();
    public final Map<Long, Application> applications = new ConcurrentHashMap<>();
    /** Login to password. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Login to the long-term token generated for it. */
    public final Map<String, String> longTermTokens = new ConcurrentHashMap<>();
    /** Every token the server accepts. */
    public final Map<String, Boolean> tokens = new ConcurrentHashMap<>();
    public final Map<Long, Result> results = new ConcurrentHashMap<>();
    /** What GET /WS/analyzer answers; null answers 404. */
    public volatile Map<String, Object> analyzerInfo = new LinkedHashMap<>(Map.of("version", "0", "updateStatus", "none", "informationMessage", ""));

    interface Handler {
        void handle(HttpExchange exchange, Matcher path) throws IOException;
    }

    private record Route(String method, Pattern path, boolean authenticated, Handler handler) {
    }

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        new CliEndpoints(this).register();
        oauth.register();
        git.register();
        importer.register();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void route(String method, String path, boolean authenticated, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), authenticated, handler));
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    /** Registers a login and its password. */
    public StandInServer user(String login, String password) {
        passwords.put(login, password);
        return this;
    }

    public StandInServer token(String token) {
        tokens.put(token, true);
        return this;
    }

    public StandInServer company(long id, String name) {
        companies.put(id, name);
        return this;
    }

    public StandInServer application(long id, String name, boolean archived) {
        applications.put(id, new Application(id, name, archived));
        return this;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    if (route.authenticated && !authenticated(exchange)) {
                        send(exchange, 401, Map.of("error", "unauthorized"));
                    } else {
                        route.handler.handle(exchange, matcher);
                    }
                    return;
                }
            }
            send(exchange, 404, Map.of("error", "no route for " + exchange.getRequestMethod() + " " + path));
        } catch (RuntimeException e) {
            send(exchange, 500, Map.of("error", String.valueOf(e)));
        }
    }

    private boolean authenticated(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") && tokens.containsKey(authorization.substring(7));
    }

    static void send(HttpExchange exchange, int status, Object body) throws IOException {
        sendBytes(exchange, status, "application/json", body == null ? new byte[0] : JSON.writeValueAsBytes(body));
    }

    static void sendBytes(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {"result": value} */
    static Map<String, Object> wrapped(Object value) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", value);
        return body;
    }

    /** A 400 answer carrying a functional message id, as the server reports refusals. */
    static Map<String, Object> functionalError(String messageId) {
        return Map.of("errors", Map.of("functional", List.of(Map.of("messageId", messageId))));
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    @SuppressWarnings("unchecked")
    static <T> T json(HttpExchange exchange, Class<?> type) throws IOException {
        return (T) JSON.readValue(body(exchange), type);
    }

    /** Parameters of a query string or of a url-encoded form. */
    static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                parameters.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parameters(new String(body(exchange), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parameters(exchange.getRequestURI().getRawQuery());
    }

    String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.put(token, true);
        return token;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]));
        for (int i = 1; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--company" -> server.company(Long.parseLong(value.substring(0, value.indexOf('='))), value.substring(value.indexOf('=') + 1));
                case "--application" -> {
                    String name = value.substring(value.indexOf('=') + 1);
                    boolean archived = name.endsWith("@archived");
                    server.application(Long.parseLong(value.substring(0, value.indexOf('='))), archived ? name.substring(0, name.length() - 9) : name, archived);
                }
                case "--user" -> server.user(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
                case "--token" -> server.token(value);
                case "--repository" -> {
                    // owner/name@branch[#token]=FOLDER
                    String key = value.substring(0, value.indexOf('='));
                    String token = key.contains("#") ? key.substring(key.indexOf('#') + 1) : null;
                    key = key.contains("#") ? key.substring(0, key.indexOf('#')) : key;
                    server.git.repository(key.substring(0, key.indexOf('@')), token, key.substring(key.indexOf('@') + 1),
                            java.nio.file.Path.of(value.substring(value.indexOf('=') + 1)));
                }
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        server.start();
        System.out.println("Stand-in server listening on " + server.url());
    }
}
