/*
 * Runs DiscoveryParser on a semicolon-separated file with a header row and checks the map from
 * technology to file paths that it builds.
 */
package com.brinorix.highlight.discover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscoveryParserTest {

    @Test
    void aRowWithAnEmptyLastFileNameIsSkipped(@TempDir Path dir) throws IOException {
        Path found = dir.resolve("technoFound.csv");
        // The first data row has an empty file name and is skipped; the second lists "Java,XML",
        // yet only a Java key is expected, holding directory and name joined with the platform
        // separator.
        Files.writeString(found, "Technos;Directory;File name\nJava;src;\nJava,XML;src;A.java\n");
        DiscoveryParser parser = new DiscoveryParser(found.toFile(), List.of());

        assertTrue(parser.parse());
        assertEquals(Map.of("Java", List.of("src" + File.separator + "A.java")), parser.getFileTechnoMap());
    }
}
