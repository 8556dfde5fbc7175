package com.brinorix.highlight.util;

import java.util.Map;

/**
 * What a child process needs to be launched: its executable and its environment.
 */
public interface ProcessEnv {

    /**
     * Adds or changes the variables the process needs in the given environment.
     */
    void copyEnvTo(Map<String, String> env);

    /**
     * @return the executable to run
     */
    String getEntrypoint();
}
