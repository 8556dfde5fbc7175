/*
 * Downloads repository archives over HTTP from a StandInServer and analyses them. The cases cover
 * GitHub and GitLab URLs, default and named branches, tokens and an explicit download URL. Setup
 * serves four repositories built from two local directories. gitRun appends the --git options to a
 * fixed set of arguments that skips upload and keeps away from any analysis server. Analysed paths
 * start with a folder named owner-repository-branch, so the assertions also show which branch was
 * fetched. Five runs happen in this JVM, and the two that check an exit code run as a child
 * process.
 */
package com.brinorix.highlight;

import static com.brinorix.highlight.CliRunner.ANALYZER;
import static com.brinorix.highlight.CliRunner.NO_SERVER;
import static com.brinorix.highlight.CliRunner.run;
import static com.brinorix.highlight.CliRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class GitDownloadTest {
    @TempDir
    Path work;
    StandInServer server;

    @BeforeEach
    void start() throws IOException {
        server = new StandInServer(0).start();
        write(work.resolve("repo-main/src/App.java"), "class App {}\n");
        write(work.resolve("repo-dev/tool.py"), "print(2)\n");
        // Each entry gives the repository path, a second value, the branch and the directory
        // served for that branch. The second value matches the --gitToken passed for acme/private
        // below and is null elsewhere. acme/shop has two branches, while the private repository
        // and the dotted name reuse the main sources.
        server.git.repository("acme/shop", null, "main", work.resolve("repo-main"))
                .repository("acme/shop", null, "dev", work.resolve("repo-dev"))
                .repository("acme/private", "secret", "master", work.resolve("repo-main"))
                .repository("acme/acme.github.io", null, "main", work.resolve("repo-main"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private String[] gitRun(String... git) {
        List<String> args = new ArrayList<>(List.of("--workingDir", work.toString(), "--sourceDir", work.resolve("src").toString(),
                "--skipUpload", "--analyzerDir", ANALYZER, "--serverUrl", NO_SERVER));
        args.addAll(List.of(git));
        return args.toArray(String[]::new);
    }

    private String analysed(String techno) throws IOException {
        return Files.readString(work.resolve("HLTemporary/analysis/" + techno + ".csv"));
    }

    @Test
    void githubArchiveOfTheDefaultOrAGivenBranch() throws Exception {
        run(gitRun("--gitUrl", server.url() + "/acme/shop", "--gitType", "github"));
        assertTrue(analysed("Java").contains("acme-shop-main/src/App.java;1;0;0"));
        // The downloaded archive must not be left in the source directory after the run.
        assertFalse(Files.exists(work.resolve("src/main.zip")));

        run(gitRun("--gitUrl", server.url() + "/acme/shop", "--gitType", "github", "--gitBranch", "dev"));
        assertTrue(analysed("Python").contains("acme-shop-dev/tool.py;1;0;0"));

        // A repository name containing dots, plus a trailing .git: the expected folder
        // acme-acme.github.io-main keeps the dots and drops the suffix.
        CliRunner.Child child = CliRunner.runChild(Map.of(), gitRun("--gitUrl", server.url() + "/acme/acme.github.io.git", "--gitType", "github"));
        assertEquals(0, child.exitCode(), child.output());
        assertTrue(analysed("Java").contains("acme-acme.github.io-main/src/App.java;1;0;0"));
    }

    @Test
    void githubWithTokenThroughTheDownloadUrl() throws IOException {
        run(gitRun("--gitUrl", server.url() + "/acme/private", "--gitType", "github", "--gitBranch", "master",
                "--gitToken", "secret", "--gitDownloadUrl", server.url() + "/repos/acme/private/zipball/master"));
        assertTrue(analysed("Java").contains("acme-private-master/src/App.java"));
    }

    @Test
    void gitlabPublicArchive() throws IOException {
        run(gitRun("--gitUrl", server.url() + "/acme/shop", "--gitType", "gitlab", "--gitBranch", "main"));
        assertTrue(analysed("Java").contains("acme-shop-main/src/App.java"));
    }

    @Test
    void gitlabWithTokenGoesThroughTheApiOnTheGivenPort() throws IOException {
        // No --gitBranch is given, so the files appear under acme-private-master, the branch
        // registered for this repository.
        run(gitRun("--gitUrl", server.url() + "/acme/private", "--gitType", "gitlab", "--gitToken", "secret"));
        assertTrue(analysed("Java").contains("acme-private-master/src/App.java"));
    }

    @Test
    void missingBranchEndsTheRunWithStatusOneAndNoAnalysis() throws Exception {
        CliRunner.Child child = CliRunner.runChild(Map.of(), gitRun("--gitUrl", server.url() + "/acme/shop", "--gitType", "github",
                "--gitBranch", "nope"));
        assertEquals(1, child.exitCode(), child.output());
        // The run stops before analysis begins, so not even the analysis directory is created.
        assertFalse(Files.exists(work.resolve("HLTemporary/analysis")));
    }
}
