package com.brinorix.highlight.discover;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scan discovery progress parser
 */
public class DiscoveryParser {
    private final Logger logger = LoggerFactory.getLogger("highlight");
    private ProgressState state;
    private final File progressFile;
    /**
     * Byte offset just past the last complete entry. A later parse skips to it, so earlier lines
     * are never read twice.
     */
    private long finishedBytes;

    interface IProgressInterpreter {
    }

    public static enum ProgressState {
        HEAD, DATA, ERROR
    }

    // ;Directory;File;File name;Technos
    private List<String> defaultTechnosPreferences;
    private int indexDirectory;
    private int indexFileName;
    private int indexTechnos;
    private int indexTechno;

    /**
     * Bytes used so far in the current pass. They are copied to finishedBytes only after a whole
     * entry has been read.
     */
    private long currentBytes;
    private final StringBuilder buffer;

    private Map<String, List<String>> fileTechnoMap;


    public Map<String, List<String>> getFileTechnoMap() {
        // Stays null until a valid header has been parsed, for example when the file is missing or
        // its header lacks required columns.
        return fileTechnoMap;
    }

    DiscoveryParser(final File file) {

        this.defaultTechnosPreferences = new ArrayList<>();
        indexDirectory = -1;
        indexFileName = -1;
        indexTechnos = -1;
        indexTechno = -1;

        this.progressFile = file;
        this.finishedBytes = 0;
        this.currentBytes = 0;
        this.buffer = new StringBuilder();
        this.state = ProgressState.HEAD;
    }


    public boolean parse() throws IOException {
        FileInputStream input;
        try {
            input = new FileInputStream(this.progressFile);
        } catch (final IOException e) {
            // A missing or unreadable file is reported as "nothing read" instead of an exception.
            return false;
        }

        return parseAvailableContent(input);
    }

    private boolean parseAvailableContent(InputStream in) throws IOException {
        boolean hasReadSomething = false;
        currentBytes = finishedBytes;
        try {
            in.skip(this.finishedBytes);

            while (this.readOneEntry(in)) {
                hasReadSomething = true;
                this.finishedBytes = currentBytes;
            }

            in.close();
            in = null;
        } catch (final IOException e) {
            logger.error("Failed to parse discover progress", e);
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                logger.error("Failed to close input for discover progress parser", e);
            }

        }
        return hasReadSomething;
    }

    private String readOneLine(final InputStream in) throws IOException {
        buffer.setLength(0);
        int b;
        // Skips blank lines and line breaks, counting them so the offsets stay exact.
        for (b = in.read(); b == '\n' || b == '\r'; b = in.read()) {
            currentBytes++;
        }

        while (b != '\n' && b != '\r' && b != -1) {
            currentBytes++;
            // Each byte becomes one char, so currentBytes counts bytes and not characters.
            char c = (char) b;
            buffer.append(c);
            b = in.read();
        }
        // A line without a line break at the end is not returned. It is read again from
        // finishedBytes on the next parse.
        if (b == -1) {
            return null;
        }
        currentBytes++;
        return buffer.toString();
    }

    /**
     * Returns false only at the end of input. Every line, including those read in the ERROR state,
     * counts as consumed.
     */
    private boolean readOneEntry(final InputStream in) throws IOException {
        final String line = this.readOneLine(in);
        if (line == null) {
            return false;
        }
        // String.split drops trailing empty fields, so rows can be shorter than the header. That
        // is why the length checks below are needed.
        final String[] lineElements = line.split(";");

        if (this.state == ProgressState.HEAD) {
            for (int i = 0; i < lineElements.length; ++i) {
                // Header names are matched after trimming. "File name" and "File" both set the
                // file column, and the later one wins.
                if (lineElements[i].trim().equals("Directory")) {
                    indexDirectory = i;
                }
                if (lineElements[i].trim().equals("File name") || lineElements[i].trim().equals("File")) {
                    indexFileName = i;
                }
                if (lineElements[i].trim().equals("techno")) {
                    indexTechno = i;
                }
                if (lineElements[i].trim().equals("Technos")) {
                    indexTechnos = i;
                }
            }

            // A Technos or techno column is needed, along with Directory and a file column.
            // Otherwise every later line is ignored.
            if (((indexTechno == -1) && (indexTechnos == -1)) || (indexDirectory == -1) || (indexFileName == -1)) {
                this.state = ProgressState.ERROR;
            } else {
                this.state = ProgressState.DATA;
                this.fileTechnoMap= new HashMap<>();
            }
            return true;
        } else if (this.state == ProgressState.DATA) {
            String techno = "";
            if ((indexTechno != -1) && (lineElements.length > indexTechno)) {
                techno = lineElements[indexTechno];
            }
            // When both columns exist, Technos overrides techno.
            if ((indexTechnos != -1) && (lineElements.length > indexTechnos)) {
                final String[] technosString = lineElements[indexTechnos].split(",");
                if (defaultTechnosPreferences.isEmpty()) {
                    techno = technosString[0];
                } else {
                    int position = Integer.MAX_VALUE;
                    for (final String technoIter : technosString) {
                        if (defaultTechnosPreferences.contains(technoIter)) {
                            position = Math.min(position, defaultTechnosPreferences.indexOf(technoIter));
                        }
                    }
                }
            }
            // Rows with no techno, or too short to hold Directory, are dropped.
            if (!techno.isEmpty() && (lineElements.length > indexDirectory)) {

                final List<String> files = fileTechnoMap.computeIfAbsent(techno, k -> new ArrayList<>());
                String prefix = lineElements[indexDirectory];
                // An empty directory leaves the bare file name. Otherwise "src" and "a.java"
                // become "src/a.java" on Unix.
                if(null != prefix && !prefix.isEmpty()) {
                    prefix = prefix + File.separatorChar;
                }
                if(null == prefix) {
                    prefix = "";
                }
                files.add(prefix + lineElements[indexFileName]);
            }
            return true;
        }


        return true;
    }

}
