/*
 * Serves the command line's calls by registering, on the shared server object, handlers that read
 * and change its maps of companies, applications, results, passwords and tokens. A result is
 * created by the application-result post, which checks that the application id is known; the
 * options, deletion, file and submit calls then look that result up by id and throw on an unknown
 * one. Submit answers 400 until a file whose name ends in ".csv" has been received. A second
 * long-term token for a login answers 409 unless "force" is "true", and the new token then
 * replaces and removes the previous one.
 */
package standin.server;

import static standin.server.StandInServer.form;
import static standin.server.StandInServer.functionalError;
import static standin.server.StandInServer.send;
import static standin.server.StandInServer.wrapped;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server stand-in: the calls the command line makes to check its version, get a
 * long-term token and upload a result.
 */
class CliEndpoints {
    static final String REFUSED_FILE_TYPE = "highlight.server.client.incorrect.file.type";

    private final StandInServer server;

    CliEndpoints(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/WS/analyzer", false, (exchange, path) -> {
            if (server.analyzerInfo == null) {
                send(exchange, 404, Map.of("error", "unknown"));
            } else {
                send(exchange, 200, wrapped(server.analyzerInfo));
            }
        });
        server.route("POST", "/WS2/OAuthService/generate-api-key-from-credentials", false, this::generateApiKey);
        server.route("GET", "/WS2/companies/cli/rate", false, (exchange, path) -> send(exchange, 200, true));
        server.route("GET", "/WS/companies/(\\d+)", true, (exchange, path) -> {
            String name = server.companies.get(Long.parseLong(path.group(1)));
            if (name == null) {
                send(exchange, 404, Map.of("error", "unknown company"));
            } else {
                send(exchange, 200, wrapped(Map.of("id", Long.parseLong(path.group(1)), "name", name)));
            }
        });
        server.route("GET", "/WS/applications/(\\d+)", true, (exchange, path) -> {
            StandInServer.Application application = server.applications.get(Long.parseLong(path.group(1)));
            if (application == null) {
                send(exchange, 404, Map.of("error", "unknown application"));
            } else {
                send(exchange, 200, wrapped(Map.of("id", application.id(), "name", application.name(), "archived", application.archived())));
            }
        });
        server.route("POST", "/WS/applicationResult", true, this::createResult);
        server.route("POST", "/WS2/domains/(\\d+)/results/(\\d+)/options", true, (exchange, path) -> {
            Map<String, Object> options = StandInServer.json(exchange, Map.class);
            result(path.group(2)).options.putAll(options);
            send(exchange, 200, null);
        });
        server.route("DELETE", "/WS/applicationResult/(\\d+)/analyze", true, (exchange, path) -> {
            StandInServer.Result result = result(path.group(1));
            result.files.clear();
            result.scanDeletions++;
            send(exchange, 200, wrapped("deleted"));
        });
        server.route("POST", "/WS/applicationResult/campaigns/applications/(\\d+)/analyzecmd", true, this::receiveFile);
        server.route("POST", "/WS2/domains/(\\d+)/applications/(\\d+)/results/(\\d+)/submit", true, (exchange, path) -> {
            StandInServer.Result result = result(path.group(3));
            if (result.files.keySet().stream().noneMatch(name -> name.endsWith(".csv"))) {
                send(exchange, 400, functionalError("Missing CSV File with Scan results"));
            } else {
                result.submitted = true;
                send(exchange, 200, null);
            }
        });
    }

    private StandInServer.Result result(String id) {
        StandInServer.Result result = server.results.get(Long.parseLong(id));
        if (result == null) {
            throw new IllegalArgumentException("unknown result " + id);
        }
        return result;
    }

    private void generateApiKey(HttpExchange exchange, java.util.regex.Matcher path) throws IOException {
        Map<String, String> form = form(exchange);
        String login = form.get("email");
        if (login == null || !form.getOrDefault("password", "").equals(server.passwords.get(login))) {
            send(exchange, 401, Map.of("error", "bad credentials"));
            return;
        }
        if (server.longTermTokens.containsKey(login) && !"true".equals(form.get("force"))) {
            send(exchange, 409, Map.of("statusCodeValue", 409));
            return;
        }
        String previous = server.longTermTokens.get(login);
        if (previous != null) {
            server.tokens.remove(previous);
        }
        String token = server.newToken();
        server.longTermTokens.put(login, token);
        send(exchange, 200, Map.of("statusCodeValue", 200, "body", Map.of("api_key", token)));
    }

    private void createResult(HttpExchange exchange, java.util.regex.Matcher path) throws IOException {
        Map<String, Object> created = StandInServer.json(exchange, Map.class);
        Object applicationId = created.get("applicationId");
        if (!(applicationId instanceof Number) || !server.applications.containsKey(((Number) applicationId).longValue())) {
            send(exchange, 400, functionalError("highlight.server.client.unknown.application"));
            return;
        }
        StandInServer.Result result = new StandInServer.Result(server.nextId(), created);
        server.results.put(result.id, result);
        Map<String, Object> answer = new LinkedHashMap<>(created);
        answer.put("id", result.id);
        send(exchange, 200, wrapped(answer));
    }

    /** Multipart parts "file" and "filename"; a file holding NUL bytes is refused as binary. */
    private void receiveFile(HttpExchange exchange, java.util.regex.Matcher path) throws IOException {
        StandInServer.Result result = result(path.group(1));
        Map<String, byte[]> parts = Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), StandInServer.body(exchange));
        byte[] content = parts.get("file");
        String name = new String(parts.get("filename"), StandardCharsets.UTF_8);
        for (byte b : content) {
            if (b == 0) {
                send(exchange, 400, functionalError(REFUSED_FILE_TYPE));
                return;
            }
        }
        result.files.put(name, content);
        send(exchange, 200, wrapped(name));
    }
}
