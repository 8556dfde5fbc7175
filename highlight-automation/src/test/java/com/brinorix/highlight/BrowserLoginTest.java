/*
 * Tests the CLI's browser logins end to end against a local test server holding company 1 and
 * application 7. Each login runs on a background thread while the test thread plays the user: it
 * answers the device request on the server's device page, or it opens the authorization URL the
 * CLI prints. A successful login must leave an owner-only token file that the server accepts. A
 * denial or a forged challenge must fail with status 5 and leave no file.
 */
package com.brinorix.highlight;

import static com.brinorix.highlight.CliRunner.ANALYZER;
import static com.brinorix.highlight.CliRunner.run;
import static com.brinorix.highlight.CliRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.OAuthEndpoints;
import standin.server.StandInServer;

class BrowserLoginTest {
    /**
     * Captures the first printed authorization endpoint URL, with its query, up to the next
     * whitespace.
     */
    private static final Pattern AUTHORIZATION_URL = Pattern.compile("(http://\\S+/protocol/openid-connect/auth\\?\\S+)");
    /**
     * Follows redirects so that opening a page completes its redirect chain as a browser would.
     */
    private final HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    @TempDir
    Path home;
    StandInServer server;
    String issuer;
    String userHome;
    PrintStream out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void start() throws IOException {
        server = new StandInServer(0).company(1, "Acme").application(7, "Shop", false).start();
        issuer = server.url() + "/realms/hl";
        // The real home and output are saved so stop can restore them; the token file then lands
        // in the temporary home, and printed output is captured so the authorization URL can be
        // read from it.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @AfterEach
    void stop() {
        System.setOut(out);
        System.setProperty("user.home", userHome);
        server.stop();
    }

    private Path tokenFile() {
        return home.resolve(".highlight-cli-token");
    }

    /** Runs the login, plays the user's part once it is asked for, and returns how the run ended. */
    private Throwable login(Runnable user, String... args) throws Exception {
        // The login waits for the user, so it runs on another thread; the checked IOException is
        // wrapped because the lambda cannot throw it, and it comes back as the cause below.
        CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
            try {
                run(args);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        user.run();
        try {
            // Null means the login ended normally; a failure returns the exception it threw, and a
            // run longer than 60 seconds fails the test by timeout.
            run.get(60, TimeUnit.SECONDS);
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    private void answerDevice(String action) {
        // Polls until the server has recorded a device request, then opens its device page with
        // the user code and approve or deny.
        OAuthEndpoints.DeviceRequest request = waitFor(() -> server.oauth.devices.values().stream().findFirst().orElse(null));
        open(issuer + "/device?user_code=" + request.userCode + "&action=" + action);
    }

    private void openAuthorizationUrl(UnaryOperator<String> tamper) {
        String url = waitFor(() -> {
            Matcher matcher = AUTHORIZATION_URL.matcher(printed.toString());
            return matcher.find() ? matcher.group(1) : null;
        });
        open(tamper.apply(url));
    }

    private void open(String url) {
        try {
            browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T> T waitFor(java.util.function.Supplier<T> value) {
        // 300 polls of 100 ms give about 30 seconds, inside the 60 seconds that login allows the
        // run.
        for (int i = 0; i < 300; i++) {
            T found = value.get();
            if (found != null) {
                return found;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("the login never asked the user");
    }

    private String writtenToken() throws IOException {
        Properties token = new Properties();
        try (Reader reader = Files.newBufferedReader(tokenFile())) {
            token.load(reader);
        }
        // A valid file holds a refresh token and is readable and writable by its owner alone; the
        // access token is returned.
        assertTrue(token.getProperty("refreshToken") != null);
        assertEquals(PosixFilePermissions.fromString("rw-------"), Files.getPosixFilePermissions(tokenFile()));
        return token.getProperty("tokenAuth");
    }

    @Test
    void deviceLoginWritesATokenTheUploadAccepts() throws Exception {
        assertEquals(null, login(() -> answerDevice("approve"), "--loginBrowser", "--loginBrowserIssuerUrl", issuer));
        String token = writtenToken();
        assertTrue(server.tokens.containsKey(token));

        Path work = home.resolve("work");
        write(work.resolve("src/Main.java"), "class Main {}\n");
        // The written token is used for an upload with the server's company and application;
        // exactly one result must arrive.
        run("--workingDir", work.toString(), "--sourceDir", work.resolve("src").toString(), "--analyzerDir", ANALYZER,
                "--serverUrl", server.url(), "--companyId", "1", "--applicationId", "7", "--tokenAuth", token, "--skipSubmit");
        assertEquals(1, server.results.size());
    }

    @Test
    void authorizationCodeLoginWritesAToken() throws Exception {
        assertEquals(null, login(() -> openAuthorizationUrl(url -> url), "--loginBrowserCode", "--loginBrowserCodeIssuerUrl", issuer,
                "--loginBrowserCodeClientId", "cli"));
        assertTrue(server.tokens.containsKey(writtenToken()));
    }

    @Test
    void deniedDeviceAndWrongVerifierEndWithUploadStatus() throws Exception {
        Throwable denied = login(() -> answerDevice("deny"), "--loginBrowser", "--loginBrowserIssuerUrl", issuer);
        assertEquals(5, ((RTExceptionWithStatus) denied).getErrStatus());

        // Replacing the code_challenge value before the URL is opened makes the challenge disagree
        // with the verifier the CLI keeps, and this must also end with status 5.
        Throwable wrongVerifier = login(() -> openAuthorizationUrl(url -> url.replaceFirst("code_challenge=[^&]+", "code_challenge=forged")),
                "--loginBrowserCode", "--loginBrowserCodeIssuerUrl", issuer, "--loginBrowserCodeClientId", "cli");
        assertEquals(5, ((RTExceptionWithStatus) wrongVerifier).getErrStatus());
        assertTrue(printed.toString().contains("Browser login failed"));
        // Neither failed login may leave a token file in the shared temporary home.
        assertFalse(Files.exists(tokenFile()));
    }
}
