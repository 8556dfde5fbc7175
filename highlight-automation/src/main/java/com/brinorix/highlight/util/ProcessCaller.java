package com.brinorix.highlight.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the entry point of a ProcessEnv with arguments, in the current directory, and waits for
 * it. Without a console listener, the child writes to this process's own output.
 */
public class ProcessCaller {

    /**
     * Receives each line that the child process writes, standard error included.
     */
    public interface IConsoleListener {
        void onLine(String line);
    }

    private final ProcessEnv processEnv;
    private final IConsoleListener consoleListener;
    private int exitCode = -1;

    public ProcessCaller(ProcessEnv processEnv, IConsoleListener consoleListener) {
        this.processEnv = processEnv;
        this.consoleListener = consoleListener;
    }

    /**
     * Runs [entry point, args...] without a shell; empty arguments are passed as they are.
     */
    public void execEntrypoint(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(processEnv.getEntrypoint());
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command);
        processEnv.copyEnvTo(builder.environment());
        if (consoleListener == null) {
            builder.inheritIO();
            exitCode = builder.start().waitFor();
            return;
        }
        builder.redirectErrorStream(true);
        Process process = builder.start();
        process.getOutputStream().close();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                consoleListener.onLine(line);
            }
        }
        exitCode = process.waitFor();
    }

    /**
     * @return the exit code of the last run, -1 before any
     */
    public int getExitCode() {
        return exitCode;
    }
}
