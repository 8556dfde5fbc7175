/*
 * Runs the external Perl analyzer once per technology found by discovery, then tidies its CSV
 * output. process writes each technology's file list into discoverDir, starts Analyse.pl through
 * the ProcessCaller with options built by makeAnalyseCmd, and stops at the first non-zero exit
 * status. Once every run succeeds, cleanScanCSV removes empty results with their companion files,
 * frameworkCSVValidate merges the per-technology framework CSVs into one file, and copyBinaryFile
 * brings the binary library list into analysisDir. The settings copied from Analysis in the
 * constructor are final and shared by all these steps.
 */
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
import java.io.UncheckedIOException;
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

public class Analyze {

    private static final String LINE_BREAK = System.getProperty("line.separator");

    /**
     * Name prefixes of detail files, compared against the lower-cased file name so they match in
     * any case; such files are not main scan results.
     */
    private static final String CLOUD_DETAIL_FILE_PATTERN = "clouddetail_";
    private static final String GREEN_DETAIL_FILE_PATTERN = "greendetail_";

    private final Logger logger = LoggerFactory.getLogger("highlight");
    private final Logger consoleLogger = LoggerFactory.getLogger("console");

    private final File analysisDir;
    private final File discoverDir;
    private final File sourceDirectory;
    private final File perlAnalyzerDir;
    private final String[] keywordsFiles;
    private final boolean analyzeBigFiles;

    private final boolean dbgMatchPatternDetail;
    private final boolean allowGeneratedCode;
    private final boolean includeAllDependencies;
    private final String ignoreFiles;
	private final String ignorePaths;
    private final String ignoreDirectories;

    /**
     * Technology name mapped to the source paths found for it; its keys decide which analyzer runs
     * happen.
     */
    private final Map<String, List<String>> discoverResult;

    /**
     * The four directories are mandatory and a null one throws IllegalArgumentException, while
     * keywordsFiles and the ignore strings may be null and are handled when the command is built.
     */
    public Analyze(Analysis analysis, Map<String, List<String>> discoverResult) {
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
		this.ignorePaths = analysis.getIgnorePaths();
        this.ignoreDirectories = analysis.getIgnoreDirectories();
    }

    /**
     * Picks the main scan CSVs, for example Java.csv out of Java.csv, Java.framework.csv and
     * Java.CloudReady.csv, and uses them only as the source of the meta header; when none is left
     * nothing is written and only an error is logged.
     */
    protected void frameworkCSVValidate() {
        File[] csv = analysisDir
                .listFiles((File d, String name) -> {
                    if (new File(d, name).isDirectory()) {
                        return false;
                    }
                    if (!name.endsWith(".csv")) {
                        return false;
                    }
                    // exclude other synthesis results not concerned by the framework file
                    if (name.endsWith(".framework.csv")) {
                        return false;
                    }
                    if (name.endsWith(".CloudReady.csv")) {
                        return false;
                    }
                    if (name.endsWith(".GreenIT.csv")) {
                        return false;
                    }
                    if (name.endsWith(".ThirdParties.csv")) {
                        return false;
                    }
                    if (name.toLowerCase().startsWith(CLOUD_DETAIL_FILE_PATTERN)) {
                        return false;
                    }
                    if (name.toLowerCase().startsWith(GREEN_DETAIL_FILE_PATTERN)) {
                        return false;
                    }
                    return true;
                });

        // check if there is anything to process
        if (null != csv && csv.length > 0) {
            // The merged file name ends in .validated.csv, not .framework.csv, so the listing
            // below does not pick up the file that was just created.
            try (FileOutputStream frameworkFileStream = new FileOutputStream(new File(analysisDir, "framework.validated.csv"))) {
                // write meta-data related to version to a new framework file
                writeMetaHeader(csv, frameworkFileStream);

                File[] frameworks = analysisDir.listFiles((File d, String name) -> {
                    if (new File(d, name).isDirectory()) {
                        return false;
                    }
                    return name.endsWith(".framework.csv");
                });

                String header = writeCsvHeader(frameworks, frameworkFileStream);

                mergeTechnoFramework(frameworks, frameworkFileStream, header);
            } catch (IOException e) {
                logger.error("Failed to validate Framework CSV", e);
                RTExceptionWithStatus.errAnalysis(e);
            }
        } else {
            logger.error("No header can be extracted to patch framework files");
        }
    }

    private void writeMetaHeader(File[] csv, FileOutputStream frameworkFileStream) throws IOException {
        File sourceForHeader = csv[0];
        // extract meta-data
        List<String> headers;
        try (Stream<String> lines = Files.lines(Paths.get(sourceForHeader.getAbsolutePath()))) {
            // Sorting puts the start_date line before the version_highlight line because s sorts
            // before v, which is why index 0 is read as the start date and index 1 as the version;
            // the first CSV must hold both lines, since fewer than two matches make headers.get(1)
            // throw IndexOutOfBoundsException.
            headers = lines.filter(s -> s.startsWith("# version_highlight;") || s.startsWith("# start_date;")).sorted().collect(Collectors.toList());
        }
        // and write them to a new file
        StringHelper.StringWriter metaHeader = new StringHelper.StringWriter();
        metaHeader.append("#Framework").append(LINE_BREAK);
        metaHeader.append("# uuid;").append(String.valueOf(UUID.randomUUID())).append(LINE_BREAK);
        // The value is the text between the first and second semicolon, so a line #
        // version_highlight;X gives X.
        metaHeader.append("# version_highlight;").append(headers.get(1).split(";")[1]).append(LINE_BREAK);
        metaHeader.append("# start_date;").append(headers.get(0).split(";")[1]).append(LINE_BREAK);
        frameworkFileStream.write(metaHeader.toString().getBytes("UTF-8"));
    }

    /**
     * Takes the column header from the first framework file as its first line not starting with #,
     * writes it once and returns it so the merge can drop repeated copies; the array must hold at
     * least one file.
     */
    private String writeCsvHeader(File[] frameworks, FileOutputStream frameworkFileStream) throws IOException {
        String header;
        try (BufferedReader brHeader = new BufferedReader(new FileReader(frameworks[0]))) {
            header = brHeader.readLine();
            while (header.startsWith("#")) {
                header = brHeader.readLine();
            }
        } catch (IOException e) {
            logger.error("Error when retrieving header", e);
            throw e;
        }
        frameworkFileStream.write(header.getBytes("UTF-8"));
        frameworkFileStream.write(LINE_BREAK.getBytes("UTF-8"));
        return header;
    }

    /**
     * Appends the data rows of every framework file in the order listFiles returned them, deleting
     * each source file once it has been read, so only the merged file stays.
     */
    private void mergeTechnoFramework(File[] frameworks, FileOutputStream frameworkFileStream, String header) throws IOException {
        for (File framework : frameworks) {
            try (BufferedReader brFramework = new BufferedReader(new FileReader(framework))) {
                String sCurrentLine;
                sCurrentLine = brFramework.readLine();
                // The skip loop leaves the header line in sCurrentLine and the readLine in the
                // next loop condition overwrites it, so each file's own header is dropped by
                // position; the equals test also drops any later line identical to the merged
                // header.
                while (sCurrentLine.startsWith("#")) {
                    sCurrentLine = brFramework.readLine();
                }
                while ((sCurrentLine = brFramework.readLine()) != null) {
                    if (!sCurrentLine.equals(header)) {
                        frameworkFileStream.write(sCurrentLine.getBytes("UTF-8"));
                        frameworkFileStream.write(LINE_BREAK.getBytes("UTF-8"));
                    }
                }
            } catch (IOException e) {
                logger.error("Error when merging framework file {}", framework.getName(), e);
                throw e;
            }
            framework.delete();
        }
    }

    /**
     * Removes main scan CSVs that hold no data, together with every result derived from them;
     * KeywordScan outputs are left out of the listing because they are deleted through their main
     * file.
     */
    protected void cleanScanCSV() {
        File[] csv = analysisDir
                .listFiles((File d, String name) -> {
                    if (new File(d, name).isDirectory()) {
                        return false;
                    }
                    if (!name.endsWith(".csv")) {
                        return false;
                    }
                    // exclude other synthesis results not concerned by the scanner outputs
                    if (name.endsWith(".framework.csv")) {
                        return false;
                    }
                    if (name.endsWith(".CloudReady.csv")) {
                        return false;
                    }
                    if (name.endsWith(".GreenIT.csv")) {
                        return false;
                    }
                    if (name.endsWith(".ThirdParties.csv")) {
                        return false;
                    }
                    if (name.matches("^.*\\.KeywordScan\\..*\\.csv$")) {
                        return false;
                    }
                    return true;
                });
        if (null != csv && csv.length > 0) {
            for (File scanFile : csv) {
                try (Stream<String> stream = Files.lines(scanFile.toPath())) {
                    // A file counts as empty when every line is a # comment or blank, so a file
                    // holding only meta lines is removed.
                    List<String> lines = stream.filter(l -> !l.startsWith("#") && !l.isEmpty()).collect(Collectors.toList());
                    stream.close();
                    if (lines.size() < 1) {
                        logger.info("Deleting empty scan file {}", scanFile.getName());
                        Files.deleteIfExists(Paths.get(scanFile.getPath()));
                        // Companion names come from replacing .csv, so Java.csv leads to
                        // Java.framework.csv, Java.CloudReady.csv, Java.GreenIT.csv and
                        // Java.ThirdParties.csv; deleteIfExists makes a missing companion
                        // harmless.
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".framework.csv")));
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".CloudReady.csv")));
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".GreenIT.csv")));
                        Files.deleteIfExists(Paths.get(scanFile.getPath().replace(".csv", ".ThirdParties.csv")));
                        // look for keyword files
                        StringBuilder kwPattern = new StringBuilder()
                                .append("**")
                                .append(scanFile.getName().replace(".csv", ".KeywordScan*"));
                        // For Java.csv the glob is **Java.KeywordScan*; each path handed to the
                        // callback is deleted on its own and a failure is only logged, so one
                        // undeletable file does not stop the rest.
                        FileHelper.findByGlobPattern(
                                analysisDir.getAbsolutePath(),
                                10,
                                kwPattern.toString(),
                                path -> {
                                    try {
                                        Files.deleteIfExists(path);
                                    } catch (IOException e) {
                                        logger.error("Failed to delete {}", path, e);
                                    }
                                });
                    }
                } catch (IOException e) {
                    logger.error("Error when cleaning scan file {}", scanFile.getName(), e);
                    RTExceptionWithStatus.errAnalysis(e);
                } catch (UncheckedIOException e) {
                    logger.error("Error when cleaning scan file {}", scanFile.getName(), e);
                    RTExceptionWithStatus.errAnalysis(e);
                }
            }
        }
    }

    public void process(ProcessCaller processCaller) throws Exception {
        Set<String> technosToProcess = discoverResult.keySet();
        consoleLogger.info("Processing technos: {}", StringUtils.join(technosToProcess, ","));
        for (String techno : technosToProcess) {
            // Each technology's paths go to discoverDir/list<techno>.txt, one per line, for
            // example listJava.txt for Java, and that file is passed to the analyzer with
            // --file-list.
            File fileList = new File(discoverDir, "list" + techno + ".txt");
            FileWriter fr = new FileWriter(fileList);
            int nbFile = 0;
            for (String file : discoverResult.get(techno)) {
                fr.write(file);
                fr.write(LINE_BREAK);
                nbFile++;
            }
            fr.flush();
            fr.close();

            logger.info("Processing: {} for {} files", techno, nbFile);
            consoleLogger.info("Processing: {} for {} files", techno, nbFile);
            String[] args = makeCmd(techno, fileList);
            logger.info(StringUtils.join(args, " "));
            processCaller.execEntrypoint(args);
            // Runs are sequential: the exit code is read after execEntrypoint returns, and a
            // non-zero status throws, skipping the remaining technologies and all CSV
            // post-processing.
            int exitCode = processCaller.getExitCode();
            if (exitCode != 0) {
                throw new Exception("Analysis child process failed with exit status " + exitCode);
            }
        }
        // Update and filter CSV files
        this.cleanScanCSV();
        // Validate Framework
        this.frameworkCSVValidate();

        // Copied last, so BinaryLibraries.csv is not yet in analysisDir when the two CSV listings
        // above are made.
        this.copyBinaryFile();

        logger.info("End analysis process : CSV results in " + analysisDir.getAbsolutePath());
    }

    /**
     * Copies BinaryLibraries.csv from discoverDir into analysisDir, overwriting an earlier copy;
     * an absent file is skipped, and a copy failure is only logged at info level, so the analysis
     * still succeeds.
     */
    private void copyBinaryFile() {

        File fileList = new File(discoverDir, "BinaryLibraries.csv");
        if (fileList.exists()) {

            try {
                logger.info("Copy " + fileList.getAbsolutePath() + " to " + analysisDir.getAbsolutePath() + fileList.getName());
                Files.copy(fileList.toPath(), new File(analysisDir.getAbsolutePath() + File.separatorChar + fileList.getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                logger.info("BinaryLibraries file not correctly transfered");
            }
        }

    }

    String[] makeCmd(String techno, File fileList) {
        // The Analyse.pl path under perlAnalyzerDir becomes the first element of the command.
        String perlScript = new File(perlAnalyzerDir, "Analyse.pl").getPath();
        return makeAnalyseCmd(techno, fileList, perlScript);
    }

    private String[] makeAnalyseCmd(String techno, File fileList, String perlScript) {
        String analysisDirAbs = analysisDir.getAbsolutePath();
        // The list is filled by an instance initializer of an anonymous ArrayList subclass, which
        // reads the enclosing fields and the final parameters directly.
        ArrayList<String> cmd = new ArrayList<String>() {
            {
                String ignore = "";
                // Merges the two ignore settings into one comma list: directories build and files
                // *.tmp give build,*.tmp, one alone is used as is, and with both null --ignore is
                // passed with an empty value.
                if (null == ignoreDirectories && null != ignoreFiles) {
                    ignore = ignoreFiles;
                } else if (null != ignoreDirectories && null == ignoreFiles) {
                    ignore = ignoreDirectories;
                } else if (null != ignoreDirectories) {
                    ignore = ignoreDirectories + "," + ignoreFiles;
                }
                add(perlScript);
                add("--dir-source=" + sourceDirectory.getAbsolutePath());
                add("--nocrashprevent");
                add("--app_type=exhaustive");
                add("--dir-debug=" + analysisDirAbs + File.separatorChar + "debug");
                add("--dir-output=" + analysisDirAbs);
                add("--ignore=" + ignore);
                if (ignorePaths != null) {
                	add("--ignorePaths=" + ignorePaths);
                }
                if (dbgMatchPatternDetail) {
                    add("--dir=" + analysisDirAbs);
                    add("--dbgMatchPatternDetail");
                }
                if (allowGeneratedCode) {
                    add("--allowGeneratedCode");
                }
                if (includeAllDependencies) {
                    add("--includeAllDependencies");
                }
                add("--dir-dialog=" + analysisDirAbs + File.separatorChar + techno + "-progession");
                add("--language=" + techno);
                add("--file-list=" + fileList.getAbsolutePath());
                // scan other standards
                add("--CloudReady");
                add("--GreenIT");
                add("--frameworks");
                // The output name, for example Java.csv, is the main scan CSV that cleanScanCSV
                // and frameworkCSVValidate later look for in analysisDir.
                add("--o=" + techno + ".csv");

            }
        };
        if (null != keywordsFiles) {
            // Keyword files are joined with commas, so a.txt and b.txt give
            // --KeywordScan=a.txt,b.txt; a null array adds no keyword option.
            cmd.add("--KeywordScan=" + String.join(",", keywordsFiles));
        }
        if (analyzeBigFiles) {
            cmd.add("--analyse-big-files");
        }
        return cmd.toArray(new String[cmd.size()]);
    }
}
