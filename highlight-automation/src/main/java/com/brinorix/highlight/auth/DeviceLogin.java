/*
 * Runs an interactive device login against an OpenID Connect server rooted at the issuer URL.
 * `login` first asks the device-authorization endpoint for a device code, user code and
 * verification URL. It then shows the URL and code through the console logger and tries to open a
 * browser. Finally it polls the token endpoint until it gets an access token, an error is
 * reported, or the code's lifetime runs out. Both requests share the issuer URL, the client id,
 * the optional Basic client authentication and one proxy-aware RestTemplate.
 */
package com.brinorix.highlight.auth;

import com.brinorix.highlight.util.RestTemplateSSL;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Desktop;
import java.net.URI;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Performs an interactive OAuth 2.0 Device Authorization Grant (RFC 8628)
 * against Keycloak.
 * <p>
 * Flow:
 * <ol>
 *   <li>POST to {@code <issuerUrl>/protocol/openid-connect/auth/device} to
 *       obtain {@code device_code}, {@code user_code}, {@code verification_uri}.</li>
 *   <li>Prompt the user (and best-effort open the verification URL in a
 *       browser) then poll the token endpoint until the user approves the
 *       login, or the device code expires.</li>
 * </ol>
 */
public class DeviceLogin {
    /**
     * User-facing prompts go to the logger named "console"; diagnostics go to "highlight".
     */
    private static final Logger logger = LoggerFactory.getLogger("highlight");
    private static final Logger consoleLogger = LoggerFactory.getLogger("console");

    public static final String DEFAULT_CLIENT_ID = "highlight-portal";

    private final String issuerUrl;
    private final String clientId;
    private final String clientSecret;
    private final RestTemplate restTemplate;

    public DeviceLogin(String issuerUrl, String clientId) {
        this(issuerUrl, clientId, null);
    }

    /**
     * @param clientSecret optional. When set, it is sent via HTTP Basic
     *                     auth on every call to the device-authorization
     *                     endpoint and the token endpoint. Pass
     *                     {@code null} to send no client authentication.
     */
    public DeviceLogin(String issuerUrl, String clientId, String clientSecret) {
        this.issuerUrl = stripTrailingSlash(issuerUrl);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // Proxy-aware request factory.
        this.restTemplate = new RestTemplate(RestTemplateSSL.createProxyAwareRequestFactory());
    }

    private static String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Adds {@code Authorization: Basic <clientId:clientSecret>} when a client_secret is configured. */
    private void applyClientAuth(HttpHeaders headers) {
        // A blank secret counts as absent, so an empty string sends no Authorization header.
        if (clientSecret != null && !clientSecret.isBlank()) {
            headers.setBasicAuth(clientId, clientSecret);
        }
    }

    /**
     * Run the full interactive flow.
     *
     * @return the token response JSON as returned by Keycloak
     *         (contains {@code access_token}, ...)
     */
    public Map<String, Object> login() {
        final Map<String, Object> deviceCodeResponse = requestDeviceCode();

        // String.valueOf turns a missing field into the text "null" rather than a null reference.
        final String userCode = String.valueOf(deviceCodeResponse.get("user_code"));
        // Prefer verification_uri_complete when present, else verification_uri.
        final String verificationUri = String.valueOf(deviceCodeResponse.get("verification_uri_complete") != null
            ? deviceCodeResponse.get("verification_uri_complete")
            : deviceCodeResponse.get("verification_uri"));
        final String deviceCode = String.valueOf(deviceCodeResponse.get("device_code"));
        // Both values accept JSON numbers or numeric strings. They default to a 5 s interval and a
        // 600 s lifetime when absent. Text like "5.0" throws NumberFormatException.
        final int interval = deviceCodeResponse.get("interval") != null
            ? Integer.parseInt(String.valueOf(deviceCodeResponse.get("interval")))
            : 5;
        final int expiresIn = deviceCodeResponse.get("expires_in") != null
            ? Integer.parseInt(String.valueOf(deviceCodeResponse.get("expires_in")))
            : 600;

        consoleLogger.info("To sign in, open the following URL in a browser and log in:");
        consoleLogger.info("  {}", verificationUri);
        // The check is against the text "null" because String.valueOf(null) produces it. The
        // manual-entry hint is printed only when a plain verification_uri was returned.
        if (!"null".equals(String.valueOf(deviceCodeResponse.get("verification_uri")))) {
            consoleLogger.info("If not opened automatically, go to {} and enter code: {}",
                deviceCodeResponse.get("verification_uri"), userCode);
        }

        // Browser opening never throws, so polling always starts even on headless machines.
        tryOpenBrowser(verificationUri);

        return pollForToken(deviceCode, interval, expiresIn);
    }

    private Map<String, Object> requestDeviceCode() {
        final String url = issuerUrl + "/protocol/openid-connect/auth/device";
        final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("client_id", clientId);
        form.add("scope", "openid profile email offline_access");

        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        applyClientAuth(headers);

        final HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(form, headers);
        final Map<String, Object> response = restTemplate.postForObject(url, request, Map.class);
        // Rejecting a missing device_code here stops the text "null" from being polled as a device
        // code later.
        if (response == null || response.get("device_code") == null) {
            throw new IllegalStateException(
                "Keycloak did not return a device_code. Is the Device Authorization Grant enabled for client '" + clientId + "'?");
        }
        return response;
    }

    /**
     * Any failure, including a malformed URI from URI.create, is logged and swallowed.
     */
    static void tryOpenBrowser(String uri) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(uri));
            } else {
                logger.info("No supported desktop browser integration available (headless/SSH environment?)");
            }
        } catch (Exception e) {
            logger.info("Could not auto-open browser, please open the URL manually", e);
        }
    }

    private Map<String, Object> pollForToken(String deviceCode, int intervalSeconds, int expiresInSeconds) {
        final String url = issuerUrl + "/protocol/openid-connect/token";
        // Multiplying by 1000L keeps the arithmetic in long; for example 600 s gives a deadline
        // 600000 ms ahead.
        final long deadline = System.currentTimeMillis() + expiresInSeconds * 1000L;
        long currentIntervalMs = intervalSeconds * 1000L;

        // The deadline is checked before the sleep, so the last request can be sent up to one
        // interval after the deadline.
        while (System.currentTimeMillis() < deadline) {
            // The loop sleeps before every request, so the first poll happens only after one full
            // interval.
            sleep(currentIntervalMs);

            final MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
            form.add("grant_type", "urn:ietf:params:oauth:grant-type:device_code");
            form.add("client_id", clientId);
            form.add("device_code", deviceCode);

            final HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
            applyClientAuth(headers);

            final HttpEntity<MultiValueMap<String, String>> request = new HttpEntity<>(form, headers);
            try {
                final Map<String, Object> tokenResponse =
                    restTemplate.postForObject(url, request, Map.class);
                // A successful reply without access_token is not treated as an error; the loop
                // simply polls again.
                if (tokenResponse != null && tokenResponse.get("access_token") != null) {
                    return tokenResponse;
                }
            } catch (HttpClientErrorException e) {
                // An error body that cannot be parsed yields "", which falls to the default branch
                // and rethrows.
                final String error = extractError(e);
                switch (error) {
                    case "authorization_pending":
                        // keep polling
                        break;
                    case "slow_down":
                        // The increase is permanent and cumulative: 5000 ms becomes 10000 ms, then
                        // 15000 ms.
                        currentIntervalMs += 5_000L;
                        break;
                    case "expired_token":
                        throw new IllegalStateException("Device code expired before login completed, please retry.");
                    case "access_denied":
                        throw new IllegalStateException("Login was denied or cancelled by the user.");
                    default:
                        // Unrecognised 4xx errors propagate unchanged. Server errors are not
                        // HttpClientErrorException and never reach this catch.
                        throw e;
                }
            }
        }
        // Reached only when the deadline passes without a token or a terminal error.
        throw new IllegalStateException("Timed out waiting for browser login to complete.");
    }

    @SuppressWarnings("unchecked")
    private String extractError(HttpClientErrorException e) {
        try {
            final Map<String, Object> body =
                new ObjectMapper().readValue(e.getResponseBodyAsByteArray(), Map.class);
            // A body without an "error" field also yields "".
            final Object error = body.get("error");
            return error != null ? String.valueOf(error) : "";
        } catch (Exception parseError) {
            return "";
        }
    }

    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            // The interrupt flag is restored before the unchecked exception is thrown, so callers
            // can still see the interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for browser login.", ie);
        }
    }
}
