/*
 * Keeps pending device logins and issued authorization codes in concurrent maps that the routes
 * share. The device and authorize routes create entries, and the user answer sets approved. The
 * token route removes a code on its first use and removes a device entry once it has been
 * answered.
 */
package standin.server;

import static standin.server.StandInServer.form;
import static standin.server.StandInServer.query;
import static standin.server.StandInServer.send;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

/**
 * Part of the server stand-in: an OAuth2 issuer under any path prefix ("{issuer}"), with the
 * device authorization grant and the authorization code grant with PKCE (S256). Its tokens are
 * accepted by the CLI endpoints. The user's part is done by opening the verification URL with
 * action=approve or action=deny, and by opening the authorization URL, which approves at once.
 */
public class OAuthEndpoints {
    /** A device login: its user code and the user's answer, null while pending. */
    public static final class DeviceRequest {
        public final String userCode;
        volatile Boolean approved;

        DeviceRequest(String userCode) {
            this.userCode = userCode;
        }
    }

    private record CodeRequest(String clientId, String redirectUri, String challenge) {
    }

    private final StandInServer server;
    /** Device code to request. */
    public final Map<String, DeviceRequest> devices = new ConcurrentHashMap<>();
    private final Map<String, CodeRequest> codes = new ConcurrentHashMap<>();

    OAuthEndpoints(StandInServer server) {
        this.server = server;
    }

    void register() {
        server.route("POST", "(.*)/protocol/openid-connect/auth/device", false, this::deviceAuthorization);
        server.route("GET", "(.*)/device", false, this::userAnswer);
        server.route("GET", "(.*)/protocol/openid-connect/auth", false, this::authorize);
        server.route("POST", "(.*)/protocol/openid-connect/token", false, this::token);
    }

    private void deviceAuthorization(HttpExchange exchange, Matcher path) throws IOException {
        String deviceCode = UUID.randomUUID().toString();
        String userCode = Long.toString(Math.abs(UUID.randomUUID().getLeastSignificantBits()) % 100_000_000L, 36).toUpperCase();
        devices.put(deviceCode, new DeviceRequest(userCode));
        String verification = server.url() + path.group(1) + "/device";
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("device_code", deviceCode);
        answer.put("user_code", userCode);
        answer.put("verification_uri", verification);
        answer.put("verification_uri_complete", verification + "?user_code=" + userCode);
        answer.put("interval", 1);
        // Nothing enforces expires_in or interval here: a device entry stays until the token route
        // removes it, and fast polling never gets slow_down.
        answer.put("expires_in", 60);
        send(exchange, 200, answer);
    }

    private void userAnswer(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, String> query = query(exchange);
        for (DeviceRequest request : devices.values()) {
            if (request.userCode.equals(query.get("user_code"))) {
                request.approved = !"deny".equals(query.get("action"));
                send(exchange, 200, Map.of("approved", request.approved));
                return;
            }
        }
        send(exchange, 404, Map.of("error", "unknown user code"));
    }

    private void authorize(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, String> query = query(exchange);
        String redirectUri = query.get("redirect_uri");
        String target;
        if (!"code".equals(query.get("response_type")) || redirectUri == null) {
            send(exchange, 400, Map.of("error", "invalid_request"));
            return;
        }
        if (query.get("code_challenge") == null || !"S256".equals(query.get("code_challenge_method"))) {
            target = redirectUri + "?error=invalid_request&state=" + encode(query.get("state"));
        } else {
            String code = UUID.randomUUID().toString();
            // Unlike a real issuer, this does not check redirect_uri or client_id against
            // registered clients, and codes never expire.
            codes.put(code, new CodeRequest(query.get("client_id"), redirectUri, query.get("code_challenge")));
            target = redirectUri + "?code=" + code + "&state=" + encode(query.get("state"));
        }
        exchange.getResponseHeaders().set("Location", target);
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange, Matcher path) throws IOException {
        Map<String, String> form = form(exchange);
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("urn:ietf:params:oauth:grant-type:device_code")) {
            DeviceRequest request = devices.get(form.get("device_code"));
            if (request == null) {
                send(exchange, 400, Map.of("error", "expired_token"));
            } else if (request.approved == null) {
                send(exchange, 400, Map.of("error", "authorization_pending"));
            } else if (!request.approved) {
                devices.remove(form.get("device_code"));
                send(exchange, 400, Map.of("error", "access_denied"));
            } else {
                devices.remove(form.get("device_code"));
                send(exchange, 200, issueTokens());
            }
        } else if (grant.equals("authorization_code")) {
            CodeRequest request = codes.remove(form.getOrDefault("code", ""));
            if (request == null || !request.redirectUri.equals(form.get("redirect_uri")) || !request.clientId.equals(form.get("client_id"))
                    || form.get("code_verifier") == null || !request.challenge.equals(challenge(form.get("code_verifier")))) {
                send(exchange, 400, Map.of("error", "invalid_grant"));
            } else {
                send(exchange, 200, issueTokens());
            }
        } else {
            // The refresh_token grant is refused here, although the issued tokens include a
            // refresh token.
            send(exchange, 400, Map.of("error", "unsupported_grant_type"));
        }
    }

    private Map<String, Object> issueTokens() {
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("access_token", server.newToken());
        tokens.put("refresh_token", UUID.randomUUID().toString());
        tokens.put("token_type", "Bearer");
        tokens.put("expires_in", 300);
        return tokens;
    }

    static String challenge(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
