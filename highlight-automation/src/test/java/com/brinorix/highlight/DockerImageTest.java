/*
 * Analyses files taken from container images, running each analysis as a child process so that the
 * PATH in ENVIRONMENT reaches the docker check. Before each test a DockerEngineStandIn on the
 * docker socket path serves two image names built from one directory, one of them under a registry
 * with a port; it is stopped after each test. Images are named with '#' between name and tag.
 * Results are read back from the per-technology CSV files under HLTemporary/analysis.
 */
package com.brinorix.highlight;

import static com.brinorix.highlight.CliRunner.ANALYZER;
import static com.brinorix.highlight.CliRunner.NO_SERVER;
import static com.brinorix.highlight.CliRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.DockerEngineStandIn;

class DockerImageTest {
    /** The stand-in systemctl first on PATH, as the docker check runs it through the shell. */
    private static final Map<String, String> ENVIRONMENT = Map.of("PATH",
            new File("../stubs/docker").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));

    @TempDir
    Path work;
    DockerEngineStandIn engine;

    @BeforeEach
    void start() throws IOException {
        write(work.resolve("image/app/Server.java"), "class Server {\n}\n");
        write(work.resolve("image/etc/init.sql"), "SELECT 1;\n");
        engine = new DockerEngineStandIn(Path.of("/var/run/docker.sock")).image("shop:1.0", work.resolve("image"))
                .image("localhost:5000/shop:1.0", work.resolve("image")).start();
    }

    @AfterEach
    void stop() throws IOException {
        engine.stop();
    }

    /**
     * Skips the upload and points --serverUrl at NO_SERVER, so only the image pull and the local
     * analysis are exercised, with --includeArchiveContent set to 2.
     */
    private CliRunner.Child analyse(String image) throws Exception {
        return CliRunner.runChild(ENVIRONMENT, "--workingDir", work.toString(), "--dockerImageNameTag", image, "--skipUpload",
                "--includeArchiveContent", "2", "--analyzerDir", ANALYZER, "--serverUrl", NO_SERVER);
    }

    @Test
    void filesInsideTheImageLayersAreAnalysed() throws Exception {
        CliRunner.Child child = analyse("shop#1.0");

        assertEquals(0, child.exitCode(), child.output());
        // Server.java holds two code lines and no comment or blank line, hence 2;0;0, and its path
        // starts at the image root as app/Server.java.
        assertTrue(Files.readString(work.resolve("HLTemporary/analysis/Java.csv")).contains("app/Server.java;2;0;0"));
        assertTrue(Files.readString(work.resolve("HLTemporary/analysis/SQL.csv")).contains("etc/init.sql;1;0;0"));
        // No tempDockerImgAnalyse directory may remain in the working directory once the run ends.
        assertFalse(Files.exists(work.resolve("tempDockerImgAnalyse")));
    }

    @Test
    void anImageOfARegistryWithAPortKeepsItsName() throws Exception {
        // The colon of the registry port must not be taken as the tag separator; only '#' splits
        // name from tag, so this resolves to the second image registered in start.
        CliRunner.Child child = analyse("localhost:5000/shop#1.0");

        assertEquals(0, child.exitCode(), child.output());
        assertTrue(Files.readString(work.resolve("HLTemporary/analysis/Java.csv")).contains("app/Server.java;2;0;0"));
    }

    @Test
    void anImageTheEngineCannotPullFailsBeforeAnalysis() throws Exception {
        CliRunner.Child child = analyse("ghost#2.0");

        assertNotEquals(0, child.exitCode());
        // The engine's refusal reaches the output with the tag joined by ':' rather than '#'.
        assertTrue(child.output().contains("pull access denied for ghost:2.0"), child.output());
        assertFalse(Files.exists(work.resolve("HLTemporary/analysis/Java.csv")));
    }
}
