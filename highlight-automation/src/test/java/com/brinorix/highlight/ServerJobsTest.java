/*
 * Uploads analysis results to a StandInServer and checks what it recorded: the creation fields,
 * options, files, scan deletions and whether the result was submitted. Setup registers company 1
 * with applications 7 and 8, where 8 is flagged true and is the archived one in the last test,
 * along with one user login and the token T1. upload builds arguments for application 7 without
 * skipping upload, so every run reaches the server. The tests then read server.results, tokens and
 * longTermTokens, and pin the RTExceptionWithStatus status for each failure that stops a run.
 */
package com.brinorix.highlight;

import static com.brinorix.highlight.CliRunner.ANALYZER;
import static com.brinorix.highlight.CliRunner.NO_SERVER;
import static com.brinorix.highlight.CliRunner.run;
import static com.brinorix.highlight.CliRunner.runPrinting;
import static com.brinorix.highlight.CliRunner.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

class ServerJobsTest {
    @TempDir
    Path work;
    Path sources;
    StandInServer server;

    @BeforeEach
    void start() throws IOException {
        server = new StandInServer(0).company(1, "Acme").application(7, "Shop", false).application(8, "Old", true)
                .user("ann@acme.test", "secret").token("T1").start();
        sources = work.resolve("src");
        write(sources.resolve("Main.java"), "public class Main {\n}\n");
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private String[] upload(String... extra) {
        List<String> args = new ArrayList<>(List.of("--workingDir", work.toString(), "--sourceDir", sources.toString(),
                "--analyzerDir", ANALYZER, "--serverUrl", server.url(), "--companyId", "1", "--applicationId", "7"));
        args.addAll(List.of(extra));
        return args.toArray(String[]::new);
    }

    /**
     * Fails unless the server holds exactly one result, then returns that result.
     */
    private StandInServer.Result onlyResult() {
        assertEquals(1, server.results.size());
        return server.results.values().iterator().next();
    }

    @Test
    void analysisIsUploadedWithLabelDateAndOptions() throws IOException {
        // The label becomes the result's name, and the --snapshotDatetime value arrives unchanged
        // as a long under snapshotDate.time; --fingerprints arrives as the fingerprint option.
        run(upload("--tokenAuth", "T1", "--snapshotLabel", "v1", "--snapshotDatetime", "1700000000000", "--fingerprints", "--excludeInferredCVE"));

        StandInServer.Result result = onlyResult();
        assertEquals(7, result.created.get("applicationId"));
        assertEquals("v1", result.created.get("name"));
        assertEquals(Map.of("time", 1700000000000L), result.created.get("snapshotDate"));
        assertEquals(Map.of("fingerprint", true, "excludeInferredCVE", true), result.options);
        assertEquals(Set.of("Java.csv", "framework.validated.csv"), result.files.keySet());
        assertTrue(new String(result.files.get("Java.csv"), StandardCharsets.UTF_8).contains("Main.java;2;0;0"));
        // A plain run makes one scan deletion and submits the result.
        assertEquals(1, result.scanDeletions);
        assertTrue(result.submitted);
    }

    @Test
    void appendResultAndSkipSubmitKeepEarlierDataAndLeaveTheResultOpen() throws IOException {
        run(upload("--tokenAuth", "T1", "--appendResult", "--skipSubmit"));

        StandInServer.Result result = onlyResult();
        // With --appendResult no scan deletion is made, and --skipSubmit leaves submitted false
        // while both files are still sent.
        assertEquals(0, result.scanDeletions);
        assertFalse(result.submitted);
        assertEquals(2, result.files.size());
    }

    @Test
    void credentialsGiveALongTermTokenWhichIsRefusedTwiceUnlessOverridden() throws IOException {
        // The login and password are exchanged for a long-term token, which the run prints on
        // standard output where runPrinting captures it.
        String printed = runPrinting(upload("--login", "ann@acme.test", "--password", "secret", "--skipSubmit"));
        String first = server.longTermTokens.get("ann@acme.test");
        assertTrue(printed.contains(first));
        assertEquals(1, server.results.size());

        String basic = Base64.getEncoder().encodeToString("ann@acme.test:secret".getBytes(StandardCharsets.UTF_8));
        // A second long-term token request for the same user is refused with status 6, before any
        // result is created.
        RTExceptionWithStatus refused = assertThrows(RTExceptionWithStatus.class, () -> run(upload("--basicAuth", basic)));
        assertEquals(6, refused.getErrStatus());
        assertEquals(1, server.results.size());

        // --overrideExistingToken replaces the user's long-term token: the new one differs and the
        // old one is removed from server.tokens.
        run(upload("--basicAuth", basic, "--overrideExistingToken", "--skipSubmit"));
        String second = server.longTermTokens.get("ann@acme.test");
        assertNotEquals(first, second);
        assertFalse(server.tokens.containsKey(first));
        assertEquals(2, server.results.size());
    }

    @Test
    void uploadZipFileSendsAnEarlierResultAndSkipsARefusedFileType() throws IOException {
        Path zip = work.resolve("earlier.zip");
        // The uploaded Java.csv is compared byte for byte with this content, so the entry must be
        // sent exactly as zipped.
        byte[] csv = "# version_highlight;1\nFile;Code lines\nA.java;3\n".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Java.csv"));
            out.write(csv);
            out.putNextEntry(new ZipEntry("Binary.csv"));
            // The server refuses Binary.csv; the run skips that file and still submits Java.csv.
            out.write(new byte[] {0, 1, 2});
        }
        String[] args = {"--workingDir", work.toString(), "--uploadZipFile", zip.toString(), "--serverUrl", server.url(),
                "--companyId", "1", "--applicationId", "7", "--tokenAuth", "T1"};
        run(args);

        StandInServer.Result result = onlyResult();
        assertEquals(Set.of("Java.csv"), result.files.keySet());
        assertArrayEquals(csv, result.files.get("Java.csv"));
        assertTrue(result.submitted);

        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Java.csv"));
            out.write(csv);
            // An entry inside a folder is not skipped the way Binary.csv is: the whole run fails
            // with status 5, and the first result stays the only submitted one.
            out.putNextEntry(new ZipEntry("extra/Other.csv"));
            out.write(csv);
        }
        RTExceptionWithStatus broken = assertThrows(RTExceptionWithStatus.class, () -> run(args));
        assertEquals(5, broken.getErrStatus());
        assertEquals(1, server.results.values().stream().filter(r -> r.submitted).count());
    }

    @Test
    void severalRootsGoToOneResultUnderTheNamesOfTheZipWrittenAfterTheUpload() throws IOException {
        write(work.resolve("second/q.sql"), "SELECT 1;\n");
        Path zip = work.resolve("result.zip");
        String[] args = upload("--tokenAuth", "T1", "--skipSubmit", "--zipResult", zip.toString());
        // Index 3 is the value after --sourceDir, which is replaced here by two comma-separated
        // roots.
        args[3] = sources + "," + work.resolve("second");
        run(args);

        Set<String> uploaded = onlyResult().files.keySet();
        // Both roots go into one result, with each file name carrying its root's number, and the
        // zip written by --zipResult holds exactly the uploaded names.
        assertTrue(uploaded.containsAll(Set.of("Java_0.csv", "SQL_1.csv")), uploaded.toString());
        try (ZipFile written = new ZipFile(zip.toFile())) {
            assertEquals(uploaded, written.stream().map(ZipEntry::getName).collect(Collectors.toSet()));
        }
    }

    @Test
    void versionCheckWarnsStopsOrGoesOn() throws IOException {
        String[] local = {"--workingDir", work.toString(), "--sourceDir", sources.toString(), "--skipUpload",
                "--analyzerDir", ANALYZER, "--serverUrl", server.url()};
        // The version check writes to standard error, so the stream is captured here and restored
        // in finally whatever the assertions do.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // Each step swaps server.analyzerInfo and runs again, while printed keeps growing, so
            // each check looks for text the earlier steps did not produce.
            server.analyzerInfo = Map.of("version", "0", "updateStatus", "none");
            run(local);
            assertFalse(printed.toString().contains("newer"));

            server.analyzerInfo = Map.of("version", "999.0", "updateStatus", "optional", "informationMessage", "Please update.");
            run(local);
            assertTrue(printed.toString().contains("Server version: 999.0. Please update."));
            assertTrue(Files.exists(work.resolve("HLTemporary/analysis/Java.csv")));

            // Even padded with spaces and capitalised, Mandatory stops the run with status 1;
            // Java.csv is deleted first so that its absence shows the analysis never ran.
            server.analyzerInfo = Map.of("version", "999.0", "updateStatus", " Mandatory ");
            Files.delete(work.resolve("HLTemporary/analysis/Java.csv"));
            RTExceptionWithStatus stopped = assertThrows(RTExceptionWithStatus.class, () -> run(local));
            assertEquals(1, stopped.getErrStatus());
            assertFalse(Files.exists(work.resolve("HLTemporary/analysis/Java.csv")));

            // The last argument is the --serverUrl value; with no server to ask, the run warns and
            // still analyses.
            local[local.length - 1] = NO_SERVER;
            run(local);
            assertTrue(printed.toString().contains("Unable to verify whether"));
            assertTrue(Files.exists(work.resolve("HLTemporary/analysis/Java.csv")));
        } finally {
            System.setErr(err);
        }
    }

    @Test
    void wrongTokenAndArchivedApplicationEndWithUploadStatus() throws IOException {
        RTExceptionWithStatus wrongToken = assertThrows(RTExceptionWithStatus.class, () -> run(upload("--tokenAuth", "nope")));
        assertEquals(5, wrongToken.getErrStatus());
        // The server's refusal is kept as the cause of the status-5 exception, together with its
        // message.
        assertTrue(wrongToken.getCause().getMessage().contains("Incorrect credentials"));
        String[] archived = upload("--tokenAuth", "T1");
        // upload ends with --applicationId, 7, --tokenAuth, T1, so length - 3 is the application
        // id, which is changed here to the archived application 8.
        archived[archived.length - 3] = "8";
        RTExceptionWithStatus refused = assertThrows(RTExceptionWithStatus.class, () -> run(archived));
        assertEquals(5, refused.getErrStatus());
        assertTrue(server.results.isEmpty());
    }
}
