/*
 * Starts a local HTTPS server with a freshly generated self-signed certificate for localhost. It
 * then checks that RestTemplateSSL, told to bypass checks for the name localhost, reaches that
 * server under the name but not under the numeric loopback address. The key pair is made by the
 * keytool of the running JDK into a temporary PKCS12 store. The server is stopped in a finally
 * block whatever the outcome.
 */
package com.brinorix.highlight.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.ResourceAccessException;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class RestTemplateSSLTest {

    @Test
    void theBypassTrustsTheNamedSelfSignedServerOnlyUnderItsName(@TempDir Path dir) throws Exception {
        Path keys = dir.resolve("keys.p12");
        // The certificate's common name is localhost and it is valid for two days; an exit code
        // other than 0 fails the test before any network use.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "secret", "-keypass", "secret")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents this certificate; the null trust
        // managers and random source fall back to the platform defaults.
        context.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, which is read back below from the bound
        // address.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // No credentials are used; only the bypass name matters for this check.
            RestTemplateSSL client = new RestTemplateSSL(RestTemplateSSL.CredentialType.none, null, null, null, null, null);
            client.setByPassServerName("localhost");
            int port = server.getAddress().getPort();
            assertEquals("ok", client.getRestTemplate().getForObject("https://localhost:" + port + "/", String.class));
            // The same server reached by its numeric loopback address fails with
            // ResourceAccessException, so the bypass is tied to the host name rather than to the
            // certificate.
            assertThrows(ResourceAccessException.class,
                    () -> client.getRestTemplate().getForObject("https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/", String.class));
        } finally {
            server.stop(0);
        }
    }
}
