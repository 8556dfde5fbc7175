/*
 * Reads a semicolon-separated discovery file and groups file paths by technology. The first
 * non-blank line is treated as a header that locates the directory, file-name and technology
 * columns, and every later line adds "directory/file" to its technology's list. A small state
 * machine moves from HEAD to DATA, or to ERROR when required columns are missing. The resulting
 * map is built only after a valid header and is read through getFileTechnoMap.
 */
package com.brinorix.highlight.discover;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoveryParser {
    private final Logger logger = LoggerFactory.getLogger("highlight");

    /**
     * Starts at HEAD and changes exactly once, after the first non-blank line.
     */
    private ProgressState state;

    private final File progressFile;

    interface IProgressInterpreter {
    }

    public static enum ProgressState {
        HEAD, DATA, ERROR
    }

    private List<String> defaultTechnosPreferences = new ArrayList<>();

    /**
     * Each index stays -1 until a header cell with the matching name is found.
     */
    private int indexDirectory = -1, indexFileName = -1, indexTechnos = -1, indexTechno = -1;

    private final StringBuilder buffer;

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    // Reader kept across calls so that already buffered content is not lost
    private BufferedReader reader = null;
    private Map<String, List<String>> fileTechnoMap;

    public Map<String, List<String>> getFileTechnoMap() {
        return fileTechnoMap;
    }

    /**
     * The order of the preference list decides which technology wins when a row lists several.
     */
    DiscoveryParser(File file, List<String> defaultTechnosPreferences) {
        this.progressFile = file;
        this.defaultTechnosPreferences = defaultTechnosPreferences;
        buffer = new StringBuilder();
        state = ProgressState.HEAD;
    }


    /**
     * Returns false when the file cannot be opened. Otherwise it returns true only if at least one
     * non-blank line was read.
     */
    public boolean parse() throws IOException {
        FileInputStream input;
        try {
            input = new FileInputStream(progressFile);
        } catch (IOException e) {
            return false;
        }
        return parseAvailableContent(input);
    }

    private boolean parseAvailableContent(InputStream in) throws IOException {
        try {
            boolean hasReadSomething = false;
            while (readOneEntry(in))
                hasReadSomething = true;
            // The stream is nulled after a normal close so the finally block does not close it
            // again; on an exception the finally block closes it.
            in.close();
            in = null;
            return hasReadSomething;
        } catch (IOException e) {
            logger.error("Failed to parse discover progress", e);
            throw e;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                logger.error("Failed to close input for discover progress parser", e);
            }
        }
    }

    /**
     * @return the first not-empty line it encounters without keeping the input
     * stream "mark/reset" capabilities. <b>This method is supposed to be
     * called in ascending order of bytes index of the input.</b>
     */
    private String readOneLine_UTF8(InputStream in) throws IOException {
        if (reader == null)
            reader = new BufferedReader(new InputStreamReader(in, CHARSET));

        // Blank and whitespace-only lines are skipped; null means end of input.
        String line = reader.readLine();
        while (line != null && line.trim().isEmpty()) {
            line = reader.readLine();
        }
        return line;
    }

    private boolean readOneEntry(InputStream in) throws IOException {

        String line = readOneLine_UTF8(in);
        if (line == null)
            return false;
        // split drops trailing empty cells, so rows can be shorter than the header; this is why
        // the length checks below exist.
        String[] lineElements = line.split(";");

        if (state == ProgressState.HEAD) {

            // Header names are matched exactly after trimming. If a name appears twice, the later
            // column wins.
            for (int i = 0; i < lineElements.length; i++) {
                if (lineElements[i].trim().equals("Directory")) {
                    indexDirectory = i;
                }
                if (lineElements[i].trim().equals("File name") || lineElements[i].trim().equals("File") ) {
                    indexFileName = i;
                }
                if (lineElements[i].trim().equals("techno") ) {
                    indexTechno = i;
                }
                if (lineElements[i].trim().equals("Technos")) {
                    indexTechnos = i;
                }
            }
            // A valid header needs Directory, a file-name column and at least one of techno or
            // Technos.
            if ((indexTechno == -1 && indexTechnos == -1) || indexDirectory == -1 || indexFileName == -1) {
                state = ProgressState.ERROR;
            } else {
                state = ProgressState.DATA;
                // The map stays null until a valid header is seen, and also in the ERROR state.
                fileTechnoMap = new HashMap<>();
            }
            return true;
        } else if (state == ProgressState.DATA) {
            String techno = "";
            // Technos get the priority over Techno
            if (indexTechno != -1 && lineElements.length > indexTechno){
                techno = lineElements[indexTechno];
            }
            if(indexTechnos != -1 && lineElements.length > indexTechnos){
                // With no preferences, an empty Technos cell yields "" and overwrites any value
                // from the techno column, so the row is skipped.
                String[] technosString = lineElements[indexTechnos].split(",");
                if(defaultTechnosPreferences.isEmpty()) {
                    techno = technosString[0];
                }
                else {
                    // The lowest preference index wins. For example, Technos "Java,JSP" with
                    // preferences [JSP, Java] yields "JSP". If no listed value is preferred, the
                    // techno-column value is kept.
                    int position = Integer.MAX_VALUE;
                    for(String technoIter : technosString) {
                        if(defaultTechnosPreferences.contains(technoIter))
                            position = Math.min(position, defaultTechnosPreferences.indexOf(technoIter));
                    }
                    if (position != Integer.MAX_VALUE)
                        techno = defaultTechnosPreferences.get(position);
                }
            }
            // Rows with no techno, or with no Directory or file name column, are skipped but still
            // count as read.
            if (techno.isEmpty() || lineElements.length <= indexDirectory || lineElements.length <= indexFileName)
                return true;

            List<String> files = fileTechnoMap.computeIfAbsent(techno, k -> new ArrayList<>());
            String prefix = lineElements[indexDirectory];

            // Produces a path such as "src" + "A.java" → "src/A.java" on Unix; an empty directory
            // leaves the bare file name.
            if (null != prefix && !prefix.isEmpty())
                prefix = prefix + File.separatorChar;

            if (null == prefix)
                prefix = "";
            files.add(prefix + lineElements[indexFileName]);
            return true;
        }
        // In the ERROR state lines are still consumed, so parsing reads to the end but records
        // nothing.
        return true;
    }

}
