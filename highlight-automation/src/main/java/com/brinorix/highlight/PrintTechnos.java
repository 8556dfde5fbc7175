/*
 * Runs the Perl script technos/find_technos.pl with --print-technos through the given
 * ProcessCaller. A non-zero exit status is turned into an exception. The constructor reads the
 * script directory from the Analysis and rejects null, so process can always build the path.
 */
package com.brinorix.highlight;

import com.brinorix.highlight.util.ProcessCaller;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints the technologies the analyzer knows, as its techno finder lists them.
 */
public class PrintTechnos {
    private final Logger logger = LoggerFactory.getLogger("highlight");
    private final File perlAnalyzerDir;

    public PrintTechnos(final Analysis analysis) {
        perlAnalyzerDir = analysis.getPerlAnalyzerDir();
        if (null == perlAnalyzerDir) {
            throw new IllegalArgumentException("PrintTechnos perl script directory cannot be null");
        }
    }

    public void process(final ProcessCaller perlProcessCaller) throws Exception {
        final String perlScript = new File(new File(perlAnalyzerDir, "technos"), "find_technos.pl").getPath();
        logger.info(perlScript + " --print-technos");
        perlProcessCaller.execEntrypoint(perlScript, "--print-technos");
        // The exit code is read after execEntrypoint returns, and any non-zero status fails the
        // call with a checked Exception.
        final int exitCode = perlProcessCaller.getExitCode();
        if (exitCode != 0) {
            throw new Exception("Techno listing child process failed with exit status " + exitCode);
        }
    }
}
