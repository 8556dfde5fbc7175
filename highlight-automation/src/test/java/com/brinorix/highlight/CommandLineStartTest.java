/*
 * Checks how the command line starts and fails inside this JVM: the help text, an unknown option,
 * and a source directory that does not exist. Failures come out as RTExceptionWithStatus, and the
 * tests pin its status: 2 for a parse error and 6 for a configuration error.
 */
package com.brinorix.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineStartTest {

    @Test
    void helpPrintsUsageWithoutHiddenOptions() throws Exception {
        String help = CliRunner.runPrinting("--help");
        assertTrue(help.contains("Highlight Command Line"));
        assertTrue(help.contains("--sourceDir"));
        // --serverUrl is accepted by runs in the other tests, yet it must stay out of the usage
        // text, as must --debugHttp.
        assertFalse(help.contains("--serverUrl"));
        assertFalse(help.contains("--debugHttp"));
    }

    @Test
    void unknownOptionEndsWithParseStatus() {
        RTExceptionWithStatus error = assertThrows(RTExceptionWithStatus.class, () -> new CommandLine().run("--noSuchOption"));
        assertEquals(2, error.getErrStatus());
    }

    @Test
    void missingSourceDirectoryEndsWithConfigurationStatus(@TempDir Path work) {
        RTExceptionWithStatus error = assertThrows(RTExceptionWithStatus.class, () -> new CommandLine().run(
                "--workingDir", work.toString(), "--sourceDir", work.resolve("absent").toString(), "--skipUpload",
                "--analyzerDir", work.toString()));
        assertEquals(6, error.getErrStatus());
    }
}
