/*
 * Holds the settings of one analysis run (source, output and analyzer directories, credentials,
 * server URL, filters and mode flags), checks them, and prepares sources taken from archives or
 * Docker images. makeAnalysis sets the three directories and then runs the source, output and
 * analyzer checks; the output check also derives the discover and analysis directories (one pair
 * per source in multi-source mode), which cleanOutputDirectory and forEachAnalysisDir depend on.
 * For an image, processDockerImage pulls and saves it into a temporary folder under the working
 * directory, points the source directory at that folder and calls unzipArchive. unzipArchive
 * extracts the archives it finds into an archivedContent folder through untarFile and unzipFile,
 * which clean each entry name and drop entries that would land outside their target folder. The
 * working directory must be set before processDockerImage runs, and before checkOutputDirectory
 * runs when no output directory was given.
 */
package com.brinorix.highlight;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.PullImageResultCallback;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.httpclient5.ApacheDockerHttpClient;
import com.github.dockerjava.transport.DockerHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileSystemUtils;

/**
 * Instances are mutable and unsynchronized; forEachAnalysisDir rewrites analysisDir while it
 * iterates, so a step must read getAnalysisDir() during its own call rather than keep an earlier
 * value.
 */
public class Analysis {

    /**
     * Configuration problems are reported through this logger, while Docker and archive progress
     * is printed straight to System.out and System.err.
     */
    private final Logger consoleLogger = LoggerFactory.getLogger("console");

    private boolean includeAllDependencies;

    /**
     * Read in multi-source mode, where checkOutputDirectory and checkSourceDirectory iterate it,
     * so it must be non-null whenever multiSourceDirectory is true.
     */
    public List<File> getSourceDirectories() {
        return sourceDirectories;
    }

    public void setSourceDirectories(List<File> sourceDirectories) {
        this.sourceDirectories = sourceDirectories;
    }

    /**
     * When true, the list fields take over from the single-file ones: sourceDirectories is
     * checked, discoverDirs and analysisDirs are built per source, and cleanOutputDirectory does
     * not create discoverDir or analysisDir.
     */
    private boolean multiSourceDirectory =false;

    public void setMultiSourceDirectory(boolean multiSourceDirectory){
        this.multiSourceDirectory = multiSourceDirectory;
    }

    public boolean isMultiSourceDirectory(){
        return multiSourceDirectory;
    }

    /**
     * Stays null until checkOutputDirectory runs in multi-source mode; it is then rebuilt on every
     * call.
     */
    public List<File> getAnalysisDirs() {
        return analysisDirs;
    }

    public void setAnalysisDirs(List<File> analysisDirs) {
        this.analysisDirs = analysisDirs;
    }

    /**
     * Runs the step on the analysis directory, or on each one in turn in multi-source mode, with
     * its index (null for a single directory).
     */
    public void forEachAnalysisDir(Consumer<Integer> step) {
        // setAnalysisDir runs before each step, so getAnalysisDir() inside the step gives the
        // folder for index i, and after the loop analysisDir keeps the last entry. Example: with
        // two sources the step first sees 0 with outputDirectory/0/analysis, then 1 with
        // outputDirectory/1/analysis. analysisDirs must already have been filled by
        // checkOutputDirectory.
        if (isMultiSourceDirectory()) {
            for (int i = 0; i < analysisDirs.size(); i++) {
                setAnalysisDir(analysisDirs.get(i));
                step.accept(i);
            }
        } else {
            // In single mode analysisDir is left as checkOutputDirectory derived it, and the step
            // gets null as its index.
            step.accept(null);
        }
    }

    private boolean dbgFramework = false;

    public void setDbgFramework(boolean dbgFramework) {
        this.dbgFramework = dbgFramework;
    }

    public boolean isDbgFramework() {
        return dbgFramework;
    }

    private boolean fingerprint;

    public void setFingerprint(boolean fingerprint) {
        this.fingerprint = fingerprint;
    }

    public boolean isFingerprint() {
        return fingerprint;
    }

    private boolean excludeInferredCVE;

    public boolean isExcludeInferredCVE(){
        return this.excludeInferredCVE;
    }

    public void setExcludeInferredCVE(boolean excludeInferredCVE){
        this.excludeInferredCVE = excludeInferredCVE;
    }

    /**
     * Inside this class only UploadAnalysisZip changes behaviour: it lets the source, analyzer and
     * perl checks pass without looking at any directory. The default is AnalysisAndUpload.
     */
    public enum ProcessType {Analysis, AnalysisAndUpload, AnalysisAndZip, UploadAnalysisZip, AnalysisUploadAndZip }
    private ProcessType processType = ProcessType.AnalysisAndUpload;

    /**
     * Replaced by the temporary image folder in processDockerImage; unzipArchive creates
     * archivedContent directly inside it.
     */
    private File sourceDirectory;
    private List<File> sourceDirectories;


    /**
     * When still null at check time it becomes workingDirectory/HLTemporary; processDockerImage
     * sets it to workingDirectory/DockerScanResults before anything else happens.
     */
    private File outputDirectory;
    /**
     * Derived by checkOutputDirectory as outputDirectory/discover in single mode; the list below
     * holds outputDirectory/<index>/discover per source in multi-source mode.
     */
    private File discoverDir;

    private List<File> discoverDirs;
    /**
     * Derived by checkOutputDirectory as outputDirectory/analysis, then reassigned by
     * forEachAnalysisDir in multi-source mode.
     */
    private File analysisDir;

    private List<File> analysisDirs;

    /**
     * Must be non-null outside UploadAnalysisZip mode, because checkAnalyzersDirectory calls
     * isDirectory on it directly.
     */
    private File perlAnalyzerDir;

    private String login;
    private String password;
    private String basicAuth;
    private String tokenAuth;
    /**
     * Stored as long, but both ids are filled through Integer.parseInt in their setters.
     */
    private long companyId;
    private long applicationId;

    public List<File> getDiscoverDirs(){ return discoverDirs; }

    public void setDiscoverDirs(List<File> discoverDirs){
        this.discoverDirs = discoverDirs;
    }

    /**
     * Replaced by setServerUrl only when the new value parses as a URI that has both a scheme and
     * a host.
     */
    private String serverUrl = "https://rpa.highlight.example";
    /**
     * Null means no timeout was configured in this object; both values are only stored and
     * returned here.
     */
    private Integer connectTimeout = null;
    private Integer readTimeout = null;
    private String technos;
    /**
     * Has no setter; callers fill it through the getter, which returns this same list.
     */
    private List<String> defaultTechnosPreferences = new ArrayList<>();
    private String ignoreDirectories;
    private String mavenRepository;
    private String nugetRepository;
    private String packageManager;

    private String ignoreFiles;
    private String ignorePaths;
    private boolean analyzeBigFiles;
    private String[] keywordsFiles;
    /**
     * Needed only on Windows and outside UploadAnalysisZip mode, where checkPerlProgram fails if
     * it is null.
     */
    private String perlCmd;
    /**
     * Base folder for HLTemporary, DockerScanResults and tempDockerImgAnalyse;
     * getWorkingDirectoryPath dereferences it without a null check.
     */
    private File workingDirectory;
    private boolean dbgMatchPatternDetail = false;
    private boolean allowGeneratedCode = false;

    private boolean printAvailableTechnos;

    private String snapshotLabel;
    /**
     * Null when no snapshot time was given.
     */
    private Long snapshotTime;

    private String dbgSourceList = null;
    private String zipFilePath = null;
    private String uploadZipFile = null;

    private boolean skipSubmit = false;
    private boolean appendResult = false;

    /**
     * Nesting limit handed to searchAndUnzipFile. Archives found by the first scan are extracted
     * at any value. With 2 the archives inside them are extracted too, and with -1 extraction
     * continues at every level. With 0, 1 or any other negative number only the first level is
     * extracted.
     */
    private int archivedFileScanDepth = 0;

    /**
     * Set by unzipArchive to sourceDirectory/archivedContent; every extraction writes beneath it,
     * so deleteArchivedTempoDirectory can only run after unzipArchive.
     */
    private File archivedFileContentDirectory = null;

    /**
     * Expected as name#tag; '#' becomes ':' for Docker commands, and '/' becomes '_' in the saved
     * tar file name.
     */
    private String dockerImageNameTag = null;

    /**
     * Assigned only once processDockerImage has saved an image, and read by
     * deleteDockerAnalysisTempDir.
     */
    private File dockerAnalysisTempDirectory =null;

    private String sslBypassServerName = null;

    /**
     * Creates an instance with the default process type and no other settings, then checks it.
     * Each check that fails throws IllegalArgumentException with a message naming the directory at
     * fault.
     */
    public static Analysis makeAnalysis(File outputDir, File sourceDirectory, File perlAnalyzerDir){

        Analysis analysis = new Analysis();

        analysis.setSourceDirectory(sourceDirectory);
        analysis.setPerlAnalyzerDir(perlAnalyzerDir);
        analysis.setOutputDirectory(outputDir);

        // The source check runs before the output check, and the output check must run to derive
        // the discover and analysis folders that later steps use. When outputDir is null, the
        // working directory is still unset here, so the default HLTemporary folder resolves
        // against the process's current directory.
        if (!analysis.checkSourceDirectory()){
            throw new IllegalArgumentException("Source directory is not valid");
        }

        if (!analysis.checkOutputDirectory()){
            throw new IllegalArgumentException("Output directory is not valid");
        }
        //Lance l'exception que si le répertoire des analyseurs est invalide et qu'aucun zip n'est à uploader
        if (!analysis.checkAnalyzersDirectory() && analysis.getUploadZipFile()==null){
            throw new IllegalArgumentException("Perl Analyzer directory is not valid");
        }

        return analysis;
    }

    /**
     * Printing the available technos short-circuits every check, so no discover or analysis folder
     * is derived in that case. The && also stops at the first failing check; if the source check
     * fails, the output folders are never derived.
     */
    public boolean checkConfiguration(){
        return ( isPrintAvailableTechnos() ||
                (checkSourceDirectory() && checkOutputDirectory() && checkAnalyzersDirectory() )
                );
    }

    /**
     * On any system other than Windows, and in UploadAnalysisZip mode, perl is not needed and the
     * check passes. Otherwise the check passes only when a perl command has been set.
     */
    private boolean checkPerlProgram() {
        if( ! SystemUtils.IS_OS_WINDOWS ){
            return true ;
        }
        if (this.getProcessType()== ProcessType.UploadAnalysisZip){
            return true ;
        }
        else {
            if (perlCmd == null || perlCmd.isEmpty()) {
                consoleLogger.info("Perl command should be found or set in properties file");
            }

            //perlCmd = perl program has been found
            return perlCmd != null;
        }
    }

    /**
     * Returns true without reading perlAnalyzerDir in UploadAnalysisZip mode; in every other mode
     * the folder has to exist as a directory.
     */
    private boolean checkAnalyzersDirectory() {
        boolean checked = false;
        //Scénario v2 : processType == UploadAnalysisZip
        //(on prend l'analyseur et on upload)
        //Pas besoin d'analyzers dir dans ce cas
        if (this.getProcessType()== ProcessType.UploadAnalysisZip){
            checked = true;
        }

        //Scénario v1 : processType != UploadAnalysisZip
        //(on est dans le cadre d'une analyse complete ou on est dans UploadAnalysisAndZip et on a besoin des analyzers)
        else if (!(perlAnalyzerDir.isDirectory())) {
            consoleLogger.info("Directory containing perl script for analyzer should exist");
        }
        else {
            checked = true;
        }
        return checked;
    }

    /**
     * Also derives the working subfolders and does so whatever the check returns; none of them is
     * created here. Example: output /tmp/out with two sources gives /tmp/out/0/discover,
     * /tmp/out/0/analysis, /tmp/out/1/discover and /tmp/out/1/analysis. In single mode it gives
     * /tmp/out/discover and /tmp/out/analysis, which cleanOutputDirectory later creates.
     */
    private boolean checkOutputDirectory(){
        boolean checked = false;

        if( outputDirectory == null){
            outputDirectory = new File(workingDirectory, "HLTemporary");
            outputDirectory.mkdir();
            checked = true;
        }
        else if (outputDirectory.isDirectory()){
            checked = true;
        }
        else {
            consoleLogger.info("Highlight temporary should exists if defined in command line");
        }

        if( isMultiSourceDirectory()){
            // A lambda cannot change a local int, so the counter is an AtomicInteger; indexes
            // follow the order of sourceDirectories starting at 0.
            AtomicInteger dirIndex= new AtomicInteger(0);
            discoverDirs = new ArrayList<>();
            analysisDirs = new ArrayList<>();
            getSourceDirectories().stream().forEach(directory -> {
                int i= dirIndex.getAndIncrement();
                discoverDirs.add(new File(outputDirectory,i+"/discover"));
                analysisDirs.add(new File(outputDirectory,i+"/analysis"));
            });


        }
        else{
            discoverDir = new File(outputDirectory, "discover");
            analysisDir = new File(outputDirectory, "analysis");
        }
        return checked;
    }

    /**
     * The cases are tested in order. With a Docker tag the result depends only on the tag's format
     * and sourceDirectory is ignored. In multi-source mode the list is checked. In
     * UploadAnalysisZip mode with a single source the check passes without looking at any folder.
     * Otherwise sourceDirectory must be an existing directory.
     */
    private boolean checkSourceDirectory(){

        boolean checked = false;

        if ( this.getProcessType()!= ProcessType.UploadAnalysisZip && !checkDockerImageNameTagExist() && !multiSourceDirectory && (sourceDirectory == null || ! sourceDirectory.isDirectory() ) ){
            consoleLogger.info("Source directory does not exists");
        }
        else if (checkDockerImageNameTagExist() ){
            if (checkDockerImageNameTagValidity()){
                return true;
            }
            else {
                return false;
            }
        }
        else if(multiSourceDirectory){
            // Becomes true as soon as any listed entry is a directory. Example: [existing,
            // missing] gives true, an empty list gives false, and the message is logged only when
            // no entry is a directory.
            checked = sourceDirectories.stream().map(File::isDirectory).filter(test->test).findFirst().orElse(false);
            if(!checked) {
                consoleLogger.info("One of the source directories does not exists");
            }
        }
        else {
            checked = true;
        }

        return checked;
    }

    /**
     * Deletes every child of outputDirectory, files and folders alike, then recreates the two
     * single-mode working folders. mkdir creates only the last level, so outputDirectory must
     * exist at that point. In multi-source mode the per-index folders are not created here.
     */
    public void cleanOutputDirectory(){

        if (outputDirectory != null && outputDirectory.listFiles()!= null ) {
            if (outputDirectory.listFiles().length > 0)
                for (File f : outputDirectory.listFiles()) {
                    if (f.isDirectory())
                        FileSystemUtils.deleteRecursively(f);
                    else
                        f.delete();
                }
        }

        // discoverDir and analysisDir must already have been set by checkOutputDirectory, or these
        // calls dereference null.
        if (! isMultiSourceDirectory()) {
            discoverDir.mkdir();
            analysisDir.mkdir();
        }
    }

    /**
     * Docker Analysis
     * recursive docker image unpacking methods
     * */

    public void deleteArchivedTempoDirectory() throws IOException {
        // Reads the folder set by unzipArchive, so it cannot be called before unzipArchive.
        if(archivedFileContentDirectory.exists()) {
            FileUtils.deleteDirectory(archivedFileContentDirectory);
        }
    }

    /**
     * archivedContent is placed inside the source folder, and searchAndUnzipFile skips folders
     * with that name, so extracted output is not scanned again as part of the source walk.
     */
    public void unzipArchive() throws IOException {

        archivedFileContentDirectory = new File(sourceDirectory, "archivedContent");
        archivedFileContentDirectory.mkdir();

        // If any root-level .tar holds entries under blobs/sha256, the image layers are unpacked
        // first and only sha256Final is scanned. Otherwise the source folder itself is scanned for
        // archives.
        if (this.isNewDockerImageFormatInTar(sourceDirectory)) {
            System.out.println("New Docker image architecture detected in tar");

            extractNewDockerImageFormat(sourceDirectory.getPath());

            File sha256DirFinal = new File(archivedFileContentDirectory, "sha256Final");
            System.out.println("Search and unarchive content");

            // If extractNewDockerImageFormat returned early, sha256Final may not exist; listFiles
            // then returns null and the scan finds nothing.
            searchAndUnzipFile(sha256DirFinal.getPath(), archivedFileScanDepth);

        } else {
            searchAndUnzipFile(sourceDirectory.getPath(), archivedFileScanDepth);
        }

    }

    /**
     * Reads the headers of each root-level .tar file until an entry name contains blobs/sha256, so
     * a matching tar is recognized without extracting it. A tar that cannot be read is reported
     * and the next one is tried. The suffix test here is case-sensitive.
     */
    private boolean isNewDockerImageFormatInTar(File sourceDirectory) {
        File[] files = sourceDirectory.listFiles((dir, name) -> name.endsWith(".tar"));
        // Check if the directory has no tar file at the root
        if (files == null || files.length == 0) {
            return false;
        }

        // Iterate over each tar file found in the directory
        for (File tarFile : files) {
            try (TarArchiveInputStream tarInput = new TarArchiveInputStream(
                    new BufferedInputStream(new FileInputStream(tarFile)))) {
                TarArchiveEntry currentEntry;

                // Iterate over tar entries inside the current tar file
                while ((currentEntry = tarInput.getNextTarEntry()) != null) {
                    // Check if any entry contains the pattern 'blobs/sha256'
                    if (currentEntry.getName().contains("blobs/sha256")) {
                        return true; // Pattern found, return true
                    }
                }
            } catch (IOException e) {
                System.err.println("Error reading tar file: " + tarFile.getName());
            }
        }
        // Pattern not found in any tar file, return false
        return false;
    }

    /**
     * Picks the image tar, unpacks it, then unpacks its layers in two passes: the whole tar goes
     * to extractedImage, each blob in blobs/sha256 is decompressed or copied into sha256Exctract,
     * and each of those is untarred into its own folder under sha256Final. Every early return
     * prints a reason and leaves the folders created so far in place.
     */
    public void extractNewDockerImageFormat(String path) throws IOException {

        String imageRawName = dockerImageNameTag;
        File tarFile;

        if (imageRawName != null && !imageRawName.isEmpty()) {
            // Image name provided
            imageRawName = imageRawName.replace("/", "_") + ".tar";
            tarFile = new File(path, imageRawName);
        } else {
            // No image name provided: look for a tar file in the directory
            File dir = new File(path);
            if (!dir.exists() || !dir.isDirectory()) {
                System.out.println("Invalid directory path: " + path);
                return;
            }

            // Here the suffix test ignores case, and when several tars are present the first in
            // listFiles order is used, which the JDK does not guarantee to be sorted.
            File[] tarFiles = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".tar"));
            if (tarFiles == null || tarFiles.length == 0) {
                System.out.println("No Docker image tar file found in: " + path);
                return;
            }

            // Take the first tar file
            tarFile = tarFiles[0];
            imageRawName = tarFile.getName();

            System.out.println("Detected Docker image tar: " + imageRawName);
        }

        if (!tarFile.exists()) {
            System.out.println("No Docker image tar file found: " + tarFile.getPath());
            return;
        }

        // 1- Extract the whole tar file to a temporary folder
        File extractionDir = new File(archivedFileContentDirectory, "extractedImage");
        extractionDir.mkdir();
        untarFile(tarFile.getPath(), extractionDir.getPath());

        // 2- Check if extracted folder contains blobs/sha256
        File blobsDir = new File(extractionDir, "blobs/sha256");
        if (!blobsDir.exists() || !blobsDir.isDirectory()) {
            System.out.println("No valid blobs directory found inside extracted image: " + blobsDir.getPath());
            return;
        }

        // 3- Decompress all files inside blobs/sha256
        File[] blobFiles = blobsDir.listFiles();
        if (blobFiles == null) return;

        File sha256DirExtract = new File(archivedFileContentDirectory, "sha256Exctract");
        sha256DirExtract.mkdir();

        // 4- Decompress blobs files to a temp directory, need to handle netsted archive (compressed too)
        System.out.println("First Layer decompression starting");

        // A blob that fails is reported and skipped, so one unreadable layer does not stop the
        // other layers.
        for (File blob : blobFiles) {
            String outputDir = sha256DirExtract.getPath();

            try {
                File outFile = decompressBlobIfNeeded(blob, outputDir);
                System.out.println("Extracted: " + outFile.getName());
            } catch (IOException e) {
                System.err.println("Error processing blob " + blob.getName() + ": " + e.getMessage());
            }
        }

        // 5- Decompress all the tar files from the temp dir to a empty dir
        System.out.println("First Layer decompression finished");
        System.out.println("Second Layer decompression starting");

        File[] firstLayerFiles = sha256DirExtract.listFiles();
        if (firstLayerFiles == null) return;

        File sha256DirFinal = new File(archivedFileContentDirectory, "sha256Final");
        sha256DirFinal.mkdir();

        for (File compressedFile : firstLayerFiles) {
            // Each output folder is named after the file with its last extension removed. Example:
            // "abc.tar" is extracted into sha256Final/abc, and a blob copied raw as "abc" also
            // goes into sha256Final/abc.
            String outputDir = new File(sha256DirFinal, getFileNameWithoutExtension(compressedFile.getName())).getPath();
            System.out.println("Extracting: " + compressedFile.getName());
            // untarFile reports IOExceptions itself and returns, so a file that is not a readable
            // tar does not stop the loop.
            untarFile(compressedFile.getPath(), outputDir);
        }

        System.out.println("Second Layer decompression finished");
    }

    /**
     * Detects the compression format from the blob's leading bytes, writes the decompressed data
     * under a derived name, or copies the blob unchanged when no format is recognized. Returns the
     * file it wrote so the caller can report it.
     */
    private static File decompressBlobIfNeeded(File blobFile, String outputDir) throws IOException {

        if (!blobFile.exists()) throw new FileNotFoundException("Blob not found: " + blobFile);
        File outDir = new File(outputDir);
        if (!outDir.isDirectory() && !outDir.mkdirs()) throw new IOException("Failed to create output dir: " + outDir);

        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(blobFile))) {
            // Marks the start so that reset can rewind after the factory has peeked at the
            // signature; 8 KiB is the limit for how far the stream can read before reset stops
            // working.
            bis.mark(8 * 1024);

            CompressorInputStream cis;
            try {
                // The true flag makes decompression continue across concatenated streams until the
                // end of the input. If no format is recognized, a CompressorException sends
                // control to the raw-copy path.
                cis = new CompressorStreamFactory(true).createCompressorInputStream(bis);
            } catch (CompressorException e) {
                bis.reset();
                // Not compressed: copy raw
                File outFile = new File(outDir, blobFile.getName());
                Files.copy(bis, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return outFile;
            }

            // Compressed: write decompressed content with best-effort name
            String outName = stripCompressionExtension(blobFile.getName());
            // The output is forced to end in .tar so later steps can treat it as a layer archive.
            // Example: "abc" compressed gives "abc.tar", and "layer.tar.gz" gives "layer.tar".
            if (!outName.toLowerCase().endsWith(".tar")) {
                outName = outName + ".tar";
            }
            File outFile = new File(outDir, outName);

            // Both streams close when the copy ends, including when a read or write throws.
            try (cis; OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile))) {
                byte[] buf = new byte[64 * 1024];
                int r;
                while ((r = cis.read(buf)) != -1) {
                    os.write(buf, 0, r);
                }
            }
            return outFile;
        }
    }

    /**
     * Suffixes are matched case-insensitively, and the original casing of the remaining text is
     * kept. Example: "Layer.TAR.GZ" gives "Layer.TAR". The first suffix that matches wins; none of
     * the listed suffixes ends with another, so the order does not change the result.
     */
    private static String stripCompressionExtension(String name) {
        String lower = name.toLowerCase();
        String[] exts = {".gz", ".zst", ".xz", ".bz2", ".lz4", ".lz", ".lzma"};
        for (String ext : exts) {
            if (lower.endsWith(ext)) {
                return name.substring(0, name.length() - ext.length());
            }
        }
        return name;
    }

    /**
     * Makes the entry name relative and uses forward slashes only. It does not remove ".."
     * segments, so callers still normalize the path and check that it stays inside the target
     * folder. Example: "./a\\b:c/" becomes "a/b_c". A null name becomes "", which callers skip as
     * blank.
     */
    private static String sanitizeArchiveEntryName(final String name) {
        if ( name == null) {
            return "";
        }
        String sanitized = name.replace('\\', '/');
        sanitized = sanitized.replace(':', '_');
        sanitized = sanitized.replaceAll("[\\p{Cntrl}]", "");
        while (sanitized.startsWith("/")) {
            sanitized = sanitized.substring(1);
        }
        // Leading slashes are removed before "./" prefixes, so "/./x" also ends up as "x".
        while (sanitized.startsWith("./")) {
            sanitized = sanitized.substring(2);
        }
        while (sanitized.endsWith("/")) {
            sanitized = sanitized.substring(0, sanitized.length() - 1);
        }
        return sanitized;
    }

    /**
     * Creates the folder and any missing parents, from the top down. Whenever a regular file sits
     * where a folder is needed, that file is deleted and replaced by a folder. Example: ensuring
     * a/b/c while a/b is a file deletes a/b, then creates a/b and a/b/c.
     */
    private static void ensureDirectory(final Path directory) throws IOException {
        if ( directory == null) {
            return;
        }

        if (Files.exists(directory)) {
            if (Files.isDirectory(directory)) {
                return;
            }
            Files.delete(directory);
        }

        Path parent = directory.getParent();
        if ( parent != null) {
            ensureDirectory(parent);
        }

        if (! Files.exists(directory)) {
            Files.createDirectory(directory);
        }
    }

    /**
     * Extracts every entry of the zip under outputDir and counts extracted and skipped entries.
     * Existing files are overwritten. An IOException is reported and rethrown, and the counts are
     * printed in every case through the finally block.
     */
    public static void unzipFile(String zipFilePath, String outputDir) throws IOException {
        byte[] buffer = new byte[8192];
        Path outDir = Paths.get(outputDir).toAbsolutePath().normalize();
        int extracted = 0;
        int skipped = 0;
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = sanitizeArchiveEntryName(entry.getName());
                if (name.isBlank()) {
                    skipped++;
                    zis.closeEntry();
                    continue;
                }
                Path target = outDir.resolve(name).normalize();
                // Path.startsWith compares whole name elements, so /out2 is not treated as inside
                // /out. Example: "../../x" normalizes to a path outside /out and is skipped.
                if (!target.startsWith(outDir)) {
                    skipped++;
                    zis.closeEntry();
                    continue;
                }

                // The raw name is tested because sanitizing has already removed any trailing
                // slash.
                boolean directoryEntry = entry.isDirectory() || entry.getName().endsWith("/");
                if (directoryEntry) {
                    ensureDirectory(target);
                } else {
                    Path parent = target.getParent();
                    if (parent != null) {
                        ensureDirectory(parent);
                    }
                    // A file entry whose target is already a folder, for example one created by an
                    // earlier directory entry, is skipped rather than overwritten.
                    if (Files.exists(target) && Files.isDirectory(target)) {
                        System.err.println(
                                "Skipping archive file entry because a directory already exists: " + target);
                        skipped++;
                        zis.closeEntry();
                        continue;
                    }
                    try (OutputStream os = Files.newOutputStream(target,
                            StandardOpenOption.CREATE,
                            StandardOpenOption.TRUNCATE_EXISTING,
                            StandardOpenOption.WRITE)) {
                        int len;
                        // read returns -1 when the current entry ends, so the loop stops at the
                        // entry boundary and does not read on into the next entry.
                        while ((len = zis.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                    }
                }
                extracted++;
                zis.closeEntry();
            }
        } catch ( IOException e) {
            System.err.println("Error extracting file: " + zipFilePath + " -> " + e.getMessage());
            throw e;
        } finally {
            System.out.println("unzipFile: extracted=" + extracted + " skipped=" + skipped + " to " + outDir);
        }
    }

    /**
     * Walks every subfolder of path, and moving into a subfolder does not use up maxDepth. Each
     * file whose last extension is .docker, .zip, .jar, .war, .ear or .tar (matched
     * case-sensitively) is extracted into archivedContent/<name without its last extension>, and
     * that output folder is then scanned again according to maxDepth.
     */
    public void searchAndUnzipFile(String path, int maxDepth) throws IOException {
        File directory = new File(path);
        File[] fList = directory.listFiles();

        if (fList != null) {
            for (File file : fList) {
                // Skip "archivedContent" directories
                if (file.isDirectory() && !file.getName().equals("archivedContent")) {
                    searchAndUnzipFile(file.getAbsolutePath(),maxDepth);
                } else if (file.isFile()) {
                    String ext = getFileExtension(file.getName());

                    if (ext.equals(".docker") || ext.equals(".zip") || ext.equals(".jar") || ext.equals(".war") || ext.equals(".ear") || ext.equals(".tar")) {
                        System.out.println(file.getName() + " found");
                        String archiveFilePath = file.getAbsolutePath();

                        String outPutDirectory = new File(archivedFileContentDirectory, getFileNameWithoutExtension(file.getName())).getPath();
                        try {
                            // .tar and .docker files go to untarFile, which handles its own
                            // errors; every other matched extension goes to unzipFile, whose
                            // IOExceptions reach the catch below.
                            if (!ext.equals(".tar") && !ext.equals(".docker")) {
                                unzipFile(archiveFilePath, outPutDirectory);
                            } else {
                                untarFile(archiveFilePath, outPutDirectory);
                            }

                            // Example with maxDepth 2: archives in the source are extracted and
                            // their output is scanned with 1; archives found there are extracted,
                            // and since 1 - 1 is not above 0 and 1 is not -1, the scan stops. With
                            // -1 the depth never changes, so extraction continues until no archive
                            // is left.
                            if (maxDepth - 1 > 0) {
                                searchAndUnzipFile(outPutDirectory, maxDepth - 1);
                            } else if (maxDepth == -1) {
                                searchAndUnzipFile(outPutDirectory, maxDepth);
                            }
                        } catch (IOException e) {
                            // A failing archive is reported and skipped, so the rest of the folder
                            // is still scanned.
                            System.err.println("Skipping archive after extraction error: " + archiveFilePath + " -> " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the single decompressed file under outputDir, named after the input with its last
     * extension removed. Example: "data.json.gz" becomes "data.json". A missing input or an
     * uncreatable folder throws, and extraction errors are reported and rethrown.
     */
    public static void unGzipFile(String gzipFilePath, String outputDir) throws IOException {
        File inputFile = new File(gzipFilePath);

        if (!inputFile.exists()) throw new IOException("GZIP file not found: " + gzipFilePath);

        File newFile = new File(outputDir);
        if (!newFile.isDirectory() && !newFile.mkdirs()) {
            throw new IOException("Failed to create directory " + newFile);
        }

        File outputFile = new File(outputDir, FilenameUtils.getBaseName(inputFile.getName()));
        try (GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(inputFile));
             FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {

            byte[] buffer = new byte[1024];

            int len;
            while ((len = gzipInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }

        } catch ( IOException e) {
            System.err.println("Error extracting GZIP file: " + gzipFilePath + " -> " + e.getMessage());
            throw e;
        }
    }

    /**
     * Reads the first four bytes and checks them against the GZIP and ZIP signatures. A file
     * shorter than four bytes, or any IOException, gives false.
     */
    private boolean isCompressedFile(File file) {
        try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
            byte[] signature = new byte[4];
            if (is.read(signature) != 4) { // Read the first 4 bytes
                return false;
            }

            // Check for GZIP signature (0x1F 0x8B)
            if (signature[0] == 0x1F && signature[1] == (byte) 0x8B) {
                return true;
            }

            // Check for ZIP signature (PK\x03\x04)
            return signature[0] == 0x50 && signature[1] == 0x4B && signature[2] == 0x03 && signature[3] == 0x04;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text from the last dot onward, dot included, or "" when there is no dot or the
     * only one is the first character. Examples: "a.tar.gz" gives ".gz", ".bashrc" gives "", and
     * "app.JAR" gives ".JAR".
     */
    public static String getFileExtension(String fileName) {
        return fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0
                ? fileName.substring(fileName.lastIndexOf("."))
                : "";
    }

    /**
     * Follows the same name-cleaning, containment and folder rules as unzipFile, but skipped
     * entries are not counted. Every IOException is reported and swallowed, so callers cannot tell
     * that an extraction failed. Existing files are overwritten because newOutputStream truncates
     * by default.
     */
    public static void untarFile(String tarFilePath, String outputDir) {
        byte[] buffer = new byte[8192];
        Path outDir = Paths.get(outputDir).toAbsolutePath().normalize();

        try (TarArchiveInputStream tis = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tarFilePath)))) {
            TarArchiveEntry entry;

            while ((entry = tis.getNextTarEntry()) != null) {
                String name = sanitizeArchiveEntryName(entry.getName());
                if (name.isBlank()) {
                    continue;
                }
                Path target = outDir.resolve(name).normalize();
                if (!target.startsWith(outDir)) {
                    continue;
                }

                // Folder entries are recognized through the tar header, and the name's trailing
                // slash has already been removed by sanitizing.
                if (entry.isDirectory()) {
                    ensureDirectory(target);
                    continue;
                }

                Path parent = target.getParent();
                if (parent != null) {
                    ensureDirectory(parent);
                }
                if (Files.exists(target) && Files.isDirectory(target)) {
                    System.err.println("Skipping tar file entry because a directory already exists: " + target);
                    continue;
                }

                try (OutputStream os = Files.newOutputStream(target)) {
                    int len;
                    while ((len = tis.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch ( IOException e) {
            System.err.println("Failed to untar file " + tarFilePath + ": " + e.getMessage());
        }
    }

    /**
     * DockerAnalysis
     * Directory Copy and Supression methods
     * */

    public class CopyDirectory extends SimpleFileVisitor<Path> {
        /**
         * Mirrors a tree into targetPath. Each visited path is taken relative to sourcePath, so
         * the walk must start at sourcePath itself. Example: source /s, target /t and file
         * /s/a/b.txt give /t/a/b.txt.
         */
        private final Path sourcePath;
        private final Path targetPath;

        public CopyDirectory(Path sourcePath, Path targetPath) {
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {

            // Directories are visited before their contents, so each target folder exists before
            // any file is copied into it.
            Path targetDirectory = targetPath.resolve(sourcePath.relativize(dir));
            Files.createDirectories(targetDirectory);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
            Path targetFile = targetPath.resolve(sourcePath.relativize(file));
            // The copy does not replace existing files; a name that already exists under the
            // target throws, and that exception ends the walk.
            Files.copy(file, targetFile);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
            // log it and continue
            System.err.printf("Unable to copy file: %s%n", file);
            // Called when a file cannot be opened for visiting; the path is printed and the walk
            // goes on.
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * dockerAnalysisTempDirectory must have been set by a successful processDockerImage. On Linux
     * every entry is opened up and deleted. On other systems deletion is tried up to five times,
     * one second apart, and a RuntimeException is thrown if all attempts fail.
     */
    public void deleteDockerAnalysisTempDir() throws IOException {

        if(dockerAnalysisTempDirectory.exists()) {
            if(SystemUtils.IS_OS_LINUX){
                consoleLogger.info("Applying permission on tempo folder for supression");
                deleteDirectoryWithPermission(dockerAnalysisTempDirectory);
            }
            else {
                boolean isDeleted = false;
                int attempts = 0;

                while (!isDeleted && attempts < 5) { // Makes multiple trys in case of file locking
                    try {
                        FileUtils.deleteDirectory(dockerAnalysisTempDirectory);
                        isDeleted = true;
                    } catch (IOException e) {
                        // pause still deleting or use is still happening
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            throw new RuntimeException("Thread was interrupted", ie);
                        }
                    }
                    // The count also includes the last failed attempt, so the message reports 5,
                    // and a pause of one second follows every failure, the last one included.
                    attempts++;
                }
                if (!isDeleted) {
                    throw new RuntimeException("Failed to delete directory after " + attempts + " attempts");
                }
            }
        }
    }

    /**
     * Walks the tree so that files are deleted during the visit and each folder after its
     * contents; before deletion each entry gets permission rwxrwxrwx. Setting POSIX permissions
     * throws UnsupportedOperationException on file systems without POSIX support.
     */
    public void deleteDirectoryWithPermission(File dir) throws IOException {
        Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxrwxrwx");
                Files.setPosixFilePermissions(file, perms);
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxrwxrwx");
                Files.setPosixFilePermissions(dir, perms);
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Returns true only once the image has been saved into workingDirectory/tempDockerImgAnalyse
     * and unpacked by unzipArchive. Every failure prints a reason and returns false.
     * dockerImageNameTag must be non-null, and the working directory must be set.
     */
    public boolean processDockerImage(){
        this.setOutputDirectory( new File(getWorkingDirectoryPath() + "/DockerScanResults"));
        String imageNameRaw = this.getDockerImageNameTag();

        String workingDirPath = this.getWorkingDirectoryPath();

        //Modify the way to display the tag from name#tag to name:tag
        String fullDockerImageName = imageNameRaw.replace("#", ":");

        Path tempDockerImgAnalysePath;

        //create tempDir
        if (Files.notExists(Paths.get(workingDirPath+"/tempDockerImgAnalyse"))){
            try {
                tempDockerImgAnalysePath = Files.createDirectory(Paths.get(workingDirPath+"/tempDockerImgAnalyse"));
            }
            catch (Exception e){
                System.err.println("Unable to create directory on : "+workingDirPath +" for the follwoing reason : "+e);
                return false;
            }
        }
        else {
            // An existing temporary folder is reused as it is; files left from an earlier run
            // remain and are scanned along with the new image.
            tempDockerImgAnalysePath = Paths.get((workingDirPath+"/tempDockerImgAnalyse"));
        }

        if (tempDockerImgAnalysePath != null){
            // This local copy is stored in the field only after the image has been saved, so a
            // failed run leaves the field unchanged.
            File dockerAnalysisTempDirectory = tempDockerImgAnalysePath.toFile();

            //If host is runing on Linux
            if (SystemUtils.IS_OS_LINUX) {
                System.out.println("Linux Host Detected : Docker connexion through unix");
                System.out.println("Looking for docker agent");

                //Check if the docker agent is running
                if (this.isDockerRunningLinux()) {
                    System.out.println("Docker agent up and running");
                    System.out.println("Note: permission on docker.sock file should be added to your user (EG : sudo chown $USER /var/run/docker.sock)");
                    DockerClient dockerClient = null;
                    try {

                        DefaultDockerClientConfig config = DefaultDockerClientConfig.createDefaultConfigBuilder()
                                .withDockerHost("unix:///var/run/docker.sock")
                                .build();

                        DockerHttpClient httpClient = new ApacheDockerHttpClient.Builder()
                                .dockerHost(config.getDockerHost())
                                .sslConfig(config.getSSLConfig())
                                .build();

                        dockerClient = DockerClientImpl.getInstance(config, httpClient);
                    } catch (Exception e) {
                        System.out.println("Warning: Unable to establish a connection to Docker." + e);
                        return false;
                    }
                    if (dockerClient == null) {
                        System.err.println("Unable to initiliaze the docker Client correctly");
                        return false;
                    }

                    // Check if the image is available locally
                    List<Image> images = null;
                    // Lists every local image and compares each repo tag exactly with name:tag;
                    // the first match ends the search.
                    if (dockerClient.listImagesCmd() != null) {
                        images = dockerClient.listImagesCmd().exec();
                    }

                    boolean imageFound = false;
                    if (images != null && images.size() > 0) {
                        for (Image image : images) {
                            if (image.getRepoTags() != null && image.getRepoTags().length > 0) {
                                for (String repoTag : image.getRepoTags()) {
                                    if (repoTag.equals(fullDockerImageName)) {
                                        imageFound = true;
                                        break;
                                    }
                                }
                            }
                            if (imageFound) {
                                System.out.println("Docker image found locally");
                                break;
                            }
                        }
                        if (!imageFound) {
                            // Pull the image
                            try {
                                System.out.println("Docker image not found locally, attempting to pull from remote repository...");

                                PullImageResultCallback callback = new PullImageResultCallback();
                                // Blocks until the pull has finished; an interruption while
                                // waiting ends the run with false.
                                dockerClient.pullImageCmd(fullDockerImageName).exec(callback).awaitCompletion();

                                System.out.println("Docker image successfully pulled: " + fullDockerImageName);
                            } catch (InterruptedException e) {
                                System.err.println("Fail to retrieve docker image for the following reason: " + fullDockerImageName);
                                return false;
                            }
                        }

                        // Save the image to a tarball
                        try {
                            // The .docker extension means unzipArchive does not take the
                            // blobs/sha256 path, which looks only at .tar files.
                            // searchAndUnzipFile untars the file instead, and the layers inside it
                            // are extracted only when the scan depth is 2 or more, or -1.
                            File outputFile = new File(tempDockerImgAnalysePath.toFile(), "DockerImage.docker");

                            try (InputStream imageStream = dockerClient.saveImageCmd(fullDockerImageName).exec();
                                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {

                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = imageStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            }

                            // Unpack the image and Set the sourceDirectory to the content of tempDockerImgAnalyse
                            this.setSourceDirectory(dockerAnalysisTempDirectory);
                            this.dockerAnalysisTempDirectory = dockerAnalysisTempDirectory;

                            this.unzipArchive();
                            return true;

                        } catch (Exception e) {
                            System.err.printf("Unable to extract docker Image");
                            RTExceptionWithStatus.errDiscovery(e);
                            return false;
                        }
                    } else {
                        System.err.printf("No Docker images found");
                        return false;
                    }
                } else {
                    System.out.println("Docker agent cannot be found, check that your docker is running properly and try again");
                    return false;
                }
            }

            else if(SystemUtils.IS_OS_WINDOWS){

                System.out.println("Windows Host Detected : Docker CLI call through Docker Daemon");
                System.out.println("Check that your Docker Desktop is running properly");
                System.out.println("Note: Only remote Docker Image scan are supported on Windows, no Local scan. Read the Documentation for more information ");

                try {
                    // Windows drives the docker command line instead: it first checks that "docker
                    // version" succeeds, then runs pull and save.
                    boolean dockerIsRunning = isDockerRunning();

                    if(dockerIsRunning) {
                        System.out.println("Docker Daemon running and reachable");
                        System.out.println("Note: Check that the option << Use containerd for pulling and storing images >> in your Docker Desktop setting is enable");
                        System.out.println("Pulling Docker Image From Docker CLI");
                        // The output of the pull and save processes goes to the console, so that
                        // neither blocks on a full pipe; a non-zero exit code of either ends the run.
                        ProcessBuilder pullBuilder = new ProcessBuilder("docker", "pull", fullDockerImageName).inheritIO();
                        Process pullProcess = pullBuilder.start();
                        if (pullProcess.waitFor() != 0) {
                            System.err.println("Fail to retrieve docker image for the following reason: " + imageNameRaw);
                            return false;
                        }
                        // Uses the raw tag, so '#' is kept. Example: "team/app#2" gives
                        // "team_app#2.tar", the same name extractNewDockerImageFormat builds when
                        // it looks for the file.
                        String tarFileName = tempDockerImgAnalysePath.toString() + "/" + imageNameRaw.replace("/", "_") + ".tar";
                        //save
                        ProcessBuilder saveBuilder = new ProcessBuilder("docker", "save", "-o", tarFileName, fullDockerImageName).inheritIO();
                        Process saveProcess = saveBuilder.start();
                        if (saveProcess.waitFor() != 0) {
                            System.err.println("Fail to retrieve docker image for the following reason: " + imageNameRaw);
                            return false;
                        }
                        System.out.println("Docker image successfully pulled: " + imageNameRaw);
                        System.out.println("Source Directory overide: " + dockerAnalysisTempDirectory.toString());
                        this.setSourceDirectory(dockerAnalysisTempDirectory);
                        this.dockerAnalysisTempDirectory = dockerAnalysisTempDirectory;

                        // The saved file ends in .tar, so unzipArchive checks whether it contains
                        // blobs/sha256 before choosing how to unpack it.
                        this.unzipArchive();
                        return true;
                    }

                    else {
                        System.err.println("Your Docker Daemon is not running or not reachable, try again with a running docker desktop or more priviglegies");
                        return false;
                    }
                } catch (IOException | InterruptedException ex) {
                    System.err.println("Fail to retrieve docker image for the following reason: " + imageNameRaw);
                    ex.printStackTrace();
                    return false;
                }
            }
            else {
                System.err.println("The Highlight CLI only support Windows and Linux based OS for now");
                return false;
            }
        }
        else {
            System.err.println("Unable to create directory for downloading docker Image");
            return false;
        }

    }

    /**
     * Treats Docker as reachable when "docker version" exits with 0 within 10 seconds. For any
     * other exit code, the merged output and error text is printed to stderr before false is
     * returned; a timeout also returns false.
     */
    private boolean isDockerRunning() {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("docker", "version");
            processBuilder.redirectErrorStream(true);

            Process process = processBuilder.start();
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);  // Wait for 10 seconds

            if (!finished) {
                // If process hasn't finished in 10 seconds, consider it a timeout
                throw new Exception("Docker version command timeout");
            }

            if (process.exitValue() == 0) {
                return true;  // Docker is running
            } else {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String errorLine;
                    while ((errorLine = reader.readLine()) != null) {
                        System.err.println(errorLine);
                    }
                }
                throw new Exception("Docker version command returned non-zero exit code");
            }
        } catch (Exception e) {
            System.err.println("Unable to communicate with Docker daemon. Is it running?");
            return false;
        }
    }

    /**
     * Runs "systemctl is-active docker" and accepts only a first output line equal to "active";
     * any other state, such as "inactive", gives false. A timeout or any exception prints the
     * stack trace and returns false.
     */
    private boolean isDockerRunningLinux(){
        try {
            ProcessBuilder processBuilder = new ProcessBuilder("sh", "-c", "systemctl is-active docker");
            processBuilder.redirectErrorStream(true);

            Process process = processBuilder.start();
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);

            if (!finished) {
                throw new Exception("The systemctl command took too long to complete.");
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                if ("active".equals(line)) {
                    return true; // Docker is running
                } else {
                    return false; // Docker is not running
                }
            }
        } catch (Exception e) {
            System.err.println("An error occurred while checking if Docker is running on Linux:");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes only the last extension. Example: "a.tar.gz" gives "a.tar".
     */
    public static String getFileNameWithoutExtension(String name) {
        return FilenameUtils.removeExtension(name);
    }

    public String getWorkingDirectoryPath() {
        return this.workingDirectory.getPath();
    }

    public void setWorkingDirectory( File workingDirectory){
        this.workingDirectory = workingDirectory;
    }

    /**
     * Kept private; only makeAnalysis and processDockerImage set the output folder.
     */
    private void setOutputDirectory( File outputDirectory){
        this.outputDirectory = outputDirectory;
    }

    public File getSourceDirectory(){
        return sourceDirectory;
    }

    public void setSourceDirectory(File sourceDirectory){
        this.sourceDirectory = sourceDirectory;
    }

    public File getDiscoverDir() {
        return discoverDir;
    }

    public File getAnalysisDir() {
        return analysisDir;
    }

    public void setPerlAnalyzerDir(File perlAnalyzerDir) {
        this.perlAnalyzerDir = perlAnalyzerDir;
    }

    public File getPerlAnalyzerDir(){
        return perlAnalyzerDir;
    }

    public String[] getKeywordsFiles() {
        return keywordsFiles;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login){
        this.login = login;
    }

    public String getPassword(){
        return password;
    }

    public void setPassword( String password){
        this.password = password;
    }

    public String getBasicAuth() {
        return basicAuth;
    }

    public void setBasicAuth(String basicAuth) {
        this.basicAuth = basicAuth;
    }

    public String getTokenAuth() {
        return tokenAuth;
    }

    public void setTokenAuth(String tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    /**
     * Integer.parseInt accepts only decimal text within int range, so "3000000000" or "12a" throws
     * NumberFormatException even though the field is a long.
     */
    public void setCompanyId(String companyId) {
        this.companyId = Integer.parseInt(companyId);
    }

    public long getCompanyId(){ return companyId; }

    public long getApplicationId() { return applicationId; }

    /**
     * Parsed the same way as the company id, so the same text limits apply.
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = Integer.parseInt(applicationId);
    }

    public String getServerUrl(){
        return serverUrl;
    }

    public void setServerUrl(String serverUrl){
        if (serverUrl != null && !serverUrl.isBlank()) {
            String normalizedServerUrl=serverUrl.trim();
            while (normalizedServerUrl.endsWith("/")) {
                normalizedServerUrl = normalizedServerUrl.substring(0, normalizedServerUrl.length() - 1);
            }
            try {
                URI parsedServerUrl = URI.create(normalizedServerUrl);
                if (parsedServerUrl.getScheme() == null || parsedServerUrl.getHost() == null) {
                    consoleLogger.info("Configured serverUrl is invalid. Keeping default value '{}'", this.serverUrl);
                    return;
                }

                this.serverUrl = normalizedServerUrl;
            } catch (IllegalArgumentException exception) {
                // URI.create throws IllegalArgumentException for text that is not a valid URI,
                // such as a value containing spaces; the current value is kept.
                consoleLogger.info("Configured serverUrl is invalid. Keeping default value '{}'", this.serverUrl);
            }
        }
    }

    public List<String> getDefaultTechnosPreferences() {
        return defaultTechnosPreferences;
    }

    public void setPerlCmd(String perlCmd) {
        this.perlCmd = perlCmd;
    }

    public String getPerlCmd(){
        return perlCmd;
    }

    public void setIgnoreDirectories(String ignoreDirectories) {
        this.ignoreDirectories = ignoreDirectories;
    }

    public void setIgnorePaths(String ignorePaths) {
        this.ignorePaths = ignorePaths;
    }

    public void setMavenRepository(String mavenRepository) {
        this.mavenRepository = mavenRepository;
    }

    public void setNugetRepository(String nugetRepository) {
        this.nugetRepository = nugetRepository;
    }

    public void setPackageManager(String packageManager) { this.packageManager = packageManager; }

    public boolean getAnalyzeBigFiles(){
        return analyzeBigFiles;
    }

    /**
     * Takes no argument and can only turn the flag on; once set, it stays set for the life of the
     * instance.
     */
    public void setAnalyzeBigFiles(){
        this.analyzeBigFiles = true;
    }

    public void setKeywordsFiles(String[] keywordsFiles) {
        this.keywordsFiles = keywordsFiles;
    }

    public String getIgnoreDirectories() {
        return ignoreDirectories;
    }

    public String getIgnorePaths() {
        return ignorePaths;
    }

    public String getMavenRepository() {
        return mavenRepository;
    }

    public String getNugetRepository() {
        return nugetRepository;
    }

    public String getPackageManager() {
        return packageManager;
    }

    /**
     * Like setAnalyzeBigFiles, this can only switch the flag on. Once on, checkConfiguration
     * passes without any directory check.
     */
    public void setPrintAvailableTechnos() { printAvailableTechnos = true; }

    public boolean isPrintAvailableTechnos() { return printAvailableTechnos; }

    public String getTechnos() {
        return technos;
    }

    public void setTechnos(String technos) {
        this.technos = technos;
    }

    public void setSnapshotLabel(String snapshotLabel){
        this.snapshotLabel = snapshotLabel;
    }

    public String getSnapshotLabel(){
        return this.snapshotLabel;
    }

    public void setSnapshotTime(Long snapshotTime){ this.snapshotTime = snapshotTime; }

    public Long getSnapshotTime(){ return snapshotTime; }

    public String getIgnoreFiles() {
        return ignoreFiles;
    }

    public void setIgnoreFiles(String ignoreFiles) {
        this.ignoreFiles = ignoreFiles;
    }

    public String getDbgSourceList() { return dbgSourceList; }

    public void setDbgSourceList(String dbgSourceList) { this.dbgSourceList = dbgSourceList; }

    public void setZipFilePath( String zipFilePath){ this.zipFilePath = zipFilePath; }

    public String getZipFilePath(){ return this.zipFilePath; }

    public void setUploadZipFile( String uploadZipFile ) { this.uploadZipFile = uploadZipFile; }

    public String getUploadZipFile(){ return this.uploadZipFile; }

    public ProcessType getProcessType() {
        return processType;
    }

    public void setProcessType(ProcessType processType) { this.processType = processType; }

    public boolean isSkipSubmit() {
        return skipSubmit;
    }

    public void setSkipSubmit(boolean skipSubmit) {
        this.skipSubmit = skipSubmit;
    }

    public boolean isAppendResult() {
        return appendResult;
    }

    public void setAppendResult(boolean appendResult) {
        this.appendResult = appendResult;
    }

    /**
     * Also called by forEachAnalysisDir for each index in multi-source mode.
     */
    public void setAnalysisDir( File analysisDir ) {
        this.analysisDir = analysisDir;

    }

    public void setDbgMatchPatternDetail(boolean dbgMatchPatternDetail) {
        this.dbgMatchPatternDetail = dbgMatchPatternDetail;
    }

    public boolean isDbgMatchPatternDetail() {return dbgMatchPatternDetail;}

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isAllowGeneratedCode() { return allowGeneratedCode; }

    public void setAllowGeneratedCode(boolean allowGeneratedCode) { this.allowGeneratedCode = allowGeneratedCode; }

    public void setIncludeAllDependencies(boolean includeAllDependencies) { this.includeAllDependencies = includeAllDependencies; }

    public boolean isIncludeAllDependencies() { return includeAllDependencies; }

    public void setArchivedFileScanDepth ( int depth) { archivedFileScanDepth = depth; }

    public int getArchivedFileScanDepth (){ return archivedFileScanDepth; }

    public String getDockerImageNameTag() {
        return dockerImageNameTag;
    }

    public void setDockerImageNameTag(String dockerImgNameTag) {
        this.dockerImageNameTag = dockerImgNameTag;
    }

    /**
     * Any non-null tag that contains '#' passes, for example "team/app#2"; without '#' the
     * expected format is printed and false is returned.
     */
    public boolean checkDockerImageNameTagValidity(){

        if (dockerImageNameTag != null){
            if (dockerImageNameTag.contains("#")){
                return true;
            }
            else {
                System.err.println("DockerImageNameTag doesn't have the right format, your parameter should have the following format 'name#version'");
                return false;
            }
        }
        else
            return false;
    }

    /**
     * A tag counts as given when it is non-null and not empty; a tag made only of spaces also
     * counts.
     */
    public boolean checkDockerImageNameTagExist(){
        if (dockerImageNameTag != null){
            return (this.dockerImageNameTag.length() >0);
        }
        else return false;
    }

    public void setDiscoverDir(File discoverDir){
        this.discoverDir = discoverDir;
    }

    public String getSslBypassServerName() {
        return sslBypassServerName;
    }

    public void setSslBypassServerName(String sslBypassServerName) {
        this.sslBypassServerName = sslBypassServerName;
    }

}
