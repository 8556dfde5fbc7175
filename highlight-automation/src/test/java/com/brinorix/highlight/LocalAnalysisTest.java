/*
 * Runs the analysis on local source trees in this JVM, using the analyzer scripts in ANALYZER, and
 * checks the CSV files left in HLTemporary/analysis. Setup writes one Java and one Python file.
 * Each test adds files or options through analyse, which always skips upload and points
 * --serverUrl at NO_SERVER. The tests cover ignore filters, technology order, zipped results,
 * archive content, several source roots, a properties file and the status of user mistakes. The
 * expected numbers show each row as path;code;comment;blank: Main.java has three code lines, one
 * comment and one blank line, which gives 3;1;1.
 */
package com.brinorix.highlight;

import static com.brinorix.highlight.CliRunner.ANALYZER;
import static com.brinorix.highlight.CliRunner.NO_SERVER;
import static com.brinorix.highlight.CliRunner.run;
import static com.brinorix.highlight.CliRunner.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalAnalysisTest {
    @TempDir
    Path work;
    Path sources;

    @BeforeEach
    void writeSources() throws IOException {
        sources = work.resolve("src");
        write(sources.resolve("app/Main.java"), "import java.util.List;\n// entry\npublic class Main {\n\n}\n");
        write(sources.resolve("tools/run.py"), "import os\nprint(os.name)\n");
    }

    private Path analysis() {
        return work.resolve("HLTemporary/analysis");
    }

    private static String read(Path file) throws IOException {
        return Files.readString(file);
    }

    /**
     * Collects only the direct entries of the directory, by file name; the stream is closed
     * because Files.list keeps the directory open until then.
     */
    private static Set<String> names(Path directory) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    private void analyse(String... extra) throws IOException {
        List<String> args = new java.util.ArrayList<>(List.of("--workingDir", work.toString(), "--sourceDir", sources.toString(),
                "--skipUpload", "--analyzerDir", ANALYZER, "--serverUrl", NO_SERVER));
        args.addAll(List.of(extra));
        run(args.toArray(String[]::new));
    }

    /**
     * Writes a zip archive holding a single entry, which gives the analysis archive content to
     * work on.
     */
    private static void zip(Path archive, String entry, String content) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes());
        }
    }

    @Test
    void printTechnosListsTheTechnologiesAnalysisUses() throws Exception {
        // Runs as a child so both the exit code and the printed list can be checked; the order of
        // the technologies is part of the expected output.
        CliRunner.Child child = CliRunner.runChild(Map.of(), "--printTechnos", "--analyzerDir", ANALYZER);
        assertEquals(0, child.exitCode(), child.output());
        assertTrue(child.output().contains("Java\nPython\nJavaScript\nC\nCPP\nSQL\n"), child.output());
    }

    @Test
    void localAnalysisWritesOneCsvPerTechnologyAndKeepsIgnoredFilesOut() throws IOException {
        write(sources.resolve("vendor/lib.js"), "var a = 1;\n");
        write(sources.resolve("web/gen.js"), "var b = 2;\n");
        write(sources.resolve("db/skip/drop.sql"), "DROP TABLE t;\n");
        // Each filter removes one file: vendor by its directory name, web/gen.js by the file-name
        // pattern and db/skip/drop.sql by the path fragment, so no JavaScript or SQL CSV is
        // written.
        analyse("--ignoreDirectories", "vendor", "--ignoreFiles", "gen\\.js", "--ignorePaths", "skip/");

        assertEquals(Set.of("Java.csv", "Python.csv", "framework.validated.csv"), names(analysis()));
        assertTrue(read(analysis().resolve("Java.csv")).contains("app/Main.java;3;1;1"));
        assertTrue(read(analysis().resolve("Python.csv")).contains("tools/run.py;2;0;0"));
        String frameworks = read(analysis().resolve("framework.validated.csv"));
        assertTrue(frameworks.startsWith("#Framework"));
        // The frameworks come from the imports, java.util from Main.java and os from run.py, each
        // counted once.
        assertTrue(frameworks.contains("java.util;Java;1") && frameworks.contains("os;Python;1"));
    }

    @Test
    void technologiesOrderPicksTheTechnologyOfAmbiguousFiles() throws IOException {
        write(sources.resolve("include/api.h"), "int api(void);\n");
        // CPP is listed before C, so the .h file lands in CPP.csv. Python is left out of the list,
        // so run.py yields no CSV even though it is still in the tree.
        analyse("--technologies", "CPP,C,Java");

        assertTrue(read(analysis().resolve("CPP.csv")).contains("include/api.h;1;0;0"));
        assertFalse(Files.exists(analysis().resolve("C.csv")));
        assertFalse(Files.exists(analysis().resolve("Python.csv")));
    }

    @Test
    void zipResultHoldsTheResultFiles() throws IOException {
        Path zip = work.resolve("result.zip");
        // The zip holds at its top level the same three files the analysis directory gets.
        analyse("--zipResult", zip.toString());

        try (ZipFile result = new ZipFile(zip.toFile())) {
            Set<String> entries = result.stream().map(ZipEntry::getName).collect(Collectors.toSet());
            assertEquals(Set.of("Java.csv", "Python.csv", "framework.validated.csv"), entries);
        }
    }

    @Test
    void archiveContentIsAnalysedAndItsExtractionRemoved() throws IOException {
        zip(sources.resolve("lib.zip"), "db/schema.sql", "CREATE TABLE t (id INT);\n-- done\n");
        // The entry size must be set before the bytes are written, since TarArchiveOutputStream
        // refuses to write more than the declared size.
        try (OutputStream out = Files.newOutputStream(sources.resolve("web.tar"));
             TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
            byte[] script = "console.log(1);\n".getBytes();
            TarArchiveEntry entry = new TarArchiveEntry("site/app.js");
            entry.setSize(script.length);
            tar.putArchiveEntry(entry);
            tar.write(script);
            tar.closeArchiveEntry();
        }
        analyse("--includeArchiveContent", "2");

        // schema.sql gives 1;1;0: the CREATE TABLE line is code, the -- done line is a comment,
        // and there is no blank line.
        assertTrue(read(analysis().resolve("SQL.csv")).contains("schema.sql;1;1;0"));
        assertTrue(read(analysis().resolve("JavaScript.csv")).contains("app.js;1;0;0"));
        // No archivedContent folder may remain in the source tree once the run ends.
        assertFalse(Files.exists(sources.resolve("archivedContent")));
    }

    @Test
    void severalSourceRootsAreAnalysedApartWithTheirArchivesAndZippedTogether() throws IOException {
        Path second = work.resolve("second");
        write(second.resolve("q.sql"), "SELECT 1;\n");
        zip(sources.resolve("lib.zip"), "a.js", "var a;\n");
        zip(second.resolve("lib.zip"), "b.py", "b = 1\n");
        Path zip = work.resolve("both.zip");
        // The roots are comma-separated and numbered by their place in the list, so sources is 0
        // and second is 1. Each root gets its own HLTemporary/<n>/analysis, and its own lib.zip is
        // analysed with it.
        run("--workingDir", work.toString(), "--sourceDir", sources + "," + second, "--skipUpload",
                "--analyzerDir", ANALYZER, "--serverUrl", NO_SERVER, "--zipResult", zip.toString(), "--includeArchiveContent", "2");

        assertTrue(read(work.resolve("HLTemporary/0/analysis/Java.csv")).contains("app/Main.java"));
        assertTrue(read(work.resolve("HLTemporary/0/analysis/JavaScript.csv")).contains("a.js;1;0;0"));
        assertTrue(read(work.resolve("HLTemporary/1/analysis/SQL.csv")).contains("q.sql;1;0;0"));
        assertTrue(read(work.resolve("HLTemporary/1/analysis/Python.csv")).contains("b.py;1;0;0"));
        assertFalse(Files.exists(sources.resolve("archivedContent")) || Files.exists(second.resolve("archivedContent")));
        try (ZipFile result = new ZipFile(zip.toFile())) {
            Set<String> entries = result.stream().map(ZipEntry::getName).collect(Collectors.toSet());
            // In the combined zip each file name carries its root's number, such as Java_0.csv for
            // the first root and SQL_1.csv for the second, so same-named files from the two roots
            // stay apart.
            assertTrue(entries.containsAll(Set.of("Java_0.csv", "JavaScript_0.csv", "SQL_1.csv", "Python_1.csv")), entries.toString());
        }
    }

    @Test
    void propertiesFileDrivesTheSameAnalysis() throws IOException {
        // The property keys are the option names without the dashes, and the final empty string
        // ends the last line with a newline. ignoreDirectories=tools drops run.py, so no
        // Python.csv appears.
        Path properties = write(work.resolve("run.properties"), String.join("\n",
                "workingDir=" + work, "sourceDir=" + sources, "analyzerDir=" + ANALYZER, "skipUpload=true",
                "ignoreDirectories=tools", ""));
        run("--propertiesPath", properties.toString());

        assertEquals(Set.of("Java.csv", "framework.validated.csv"), names(analysis()));
    }

    @Test
    void userMistakesEndWithTheirStatus() throws IOException {
        Path emptyAnalyzer = Files.createDirectories(work.resolve("noScripts"));
        RTExceptionWithStatus noScripts = assertThrows(RTExceptionWithStatus.class, () -> run("--workingDir", work.toString(),
                "--sourceDir", sources.toString(), "--skipUpload", "--analyzerDir", emptyAnalyzer.toString(), "--serverUrl", NO_SERVER));
        // An analyzer directory without scripts ends the run with status 3.
        assertEquals(3, noScripts.getErrStatus());

        Path failing = work.resolve("failing");
        // Copies the technology script and its module from ANALYZER so detection still works, then
        // replaces Analyse.pl with one that exits 3; that failure surfaces as status 4, not 3.
        write(failing.resolve("technos/find_technos.pl"), Files.readString(Path.of(ANALYZER, "technos/find_technos.pl")));
        Files.copy(Path.of(ANALYZER, "StubAnalyzer.pm"), failing.resolve("StubAnalyzer.pm"));
        write(failing.resolve("Analyse.pl"), "exit 3;\n");
        RTExceptionWithStatus analysisFails = assertThrows(RTExceptionWithStatus.class, () -> run("--workingDir", work.toString(),
                "--sourceDir", sources.toString(), "--skipUpload", "--analyzerDir", failing.toString(), "--serverUrl", NO_SERVER));
        assertEquals(4, analysisFails.getErrStatus());

        Path nothing = Files.createDirectories(work.resolve("nothing"));
        write(nothing.resolve("notes.txt"), "no code here\n");
        // A tree with no recognised source file is not an error: the run returns normally and
        // writes no CSV.
        run("--workingDir", work.toString(), "--sourceDir", nothing.toString(), "--skipUpload", "--analyzerDir", ANALYZER,
                "--serverUrl", NO_SERVER);
        assertEquals(Set.of(), names(analysis()));
    }
}
