/*
 * Runs the Highlight Automation command line and turns any failure into a process exit status. A
 * RTExceptionWithStatus exits with its own status after its message, cause and status text are
 * printed, and any other Throwable exits with status 1.
 */
package com.brinorix.highlight;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HighlightAutomation {

    private static final Logger consoleLogger = LoggerFactory.getLogger("console");

    /**
     * Main entry point to Highlight Automation.
     * 
     * First it sets up the run-time environment. Then it parses command line
     * parameters and performs the program's actions.
     * 
     * @param args Program arguments
     */
    public static void main(String[] args) {
        try {
            // SETUP
            String loglevel = System.getenv().get("loglevel");
            // Only the exact value debug, in any letter case, turns on verbose output; an unset
            // loglevel variable leaves it off.
            boolean debugVerbosity = null != loglevel && loglevel.equalsIgnoreCase("debug");

            // Print the process environment
            if (debugVerbosity) {
                System.getenv().entrySet().stream().forEach(entry -> System.out.println(entry.getKey() + ": " + entry.getValue()));
            }

            // EXECUTION
            CommandLine commandLine = new CommandLine();
            commandLine.run(args);
        } catch (RTExceptionWithStatus rts) {
            System.err.println(rts.getMessage());
            System.err.println("[ERR" + rts.getErrStatus() + "] HighlightAutomation " + String.join(" ", args) + " failed with code " + rts.getErrStatus());
            Throwable cause = rts.getCause();
            if (null != cause) {
                cause.printStackTrace();
            }
            // Status 2 is reported as a command-line problem, so each raw argument is echoed on
            // its own line to show how the shell split or escaped it.
            if (2 == rts.getErrStatus()) {
                System.err.println("Some characters of the command line may not be escaped properly. Please refer to your shell documentation.");
                System.err.println("Dump of program arguments (separated by newline):");
                for (String s : args) {
                    System.err.println(s);
                }
            }
            consoleLogger.error("(" + rts.getErrStatus() + ") " + rts.getErrStatusMessage());
            System.exit(rts.getErrStatus());
        } catch (Throwable t) {
            // Any other failure, errors included, ends with status 1 and only its message, with no
            // stack trace.
            System.err.println(t.getMessage());
            System.err.println("[ERR1] HighlightAutomation " + String.join(" ", args) + " encountered system failure");
            System.exit(1);
        }
    }
}
