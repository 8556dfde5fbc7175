/*
 * Keeps domains, users and applications in insertion-ordered maps and serves them as JSON lists
 * and as batch creation, with ids from the server's shared counter. List and batch are
 * synchronized on this object, so a batch never interleaves with another batch or a list. A
 * refused item goes to the error list with its clientRef while the rest of the batch goes on, and
 * the answer is 200 either way.
 */
package standin.server;

import static standin.server.StandInServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Part of the server stand-in: the domain, user and application calls of the Excel importer,
 * under basic credentials of a registered user. Batch posts create items in order, resolving each
 * reference by id, else by client reference, among what exists and what the batch created before.
 */
public class ImporterEndpoints {
    /** A domain, its parent id or null. */
    public record Domain(long id, String clientRef, String name, Long parentId) {
    }

    /** A role on a domain, or a plain role when domainId is null. */
    public record Role(String role, Long domainId) {
    }

    public record User(long id, String clientRef, String email, String firstName, String lastName, List<Role> roles) {
    }

    public record Application(long id, String clientRef, String name, List<Long> domainIds, List<Long> contributorIds) {
    }

    private final StandInServer server;
    public final Map<Long, Domain> domains = new LinkedHashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Application> applications = new LinkedHashMap<>();

    ImporterEndpoints(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("GET", "/domains", false, (exchange, path) -> list(exchange, domains.values(), this::domainJson));
        server.route("GET", "/users", false, (exchange, path) -> list(exchange, users.values(), this::userJson));
        server.route("GET", "/applications", false, (exchange, path) -> list(exchange, applications.values(), this::applicationJson));
        server.route("POST", "/domains", false, (exchange, path) -> batch(exchange, this::createDomain));
        server.route("POST", "/users", false, (exchange, path) -> batch(exchange, this::createUser));
        server.route("POST", "/applications", false, (exchange, path) -> batch(exchange, this::createApplication));
    }

    /** Basic credentials of a user registered on the server. */
    private boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        return colon > 0 && credentials.substring(colon + 1).equals(server.passwords.get(credentials.substring(0, colon)));
    }

    private synchronized <T> void list(HttpExchange exchange, Iterable<T> items, Function<T, Map<String, Object>> json) throws IOException {
        if (!authorized(exchange)) {
            send(exchange, 401, Map.of("error", "unauthorized"));
            return;
        }
        List<Map<String, Object>> answer = new ArrayList<>();
        items.forEach(item -> answer.add(json.apply(item)));
        send(exchange, 200, answer);
    }

    private synchronized void batch(HttpExchange exchange, Function<Map<String, Object>, Map<String, Object>> create) throws IOException {
        if (!authorized(exchange)) {
            send(exchange, 401, Map.of("error", "unauthorized"));
            return;
        }
        List<Map<String, Object>> items = StandInServer.json(exchange, List.class);
        List<Map<String, Object>> result = new ArrayList<>();
        List<Map<String, Object>> error = new ArrayList<>();
        for (Map<String, Object> item : items) {
            try {
                result.add(create.apply(item));
            } catch (IllegalArgumentException refused) {
                Map<String, Object> failure = new LinkedHashMap<>();
                failure.put("clientRef", item.get("clientRef"));
                failure.put("message", refused.getMessage());
                error.add(failure);
            }
        }
        send(exchange, 200, Map.of("result", result, "error", error));
    }

    private static String required(Map<String, Object> item, String field) {
        Object value = item.get(field);
        if (!(value instanceof String) || ((String) value).isBlank()) {
            throw new IllegalArgumentException(field + " is required");
        }
        return (String) value;
    }

    /** The id of the referenced item: by id, else by client reference. */
    private static <T> long resolve(Object reference, Map<Long, T> items, Function<T, String> clientRef, String kind) {
        if (reference instanceof Map<?, ?> ref) {
            if (ref.get("id") instanceof Number id && items.containsKey(id.longValue())) {
                return id.longValue();
            }
            if (ref.get("clientRef") != null) {
                for (Map.Entry<Long, T> entry : items.entrySet()) {
                    if (ref.get("clientRef").equals(clientRef.apply(entry.getValue()))) {
                        return entry.getKey();
                    }
                }
            }
        }
        throw new IllegalArgumentException("unknown " + kind + " " + reference);
    }

    private Map<String, Object> createDomain(Map<String, Object> item) {
        String name = required(item, "name");
        Long parentId = item.get("parent") == null ? null : resolve(item.get("parent"), domains, Domain::clientRef, "domain");
        Domain domain = new Domain(server.nextId(), (String) item.get("clientRef"), name, parentId);
        domains.put(domain.id(), domain);
        return domainJson(domain);
    }

    private Map<String, Object> createUser(Map<String, Object> item) {
        String email = required(item, "email");
        if (users.values().stream().anyMatch(u -> u.email().equalsIgnoreCase(email))) {
            throw new IllegalArgumentException("email already used: " + email);
        }
        List<Role> roles = new ArrayList<>();
        if (item.get("roles") instanceof List<?> given) {
            for (Object role : given) {
                Map<?, ?> roleMap = (Map<?, ?>) role;
                roles.add(new Role((String) roleMap.get("role"), resolve(roleMap.get("domain"), domains, Domain::clientRef, "domain")));
            }
        } else if (item.get("role") != null) {
            roles.add(new Role((String) item.get("role"), null));
        }
        User user = new User(server.nextId(), (String) item.get("clientRef"), email, (String) item.get("firstName"),
                (String) item.get("lastName"), roles);
        users.put(user.id(), user);
        return userJson(user);
    }

    private Map<String, Object> createApplication(Map<String, Object> item) {
        String name = required(item, "name");
        List<Long> domainIds = new ArrayList<>();
        List<Long> contributorIds = new ArrayList<>();
        if (item.get("domains") instanceof List<?> given) {
            given.forEach(domain -> domainIds.add(resolve(domain, domains, Domain::clientRef, "domain")));
        }
        if (item.get("contributors") instanceof List<?> given) {
            given.forEach(user -> contributorIds.add(resolve(user, users, User::clientRef, "user")));
        }
        Application application = new Application(server.nextId(), (String) item.get("clientRef"), name, domainIds, contributorIds);
        applications.put(application.id(), application);
        return applicationJson(application);
    }

    private Map<String, Object> domainJson(Domain domain) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", domain.id());
        json.put("clientRef", domain.clientRef());
        json.put("name", domain.name());
        json.put("parent", domain.parentId() == null ? null : domainJson(domains.get(domain.parentId())));
        return json;
    }

    private Map<String, Object> userJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id());
        json.put("clientRef", user.clientRef());
        json.put("email", user.email());
        json.put("firstName", user.firstName());
        json.put("lastName", user.lastName());
        List<Map<String, Object>> roles = new ArrayList<>();
        for (Role role : user.roles()) {
            if (role.domainId() == null) {
                json.put("role", role.role());
            } else {
                Map<String, Object> roleJson = new LinkedHashMap<>();
                roleJson.put("role", role.role());
                roleJson.put("domain", domainJson(domains.get(role.domainId())));
                roles.add(roleJson);
            }
        }
        json.put("roles", roles);
        return json;
    }

    private Map<String, Object> applicationJson(Application application) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", application.id());
        json.put("clientRef", application.clientRef());
        json.put("name", application.name());
        json.put("domains", application.domainIds().stream().map(id -> domainJson(domains.get(id))).toList());
        json.put("contributors", application.contributorIds().stream().map(id -> userJson(users.get(id))).toList());
        return json;
    }
}
