/*
 * login ties the flow together. It makes the verifier, challenge and state, then starts a loopback
 * HttpServer whose /callback handler completes a CompletableFuture with the parsed query. It waits
 * for that future, checks error, state and code, and hands the code to exchangeCode. The server is
 * stopped in a finally block, so it ends on success, refusal, timeout or exception alike. The
 * RestTemplate is built once in the constructor with a proxy-aware request factory and used only
 * for the token post.
 */
package com.brinorix.highlight.auth;

import com.brinorix.highlight.util.RestTemplateSSL;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Performs an interactive OAuth 2.0 Authorization Code login with PKCE (RFC 7636, S256) for a
 * public client (no client secret) against Keycloak.
 * <p>
 * Flow:
 * <ol>
 *   <li>Listen on a loopback port that serves as redirect URI.</li>
 *   <li>Send the user (best-effort in a browser) to
 *       {@code <issuerUrl>/protocol/openid-connect/auth} with the code challenge.</li>
 *   <li>Receive the authorization code on the redirect, then exchange it with the code verifier
 *       at {@code <issuerUrl>/protocol/openid-connect/token}.</li>
 * </ol>
 */
public class AuthCodeLogin {
    private static final Logger consoleLogger = LoggerFactory.getLogger("console");
    /**
     * When this passes, callback.get throws TimeoutException; the finally block still stops the
     * server.
     */
    private static final long LOGIN_TIMEOUT_SECONDS = 600;

    private final String issuerUrl;
    private final String clientId;
    private final RestTemplate restTemplate;

    public AuthCodeLogin(String issuerUrl, String clientId) {
        // Only one trailing slash is stripped, so appended paths such as
        // "/protocol/openid-connect/auth" do not produce a double slash; an issuer ending in
        // "realms/r/" becomes "realms/r".
        this.issuerUrl = issuerUrl.endsWith("/") ? issuerUrl.substring(0, issuerUrl.length() - 1) : issuerUrl;
        this.clientId = clientId;
        this.restTemplate = new RestTemplate(RestTemplateSSL.createProxyAwareRequestFactory());
    }

    /**
     * Run the full interactive flow.
     *
     * @return the token response JSON as returned by Keycloak (contains {@code access_token}, ...)
     */
    public Map<String, Object> login() throws Exception {
        // 32 random bytes encode to a 43-character unpadded base64url verifier, the shortest
        // length RFC 7636 allows.
        final String codeVerifier = randomUrlSafe(32);
        // The challenge is the unpadded base64url SHA-256 of the verifier's ASCII bytes, as S256
        // requires; the verifier itself is sent only in exchangeCode.
        final String codeChallenge = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII)));
        // 16 random bytes give a 22-character value that must come back unchanged in the callback.
        final String state = randomUrlSafe(16);

        // complete only takes effect once, so a later request to /callback still gets the page but
        // cannot replace the first answer.
        final CompletableFuture<Map<String, String>> callback = new CompletableFuture<>();
        // Port 0 lets the system pick a free port, and backlog 0 selects the system default.
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/callback", exchange -> {
            callback.complete(parseQuery(exchange.getRequestURI().getRawQuery()));
            final byte[] page = "Login complete, you can close this window.".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            // Built from the port actually bound; exchangeCode sends the same string again,
            // because the token request has to repeat the redirect URI.
            final String redirectUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
            // Only client_id, redirect_uri and scope are URL-encoded; state and the challenge are
            // base64url text and need no encoding.
            final String authorizationUrl = issuerUrl + "/protocol/openid-connect/auth"
                    + "?response_type=code"
                    + "&client_id=" + encode(clientId)
                    + "&redirect_uri=" + encode(redirectUri)
                    + "&scope=" + encode("openid profile email offline_access")
                    + "&state=" + state
                    + "&code_challenge=" + codeChallenge
                    + "&code_challenge_method=S256";

            consoleLogger.info("To sign in, open the following URL in a browser and log in:");
            consoleLogger.info("  {}", authorizationUrl);
            DeviceLogin.tryOpenBrowser(authorizationUrl);

            // Blocks this thread until the handler completes the future or the timeout passes.
            final Map<String, String> answer = callback.get(LOGIN_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (answer.get("error") != null) {
                throw new IllegalStateException("Login was refused: " + answer.get("error"));
            }
            // A missing or different state, or a missing code, rejects the answer even when no
            // error was reported.
            if (!state.equals(answer.get("state")) || answer.get("code") == null) {
                throw new IllegalStateException("The login answer does not belong to this login request.");
            }
            return exchangeCode(answer.get("code"), redirectUri, codeVerifier);
        } finally {
            // stop(0) ends the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /**
     * The form carries the verifier but no client secret. The whole JSON map is returned, but only
     * when it holds an access_token.
     */
    private Map<String, Object> exchangeCode(String code, String redirectUri, String codeVerifier) {
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "authorization_code");
        form.add("client_id", clientId);
        form.add("code", code);
        form.add("redirect_uri", redirectUri);
        form.add("code_verifier", codeVerifier);

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        @SuppressWarnings("unchecked")
        final Map<String, Object> tokenResponse = restTemplate.postForObject(issuerUrl + "/protocol/openid-connect/token",
                new HttpEntity<>(form, headers), Map.class);
        if (tokenResponse == null || tokenResponse.get("access_token") == null) {
            throw new IllegalStateException("Keycloak did not return an access_token.");
        }
        return tokenResponse;
    }

    private static String randomUrlSafe(int bytes) {
        final byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(random);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Values are URL-decoded but names are not. Pairs without '=' or with an empty name are
     * skipped, and a repeated name keeps its last value: "code=a%2Bb&state=x&flag" gives code=a+b
     * and state=x.
     */
    private static Map<String, String> parseQuery(String query) {
        final Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return parameters;
    }
}
