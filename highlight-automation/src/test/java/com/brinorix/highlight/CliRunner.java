package com.brinorix.highlight;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs the CLI for tests: in this JVM through CommandLine, or as a child process through
 * HighlightAutomation when the exit code or the process's own output matters.
 */
final class CliRunner {
    static final String ANALYZER = new File("../stubs/analyzer").getAbsolutePath();
    /** A loopback port nothing listens on, for runs that must not reach a server. */
    static final String NO_SERVER = "http://127.0.0.1:9";

    private CliRunner() {
    }

    static void run(String... args) throws IOException {
        new CommandLine().run(args);
    }

    /** Runs the CLI in this JVM and returns what it printed on the standard output. */
    static String runPrinting(String... args) throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            run(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Exit code and everything the child wrote. */
    record Child(int exitCode, String output) {
    }

    static Child runChild(Map<String, String> environment, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), HighlightAutomation.class.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().putAll(environment);
        Process process = builder.start();
        byte[] output = process.getInputStream().readAllBytes();
        process.waitFor(5, TimeUnit.MINUTES);
        return new Child(process.exitValue(), new String(output, StandardCharsets.UTF_8));
    }

    static Path write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }
}
