package com.brinorix.highlight.analyze;

import com.brinorix.highlight.Analysis;
import com.brinorix.highlight.RTExceptionWithStatus;
import com.brinorix.highlight.util.ProcessCaller;
import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class Analyze.
 *
 */
public class Analyze {

    /** The Constant LINE_BREAK depending on the system. */
    private static final String LINE_BREAK = System.getProperty("line.separator");
    /** The Constant CLOUD_DETAIL_FILE_PATTERN. */
    private static final String CLOUD_DETAIL_FILE_PATTERN = "clouddetail_";

    /** The logger used to write in log file. */
    private final Logger logger = LoggerFactory.getLogger("highlight");
    private final Logger consoleLogger = LoggerFactory.getLogger("console");

    /** the analysis output Directory. **/
    private final File analysisDir;

    /** the discover Directory. **/
    private final File discoverDir;

    /** the source code Directory. **/
    private final File sourceDirectory;

    /** the perl script Directory. **/
    private final File perlAnalyzerDir;

    /**
     * When null, no --KeywordScan argument is passed. Otherwise the names are joined with commas.
     */
    private final String[] keywordsFiles;

    private final boolean analyzeBigFiles;

    private final boolean dbgMatchPatternDetail;

    private final boolean allowGeneratedCode;

    private final boolean includeAllDependencies;

    private final String ignoreFiles;

    private final String ignoreDirectories;
    
    /** the discovery result. **/
    private final Map<String, List<String>> discoverResult;

    /**
     * The Constructor.
     *
     * @param analysis the analysis request instance
     * @param discoverResult to be processed
     */
    public Analyze(final Analysis analysis, final Map<String, List<String>> discoverResult) {
        // Each required directory is checked up front. A null value throws
        // IllegalArgumentException, which the pipeline reports with the ANALYSIS status.
        this.analysisDir = analysis.getAnalysisDir();
        if (null == this.analysisDir) {
            throw new IllegalArgumentException("Analyze analysisDir cannot be null");
        }
        this.discoverDir = analysis.getDiscoverDir();
        if (null == this.discoverDir) {
            throw new IllegalArgumentException("Analyze discoverDir cannot be null");
        }
        this.sourceDirectory = analysis.getSourceDirectory();
        if (null == this.sourceDirectory) {
            throw new IllegalArgumentException("Analyze sourceDir cannot be null");
        }
        this.perlAnalyzerDir = analysis.getPerlAnalyzerDir();
        if (null == this.perlAnalyzerDir) {
            throw new IllegalArgumentException("Discover perl script directory cannot be null");
        }
        this.keywordsFiles = analysis.getKeywordsFiles();
        this.analyzeBigFiles = analysis.getAnalyzeBigFiles();
        this.discoverResult = discoverResult;
        this.dbgMatchPatternDetail = analysis.isDbgMatchPatternDetail();
        this.allowGeneratedCode = analysis.isAllowGeneratedCode();
        this.includeAllDependencies = analysis.isIncludeAllDependencies();
        this.ignoreFiles = analysis.getIgnoreFiles();
        this.ignoreDirectories = analysis.getIgnoreDirectories();
    }

    private void frameworkCSVValidate() {
        // This selects the main per-techno scan results, excluding companion files and
        // clouddetail_ files with a case-insensitive prefix match. The first selected file
        // supplies the metadata header.
        final File[] csv = analysisDir.listFiles((d, name) -> {
            final File f = new File(d, name);
            return !f.isDirectory()
                    && !name.endsWith(".framework.csv")
                    && !name.endsWith(".CloudReady.csv")
                    && !name.endsWith(".ThirdParties.csv")
                    && !name.toLowerCase().startsWith(CLOUD_DETAIL_FILE_PATTERN);
        });
        // When no scan result exists, only an error is logged and framework.validated.csv is not
        // created.
        if (null != csv && csv.length > 0) {
            try {
                final FileOutputStream frameworkFileStream = new FileOutputStream(new File(analysisDir, "framework.validated.csv"));
                writeMetaHeader(csv, frameworkFileStream);
                // This listing runs after framework.validated.csv is created. That name does not
                // end in ".framework.csv", so the merged file never merges into itself.
                final File[] frameworks = analysisDir.listFiles(
                        (d, name) -> !new File(d, name).isDirectory() && name.endsWith(".framework.csv"));
                String header = writeCsvHeader(frameworks, frameworkFileStream);
                mergeTechnoFramework(frameworks, frameworkFileStream, header);
            } catch (final IOException e) {
                logger.error("Failed to validate Framework CSV", e);
                RTExceptionWithStatus.errAnalysis(e);
            }

        } else {
            logger.error("No header can be extracted to patch framework files");
        }
    }

    private void writeMetaHeader(final File[] csv, final FileOutputStream frameworkFileStream) throws IOException {
        final File sourceForHeader = csv[0];
        // Both the version_highlight and start_date lines must be present, or headers.get(1)
        // throws.
        final List<String> headers = Files.lines(Paths.get(sourceForHeader.getAbsolutePath()))
                .filter(line -> line.startsWith("# version_highlight;")
                        || line.startsWith("# start_date;"))
                .sorted()
                .collect(Collectors.toList());
        final StringHelper.StringWriter metaHeader = new StringHelper.StringWriter();
        metaHeader.append("#Framework").append(LINE_BREAK);
        // A new random UUID is generated on every run.
        metaHeader.append("# uuid;").append(String.valueOf(UUID.randomUUID()))
                .append(LINE_BREAK);
        // after sorting, the start_date line comes first and the version line second
        metaHeader.append("# version_highlight;").append(headers.get(1).split(";")[1])
                .append(LINE_BREAK);
        metaHeader.append("# start_date;").append(headers.get(0).split(";")[1])
                .append(LINE_BREAK);
        frameworkFileStream.write(metaHeader.toString().getBytes("UTF-8"));
    }

    /**
     * The column header is the first line of the first framework file. The merge assumes every
     * framework file starts with this same line.
     */
    private String writeCsvHeader(final File[] frameworks, final FileOutputStream frameworkFileStream) throws IOException {
        String header;
        try(final BufferedReader brHeader = new BufferedReader(new FileReader(frameworks[0]))) {
            header = brHeader.readLine();
        } catch (final IOException e) {
            logger.error("Error when retrieving header", e);
            throw e;
        }

        frameworkFileStream.write(header.getBytes("UTF-8"));
        frameworkFileStream.write(Analyze.LINE_BREAK.getBytes("UTF-8"));
        return header;
    }

    /**
     * Every line equal to the header is dropped, so the header appears once in the output. A
     * source file is deleted only after it has been read fully. If reading fails, the exception
     * propagates and that file is kept.
     */
    private void mergeTechnoFramework(final File[] frameworks, final FileOutputStream frameworkFileStream, final String header) throws IOException {
        for (final File framework : frameworks) {
            try(final BufferedReader brFramework = new BufferedReader(new FileReader(framework))) {
                String sCurrentLine;
                while ((sCurrentLine = brFramework.readLine()) != null) {
                    if (!sCurrentLine.equals(header)) {
                        frameworkFileStream.write(sCurrentLine.getBytes("UTF-8"));
                        frameworkFileStream.write(Analyze.LINE_BREAK.getBytes("UTF-8"));
                    }
                }
            } catch (final IOException e) {
                logger.error("Error when merging framework file {}", framework.getName(), e);
                throw e;
            }
            framework.delete();
        }
    }

    /**
     * This removes scan results that have no data lines, where '#' comments and blank lines do not
     * count. Their companions are removed too. For example, an empty "Java.csv" also deletes
     * Java.framework.csv, Java.CloudReady.csv, Java.ThirdParties.csv and any file matching
     * "**Java.KeywordScan*", searched up to 10 levels deep.
     */
    private void cleanScanCSV() {
        final File[] csv = analysisDir.listFiles((d, name) -> {
            final File f = new File(d, name);
            return !f.isDirectory()
                    && !name.endsWith(".framework.csv")
                    && !name.endsWith(".CloudReady.csv")
                    && !name.endsWith(".ThirdParties.csv")
                    && !name.matches("^.*\\.KeywordScan\\..*\\.csv$")
                    ; });
        if (null != csv && csv.length > 0) {
            for (final File scanFile : csv) {
                try {
                    final Stream<String> stream = Files.lines(scanFile.toPath());
                    final List<String> lines = stream.filter(line -> !line.startsWith("#") && !line.isEmpty())
                            .collect(Collectors.toList());
                    stream.close();
                    if (lines.size() < 1) {
                        logger.info("Deleting empty scan file {}", scanFile.getName());
                        Files.deleteIfExists(Paths.get(scanFile.getPath()));
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".framework.csv")));
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".CloudReady.csv")));
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".ThirdParties.csv")));

                        final String kwPattern = "**" + scanFile.getName().replace(".csv", ".KeywordScan*");
                        FileHelper.findByGlobPattern(analysisDir.getAbsolutePath(), 10, kwPattern, f -> {
                            try {
                                Files.deleteIfExists(f);
                            } catch (final IOException e) {
                                logger.error("Failed to delete {}", f, e);
                            }
                        });
                    }
                } catch (IOException e) {
                    logger.error("Error when cleaning scan file {}", scanFile.getName(), e);
                    // The first IOException aborts the whole cleanup with the ANALYSIS status.
                    RTExceptionWithStatus.errAnalysis(e);
                }
            }
        }
    }

    /**
     * Each techno gets list<techno>.txt with one path per line, and then one Analyse.pl run. A
     * non-zero exit aborts the loop, so the CSV post-processing is never reached.
     */
    public void process(final ProcessCaller processCaller) throws Exception {
        final Set<String> technosToProcess = discoverResult.keySet();
        consoleLogger.info("Processing technos: {}", StringUtils.join(technosToProcess, ","));
        for (final String techno : technosToProcess) {
            final File fileList = new File(discoverDir, "list" + techno + ".txt");
            final FileWriter fr = new FileWriter(fileList);
            for (final String file : discoverResult.get(techno)) {
                fr.write(file);
                fr.write(LINE_BREAK);
            }

            fr.flush();
            fr.close();

            logger.info("Processing: {}", techno);
            consoleLogger.info("Processing: {}", techno);
            final String[] args = makeCmd(techno, fileList);
            logger.info(StringUtils.join(args, " "));
            processCaller.execEntrypoint(args);
            int exitCode = processCaller.getExitCode();
            if (exitCode != 0) {
                throw new Exception("Analysis child process failed with exit status " + exitCode);
            }
        }
        // Cleaning must come before validation. Otherwise framework files from empty scans would
        // be merged, and an empty scan file could become the metadata header source.
        cleanScanCSV();
        frameworkCSVValidate();
        copyBinaryFile();
        logger.info("End analysis process : CSV results in " + analysisDir.getAbsolutePath());
    }

    /**
     * This step is optional. A missing file is skipped and a failed copy is only logged, so the
     * run does not fail. An existing copy is overwritten.
     */
    private void copyBinaryFile() {
        final File fileList = new File(discoverDir, "BinaryLibraries.csv");
        if(fileList.exists()) {
            try {
                logger.info("Copy " + fileList.getAbsolutePath() + " to " + analysisDir.getAbsolutePath() + fileList.getName());
                Files.copy(fileList.toPath(),
                        new File(analysisDir.getAbsolutePath() + File.separatorChar + fileList.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (final IOException e) {
                logger.info("BinaryLibraries file not correctly transfered");
            }
        }
    }

    String[] makeCmd(final String techno, final File fileList ) {
        String perlScript = (new File(perlAnalyzerDir, "Analyse.pl")).getPath();
        return makeAnalyseCmd(techno, fileList, perlScript);
    }

    private String[] makeAnalyseCmd(final String techno, final File fileList, final String perlScript) {
        final String analysisDirAbs = this.analysisDir.getAbsolutePath();
        final ArrayList<String> cmd = new ArrayList<String>() {{
            String ignore = "";
            // With both ignore options null, ignore stays empty. With one set, that one is used.
            // With both set, they are joined with directories first, for example "a,b" and "c"
            // give "a,b,c".
            if(null == Analyze.this.ignoreDirectories && null != Analyze.this.ignoreFiles) {
                ignore = Analyze.this.ignoreFiles;
            }
            else if(null != Analyze.this.ignoreDirectories && null == Analyze.this.ignoreFiles) {
                ignore = Analyze.this.ignoreDirectories;
            }
            else if(null != Analyze.this.ignoreDirectories) {
                ignore = Analyze.this.ignoreDirectories + "," + Analyze.this.ignoreFiles;
            }

            add(perlScript);
            add("--dir-source=" + sourceDirectory.getAbsolutePath());
            add("--nocrashprevent");
            add("--app_type=exhaustive");
            add("--dir-debug=" + analysisDirAbs + File.separatorChar + "debug");
            add("--dir-output=" + analysisDirAbs);
            // The option is always passed, even when its value is empty.
            add("--ignore=" + ignore);
            if(Analyze.this.dbgMatchPatternDetail) {
                add("--dir=" + analysisDirAbs);
                add("--dbgMatchPatternDetail");
            }
            if(Analyze.this.allowGeneratedCode) {
                add("--allowGeneratedCode");
            }
            if(Analyze.this.includeAllDependencies) {
                add("--includeAllDependencies");
            }
            add("--dir-dialog=" + analysisDirAbs + File.separatorChar + techno + "-progession");
            add("--language=" + techno);
            add("--file-list=" + fileList.getAbsolutePath());
            add("--CloudReady");
            add("--frameworks");
            // The "<techno>.csv" name is what cleanScanCSV and frameworkCSVValidate later select,
            // and the companion file names are derived from it.
            add("--o=" + techno + ".csv");
        }};
        if(null != keywordsFiles) {
            cmd.add("--KeywordScan=" + String.join(",", keywordsFiles));
        }
        if(true == analyzeBigFiles) {
            cmd.add("--analyse-big-files");
        }
        return cmd.toArray(new String[cmd.size()]);
    }
}
