package com.brinorix.highlight.auth;

import com.brinorix.highlight.util.RestTemplateSSL;

import java.time.Duration;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Exchanges a Highlight Portal login + password for a long-term API
 * key by calling the portal endpoint:
 * <p>
 *   {@code POST /WS2/OAuthService/generate-api-key-from-credentials}
 * <p>
 * The response is inspected directly: any {@code statusCodeValue} &ne;
 * 200 raises {@link RestClientException}. On success the key is read
 * from the {@code body.api_key} field.
 */
public class ApiKeyGenerator {
    /**
     * Thrown when the portal refuses to hand back a new API key because
     * the user already has one issued. The conflict is detected both from
     * an HTTP 409 and from a {@code statusCodeValue} of 409 in the
     * response, so callers can branch without parsing messages.
     */
    public static class ApiKeyAlreadyExistsException extends RuntimeException {
        public ApiKeyAlreadyExistsException(String message) {
            super(message);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger("highlight");

    private static final String ENDPOINT_PATH =
        "/WS2/OAuthService/generate-api-key-from-credentials";

    private ApiKeyGenerator() {
    }

    /**
     * @param serverUrl    base URL of the Highlight Portal
     *                     (e.g. {@code https://highlight.example})
     * @param login        portal email / username
     * @param password     portal account password
     * @param force        when {@code true}, the portal overwrites any
     *                     already issued key. When {@code false} and a
     *                     key already exists, a {@link ApiKeyAlreadyExistsException}
     *                     is thrown
     * @param connectTimeoutMillis nullable override for the initial
     *                     connection timeout, in milliseconds. {@code null}
     *                     falls back to the default of 5 s
     * @param readTimeoutMillis nullable override for the per-request
     *                     read timeout, in milliseconds. {@code null}
     *                     falls back to the default of 60 s
     * @return the newly generated long-term token
     * @throws ApiKeyAlreadyExistsException if a key already exists for
     *                     this account and {@code force} is {@code false}
     * @throws RestClientException if the request fails for any other
     *                     reason (bad credentials, malformed response,
     *                     transport error)
     */
    public static String generate(String serverUrl, String login, String password, boolean force, Integer connectTimeoutMillis, Integer readTimeoutMillis) {
        // Each call builds its own client, so the timeouts apply only to this request. Null
        // overrides fall back to 5000 ms to connect and 60000 ms to read.
        final RestTemplate restTemplate = new RestTemplateBuilder()
            .requestFactory(RestTemplateSSL::createProxyAwareRequestFactory)
            .connectTimeout(Duration.ofMillis(
                connectTimeoutMillis != null ? connectTimeoutMillis : 5_000))
            .readTimeout(Duration.ofMillis(
                readTimeoutMillis != null ? readTimeoutMillis : 60_000))
            .build();

        // serverUrl is used as given, so a trailing slash in it yields a double slash before WS2.
        final String url = serverUrl + ENDPOINT_PATH;
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("email", login);
        form.add("password", password);
        if (force) {
            // The force field is only sent when true; false sends no field at all.
            form.add("force", "true");
        }

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        headers.add("X-Cast-Highlight-Source", "CLI");

        final HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(form, headers);

        final Map<String, Object> response;
        try {
            // The portal reports its outcome in the body's statusCodeValue, so an HTTP 2xx can
            // still carry a failure and is checked below.
            response = restTemplate.postForObject(url, request, Map.class);
        } catch (HttpClientErrorException hce) {
            // An HTTP-level 409 Conflict is treated like statusCodeValue=409.
            // Anything else is re-raised with only the HTTP status.
            if (hce.getStatusCode().value() == HttpStatus.CONFLICT.value()) {
                throw new ApiKeyAlreadyExistsException(alreadyExistsMessage(login));
            }
            // Only the HTTP status goes into the message; the response body is not included.
            throw new RestClientException("Failed to generate long-term token from credentials "
                + "(HTTP " + hce.getStatusCode().value() + ")", hce);
        }

        final Object statusCodeValue = response == null ? null : response.get("statusCodeValue");
        // A null response, or a missing or non-numeric statusCodeValue, maps to -1 and is reported
        // as "unknown". Number covers whatever numeric type the JSON mapper produced.
        final int statusCode = statusCodeValue instanceof Number
            ? ((Number) statusCodeValue).intValue()
            : -1;

        if (statusCode == HttpStatus.CONFLICT.value()) {
            // statusCodeValue=409: a key already exists for this user.
            throw new ApiKeyAlreadyExistsException(alreadyExistsMessage(login));
        }
        if (statusCode != HttpStatus.OK.value()) {
            throw new RestClientException(
                "Failed to generate long-term token from credentials "
                    + "(statusCodeValue=" + (statusCode >= 0 ? statusCode : "unknown") + ").");
        }

        // response is non-null here, because reaching this point needs a numeric statusCodeValue
        // of 200 read from the map.
        final Object body = response.get("body");
        Object apiKey = body instanceof Map ? ((Map<?, ?>) body).get("api_key") : null;
        // A blank key is rejected just like a missing or non-string one.
        if (!(apiKey instanceof String) || ((String) apiKey).isBlank()) {
            throw new RestClientException(
                "Highlight portal returned statusCodeValue=200 but no api_key "
                    + "when generating a long-term token.");
        }
        // Only the login is logged, never the key.
        logger.info("Long-term API key generated from credentials for user '{}'.", login);
        return (String) apiKey;
    }

    private static String alreadyExistsMessage(String login) {
        // The message names the CLI flags that switch on force or reuse the existing token.
        return "A long-term token already exists for user '" + login + "'. "
            + "Re-run with --overrideExistingToken to replace it, or use the existing token with --tokenAuth.";
    }
}
