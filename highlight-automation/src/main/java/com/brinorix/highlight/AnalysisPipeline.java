/*
 * Runs one command-line analysis from start to finish. A request to list technologies, or to
 * upload an existing zip, is handled alone and ends the run. Otherwise the output folder is
 * cleaned, the sources are prepared (from a Docker image or by unpacking archives), each source
 * root is discovered and then analysed, temporary folders are removed, and the result is uploaded,
 * zipped, or both. Each step passes its failure to an RTExceptionWithStatus helper, which throws
 * an exception tagged with that stage's status, so the first failing step ends process(). Steps
 * share state through the Analysis instance, whose current source, discover and analysis folders
 * are set before each analysis.
 */
package com.brinorix.highlight;

import static com.brinorix.highlight.RTExceptionWithStatus.err;
import static com.brinorix.highlight.RTExceptionWithStatus.errAnalysis;
import static com.brinorix.highlight.RTExceptionWithStatus.errDiscovery;
import static com.brinorix.highlight.RTExceptionWithStatus.errUnzipJars;
import static com.brinorix.highlight.RTExceptionWithStatus.errUpload;
import static com.brinorix.highlight.RTExceptionWithStatus.errZipResult;

import com.brinorix.highlight.analyze.Analyze;
import com.brinorix.highlight.discover.Discover;
import com.brinorix.highlight.upload.Upload;
import com.brinorix.highlight.util.ProcessCaller;
import com.brinorix.highlight.zipresult.ZipResult;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class AnalysisPipeline.
 */
public class AnalysisPipeline {
    /** The process caller. */
    private final ProcessCaller processCaller;
    /** The Analysis instance. */
    private final Analysis analysis;

    /**
     * When true, process() uploads after the analysis and then zips only if a zip path is set;
     * when false, it zips if a path is set and otherwise just reports the skipped upload.
     */
    private final boolean doUpload;

    /** The logger used to write in log file. */
    private final Logger logger = LoggerFactory.getLogger(AnalysisPipeline.class);
    /**
     * Progress messages go to the logger named "console", while failures with stack traces go to
     * the class logger.
     */
    private final Logger consoleLogger = LoggerFactory.getLogger("console");

    /**
     * Instantiates the pipeline.
     *
     * @param analysis The analysis instance
     * @param doUpload whether the result is uploaded
     * @param processCaller the process caller
     */
    @SuppressWarnings("WeakerAccess")
    AnalysisPipeline(final Analysis analysis, final boolean doUpload, final ProcessCaller processCaller) {
        this.analysis = analysis;
        this.doUpload = doUpload;
        this.processCaller = processCaller;
    }


    /**
     * Process Main step of execution.
     */
    void process() {
        // Because && short-circuits, uploadZip() runs only when no technology listing was
        // requested, and the full pipeline runs only when neither of the two ran.
        if(!printTechno() && !uploadZip()) {
            consoleLogger.info("Command Line version : "
                    + Package.getPackage("com.brinorix.highlight").getImplementationVersion());
            consoleLogger.info("Preparing analysis...");
            prepare();
            final boolean unzip = analysis.getArchivedFileScanDepth() > 0 || analysis.getArchivedFileScanDepth() == -1;
            // A Docker image is saved and unpacked into a temporary folder, which becomes the
            // source directory; the image's own archives are unpacked there with it.
            // Otherwise a positive depth or -1 enables archive extraction, while 0 and other
            // negative values skip it. The same test guards the cleanup below, so the temporary
            // folder is deleted only when it was filled. Several roots are unpacked one by one.
            if (analysis.checkDockerImageNameTagExist()) {
                consoleLogger.info("Retrieving Docker image...");
                processDockerImage();
            } else if (unzip && !analysis.isMultiSourceDirectory()) {
                unzipJarsAndZips();
            }
            consoleLogger.info("Preparation stage completed.");
            consoleLogger.info("Analysing...");
            if (analysis.isMultiSourceDirectory()) {
                // Each root is discovered and analysed into its own HLTemporary/<i> folders, with
                // its archives unpacked into its own archivedContent and removed afterwards.
                for (int i = 0; i < analysis.getSourceDirectories().size(); i++) {
                    // Discover and Analyze read the current folders from analysis, so these
                    // setters must run before executeAnalysis. The three lists are read at the
                    // same index, so the discover and analysis lists need at least as many entries
                    // as the source list, or get(i) throws IndexOutOfBoundsException.
                    analysis.setSourceDirectory(analysis.getSourceDirectories().get(i));
                    analysis.setDiscoverDir(analysis.getDiscoverDirs().get(i));
                    analysis.setAnalysisDir(analysis.getAnalysisDirs().get(i));
                    // A false return from mkdirs, such as for a folder that already exists, is
                    // ignored.
                    analysis.getDiscoverDir().mkdirs();
                    analysis.getAnalysisDir().mkdirs();
                    if (unzip) {
                        unzipJarsAndZips();
                    }
                    // A failure here throws out of the loop, so this root's unpacked archive
                    // folder is not deleted and later roots are not analysed.
                    executeAnalysis();
                    if (unzip) {
                        deleteJarsContentDirectory();
                    }
                }
            } else {
                executeAnalysis();
            }
            consoleLogger.info("Analysis stage completed.");
            if (unzip && !analysis.isMultiSourceDirectory()) {
                deleteJarsContentDirectory();
            }
            // The Docker test is evaluated again here, so the temporary image folder is removed
            // only after every analysis has finished.
            if (analysis.checkDockerImageNameTagExist()) {
                deleteDockerAnalysisTempDir();
            }
            // A zip file is produced whenever a zip path is set, after the upload when there is
            // one.
            if (doUpload) {
                consoleLogger.info("Uploading...");
                upload();
                consoleLogger.info("Upload stage completed.");
                // The zip is built only after a successful upload, because an upload failure
                // throws first.
                if (analysis.getZipFilePath() != null) {
                    executeZipResult();
                }
                consoleLogger.info("Highlight automation completed successfully!");
            } else {
                if(analysis.getZipFilePath() != null){
                    consoleLogger.info("Package zip result ...");
                    executeZipResult();
                    consoleLogger.info("Package zip result completed.");
                }
                else {
                    consoleLogger.info("Upload stage skipped.");
                    consoleLogger.info("Highlight automation completed successfully!");
                }
            }
        }
    }

    /**
     * Any exception from unpacking is logged and rethrown with the UNZIP_JARS status, code 9.
     */
    private void unzipJarsAndZips() {
        try {
            consoleLogger.info("Unzipping Jars and zip...");
            analysis.unzipArchive();
            consoleLogger.info("Unzipping complete");
        } catch (final Exception e) {
            logger.error("Unzip jars and zip failed", e);
            errUnzipJars(e);
        }
    }

    /**
     * A false return is turned into an IllegalStateException and reported with the DISCOVERY
     * status, code 3. An RTExceptionWithStatus that is already thrown passes through unchanged, so
     * its own status is kept instead of being replaced by DISCOVERY.
     */
    private void processDockerImage() {
        try {
            if (!analysis.processDockerImage()) {
                throw new IllegalStateException("Docker image " + analysis.getDockerImageNameTag() + " could not be retrieved");
            }
        } catch (final RTExceptionWithStatus e) {
            throw e;
        } catch (final Exception e) {
            logger.error("Docker image retrieval failed", e);
            errDiscovery(e);
        }
    }

    /**
     * A failed deletion of the Docker folder is reported with the UNZIP_JARS status, code 9, the
     * same status used by the archive steps.
     */
    private void deleteDockerAnalysisTempDir() {
        try {
            analysis.deleteDockerAnalysisTempDir();
        } catch (final Exception e) {
            logger.error("Delete Docker image folder failed", e);
            errUnzipJars(e);
        }
    }

    private void deleteJarsContentDirectory() {
        try {
            consoleLogger.info("Deleting temporary archive folder content");
            analysis.deleteArchivedTempoDirectory();
            consoleLogger.info("Delete complete");
        } catch (final Exception e) {
            logger.error("Delete jars and zip content folder failed", e);
            errUnzipJars(e);
        }
    }

    /**
     * When an upload zip file is set, the output folder is cleaned and that file is uploaded
     * without any discovery or analysis. A failure uses the UPLOAD status, code 5. The return
     * value tells process() whether this path was taken.
     */
    private boolean uploadZip() {
        boolean isUploadZipFile = analysis.getUploadZipFile() != null;
        if(isUploadZipFile) {
            consoleLogger.info("Start upload zip result");
            consoleLogger.info("Preparing upload Zip...");
            prepare();
            consoleLogger.info("Preparation stage completed.");

            try {
                Upload.getUpload(analysis).process();
                consoleLogger.info("Upload zip result complete.");
            } catch (final Exception e) {
                logger.error("Upload failed", e);
                errUpload(e);
            }
        }
        return isUploadZipFile;
    }

    /**
     * Lists the available technologies when asked and returns whether it did, so process() can
     * stop there. A failure is reported with the DISCOVERY status, code 3.
     */
    private boolean printTechno() {
        final boolean printAvailableTechnos = analysis.isPrintAvailableTechnos();
        if (printAvailableTechnos) {
            try {
                new PrintTechnos(analysis).process(processCaller);
            } catch (final Exception e) {
                logger.error("Failed to print techno list", e);
                errDiscovery(e);
            }
        }
        return printAvailableTechnos;
    }

    /**
     * Prepare the tool for processing.
     */
    private void prepare() {
        // The output folder is cleaned before any other work. A failure is reported with the
        // GENERAL status, code 1.
        try {
            analysis.cleanOutputDirectory();
        } catch (final Exception e) {
            logger.error("Failed to prepare analysis", e);
            err(e);
        }
    }

    /**
     * Process the analysis by :
     * <ul>
     *     <li>Running discovery stage</li>
     *     <li>Running analysis stage</li>
     * </ul>
     */
    private void executeAnalysis() {
        // The map stays null only if Discover returns null, because a failed discovery throws
        // through errDiscovery before the second block is reached.
        Map<String, List<String>> discover = null;

        try {
            consoleLogger.info("Start discovering");
            discover = new Discover(analysis).process(processCaller);
        } catch (final Exception e) {
            logger.error("Discover failed", e);
            errDiscovery(e);
        }

        try {
            // An empty or null discovery result is only logged as a warning, not treated as an
            // error, so the run goes on to cleanup, upload and zip with no analysis output for
            // this root.
            if(null != discover && !discover.isEmpty()) {
                consoleLogger.info("Start analyzing");
                final Analyze analyze = new Analyze(analysis, discover);
                analyze.process(processCaller);
            } else {
                logger.warn("Discovery result is empty. May be the --ignoreDirectories or " +
                            "--ignoreFiles switches are too strict ?");
            }
        } catch (final Exception e) {
            logger.error("Analysis failed", e);
            errAnalysis(e);
        }
    }

    /**
     * Upload discovery and analysis result.
     */
    private void upload() {
        // Upload failures are logged and rethrown with the UPLOAD status, code 5.
        try {
            Upload.getUpload(analysis).process();
        } catch (final Exception e) {
            logger.error("Upload failed", e);
            errUpload(e);
        }
    }

    /**
     * Zip packaging failures are logged and rethrown with the ZIPRESULT status, code 7.
     */
    private void executeZipResult() {
        try {
            ZipResult.getPackageZip(analysis).process();
        } catch(final Exception e) {
            logger.error("Zip result failed", e);
            errZipResult(e);
        }
    }

}
