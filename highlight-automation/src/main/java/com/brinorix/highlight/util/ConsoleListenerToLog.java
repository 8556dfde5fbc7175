package com.brinorix.highlight.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the analyzer's output lines into the "highlight" log.
 */
public class ConsoleListenerToLog implements ProcessCaller.IConsoleListener {
    private final Logger logger = LoggerFactory.getLogger("highlight");

    @Override
    public void onLine(String line) {
        logger.info(line);
    }
}
