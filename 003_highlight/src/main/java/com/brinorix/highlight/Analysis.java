package com.brinorix.highlight;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.PullImageResultCallback;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientBuilder;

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
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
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
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileSystemUtils;

public class Analysis {
	private final Logger consoleLogger = LoggerFactory.getLogger("console");
	public List<File> getSourceDirectories() {
		return sourceDirectories;
	}

	public void setSourceDirectories(List<File> sourceDirectories) {
		this.sourceDirectories = sourceDirectories;
	}

	private boolean includeAllDependencies;

	public void setMultiSourceDirectory(boolean multiSourceDirectory) {
		this.multiSourceDirectory = multiSourceDirectory;
	}

	private boolean multiSourceDirectory=false;

	public boolean isMultiSourceDirectory() {
		return multiSourceDirectory;
	}

	public List<File> getAnalysisDirs() {
		return analysisDirs;
	}

	public void setAnalysisDirs(List<File> analysisDirs) {
		this.analysisDirs = analysisDirs;
	}

	public void setDbgFramework(boolean dbgFramework) {
		this.dbgFramework = dbgFramework;
	}

	public boolean isDbgFramework() {
		return dbgFramework;
	}

	private boolean dbgFramework=false;

	public void setFingerprint(boolean fingerprint) {
		this.fingerprint = fingerprint;
	}

	public boolean isFingerprint() {
		return fingerprint;
	}

	public enum ProcessType {
		Analysis, AnalysisAndUpload, AnalysisAndZip, UploadAnalysisZip, AnalysisUploadAndZip
	}

	private boolean fingerprint; //Parameter to control if fingerprint is to run or no

	private ProcessType processType = ProcessType.AnalysisAndUpload;

	private File sourceDirectory;
	private List<File> sourceDirectories;
	private File outputDirectory;
	private File discoverDir;
	private List<File> discoverDirs;
	private File analysisDir;
	private List<File> analysisDirs;
	private File perlAnalyzerDir;
	private String login;
	private String password;
	private String basicAuth;
	private String tokenAuth;
	private long companyId;
	private long applicationId;

	public List<File> getDiscoverDirs() {
		return discoverDirs;
	}

	public void setDiscoverDirs(List<File> discoverDirs) {
		this.discoverDirs = discoverDirs;
	}

	private String serverUrl = "https://rpa.highlight.example";
	private Integer connectTimeout = null;
	private Integer readTimeout = null;
	private String technos;
	private List<String> defaultTechnosPreferences = new ArrayList<>();
	private String ignoreDirectories;
	private String mavenRepository;
	private String nugetRepository;
	private String packageManager;
	private String ignoreFiles;
	private String ignorePaths;
	private boolean analyzeBigFiles;
	private String[] keywordsFiles;
	private String perlCmd;
	private File workingDirectory;
	private boolean dbgMatchPatternDetail = false;
	private boolean allowGeneratedCode = false;

	private boolean printAvailableTechnos;
	private String snapshotLabel;
	private Long snapshotTime;
	private String dbgSourceList = null;
	private String zipFilePath = null;
	private String uploadZipFile = null;
	private boolean skipSubmit = false;
	private boolean appendResult = false;
	private int archivedFileScanDepth = 0; 
	private File archivedFileContentDirectory = null;
	private String dockerImageNameTag = null;
	private File dockerAnalysisTempDirectory = null;
	private String sslBypassServerName = null;
	public static Analysis makeAnalysis(File outputDir, File sourceDirectory, File perlAnalyzerDir) {
		Analysis analysis = new Analysis();

		analysis.setSourceDirectory(sourceDirectory);
		analysis.setPerlAnalyzerDir(perlAnalyzerDir);
		analysis.setOutputDirectory(outputDir);
		
		// Checks run in this order and each stops at the first failure. The source check goes
		// first because it may accept a Docker image tag or a list of directories instead of a
		// single folder.
		if (!analysis.checkSourceDirectory()) {
			throw new IllegalArgumentException("Source directory is not valid");
		}

		if (!analysis.checkOutputDirectory()) {
			throw new IllegalArgumentException("Output directory is not valid");
		}

		if (!analysis.checkAnalyzersDirectory() && analysis.getUploadZipFile() == null) {
			throw new IllegalArgumentException("Perl Analyzer directory is not valid");
		}

		return analysis;
	}

	/**
	 * Printing the available technologies bypasses every check. The checks have side effects: the
	 * output check may create the output folder and sets the discover and analysis folders. The &&
	 * also means later checks are skipped once one fails.
	 */
	public boolean checkConfiguration() {
		return isPrintAvailableTechnos() || (checkSourceDirectory() && checkOutputDirectory() && checkAnalyzersDirectory());
	}

	private boolean checkPerlProgram() {
		// outside Windows, we assume that perl command is found
		if (!SystemUtils.IS_OS_WINDOWS)
			return true;
		if (getProcessType() == ProcessType.UploadAnalysisZip)
			return true;
		if(perlCmd==null|| perlCmd.isEmpty())
		{
			consoleLogger.info("Perl command should be found or set in properties file");
		}
		return perlCmd != null;
	}

	private boolean checkAnalyzersDirectory() {
		boolean checked = false;
		if(getProcessType() == ProcessType.UploadAnalysisZip || perlAnalyzerDir.isDirectory())
		{
			checked = true;
		}
		else
		{
			consoleLogger.info("Directory containing perl script for analyzer should exist");
		}
		return checked;
	}

	private boolean checkOutputDirectory() {
		boolean checked = false;
		// Without an explicit output folder, HLTemporary is created under the working directory.
		// The working directory must be set before this runs.
		if(outputDirectory == null)
		{
			outputDirectory = new File(workingDirectory, "HLTemporary");
			outputDirectory.mkdir();
			checked = true;
		}
		else if(outputDirectory.isDirectory())
		{
			checked = true;
		}
		else
		{
			consoleLogger.info("Highlight temporary should exists if defined in command line");
		}
		// This runs whether or not the folder check passed, so the discover and analysis paths are
		// always set after a call.
		if(isMultiSourceDirectory())
		{
			// Each source directory gets its own numbered pair of folders, in list order. For
			// example, the second directory maps to "1/discover" and "1/analysis" under the output
			// folder.
			AtomicInteger dirIndex = new AtomicInteger(0);
			discoverDirs = new ArrayList<>();
			analysisDirs = new ArrayList<>();
			getSourceDirectories().stream().forEach(directory ->
			{
				int i = dirIndex.getAndIncrement();
				discoverDirs.add(new File(outputDirectory, i + "/discover"));
				analysisDirs.add(new File(outputDirectory, i + "/analysis"));
			});
		}
		else {
			discoverDir = new File(outputDirectory, "discover");
			analysisDir = new File(outputDirectory, "analysis");
		}
		return checked;
	}

	private boolean checkSourceDirectory() {
		boolean checked = false;
		// An UploadAnalysisZip run, a Docker image tag or a multi-directory list each lets
		// validation continue without a single existing source directory.
		if (getProcessType() == ProcessType.UploadAnalysisZip || checkDockerImageNameTagExist() || multiSourceDirectory || (sourceDirectory != null && sourceDirectory.isDirectory()))
		{
			//Check presence of docker image name
			if (checkDockerImageNameTagExist())
			{
				//Check Right parameter syntax
				if (checkDockerImageNameTagValidity())
				{
					return true;
				}
				else
					return false;
			}
			if(multiSourceDirectory) 
			{
				// This is true as soon as any one listed entry is a directory, and false only when
				// none of them is.
				checked= sourceDirectories.stream()
						.map(File::isDirectory)
						.filter(test -> test)
						.findFirst()
						.orElse(false); 

				if (!checked) {
					consoleLogger.info("One of the source directories does not exists"); 
				}
			}
			else
			{
				checked = true;
			}
		}
		else
		{
			consoleLogger.info("Source directory does not exists");
		}

		return checked;
	}

	public void cleanOutputDirectory()
	{
		// Everything under the output folder is removed, files and subfolders alike.
		if (outputDirectory != null && outputDirectory.listFiles() != null && outputDirectory.listFiles().length > 0) 
		{
			for (File f : outputDirectory.listFiles()) {
				if (f.isDirectory()) {
					FileSystemUtils.deleteRecursively(f);
				} else {
					f.delete();
				}
			}
		}
		// checkOutputDirectory must run first, since it assigns these two fields. In
		// multi-directory mode the numbered folders are not recreated here.
		if(!isMultiSourceDirectory()) {
			discoverDir.mkdir();
			analysisDir.mkdir();
		}
	}
	/**
	 * Requires a prior unzipArchive call, which is where the extraction folder is assigned.
	 */
	public void deleteArchivedTempoDirectory() throws IOException { //Fonction permettant la suppression du contenu deja unzip
		if (archivedFileContentDirectory.exists()) 
			FileUtils.deleteDirectory(archivedFileContentDirectory);
		return;
	}

	public void unzipArchive() throws IOException { //Fonction générale du déclenchement unzip

		// Extracted content lives inside the source folder. searchAndUnzipFile skips any folder
		// with this name so extracted output is not scanned again as source.
		this.archivedFileContentDirectory = new File(sourceDirectory, "archivedContent"); //On créer le dossier dans lequel on va extraire le contenu

		this.archivedFileContentDirectory.mkdir();

		// In this layout the layers are unpacked into sha256Final, and the archive search starts
		// there instead of the whole source folder.
		if (isNewDockerImageFormatInTar(sourceDirectory)) //methode cherchant si description docker en tar
		{
			System.out.println("New Docker image architecture detected in tar");
			extractNewDockerImageFormat(sourceDirectory.getPath());
			File sha256DirFinal = new File(this.archivedFileContentDirectory, "sha256Final");
			System.out.println("Search and unarchive content");
			searchAndUnzipFile(sha256DirFinal.getPath(), archivedFileScanDepth); 
		}
		else
		{
			searchAndUnzipFile(sourceDirectory.getPath(), archivedFileScanDepth);
		}

		return;

	}

	private boolean isNewDockerImageFormatInTar(File sourceDirectory)
	{
		// Only .tar files directly in the folder are examined. An unreadable tar is logged and the
		// next one is tried.
		File[] files = sourceDirectory.listFiles((dir, name) -> name.endsWith(".tar"));
		if (files == null || files.length == 0) {
			return false;
		}

		for (File tarFile : files) {
			try (TarArchiveInputStream tarInput = new TarArchiveInputStream(
					new BufferedInputStream(new FileInputStream(tarFile)))) {

				TarArchiveEntry entry;
				while ((entry = tarInput.getNextTarEntry()) != null) {
					if (entry.getName().contains("blobs/sha256")) {
						return true;
					}
				}

			} catch (IOException e) {
				System.err.println("Error reading tar file: " + tarFile.getName());
			}

		}
		return false;
	}



	public void extractNewDockerImageFormat(String path) throws IOException
	{
		String imageRawName = dockerImageNameTag;
		File tarFile;
		if(imageRawName!=null && !imageRawName.isEmpty())
		{

			// This name must match what processDockerImage writes on Windows. For example,
			// "library/nginx#1.25" gives "library_nginx#1.25.tar".
			imageRawName = imageRawName.replace("/", "_");
			imageRawName += ".tar";
			tarFile = new File(path, imageRawName);
		}
		else
		{

			File dir = new File(path);
			if (!dir.exists() || !dir.isDirectory()) {
				System.out.println("Invalid directory path: " + path);
				return;
			}


			File[] tarFiles = dir.listFiles((d, name) -> name.toLowerCase().endsWith(".tar"));

			if (tarFiles == null || tarFiles.length == 0) {
				System.out.println("No Docker image tar file found in: " + path);
				return;
			}
			// Without a tag, the first .tar in the listing is used. File.listFiles does not
			// guarantee any order.
			tarFile = tarFiles[0];
			imageRawName = tarFile.getName();
			System.out.println("Detected Docker image tar: " + imageRawName);
		}


		if (!tarFile.exists()) {
			System.out.println("No Docker image tar file found: " + tarFile.getPath());
			return;
		}

		File extractionDir = new File(archivedFileContentDirectory, "extractedImage");
		extractionDir.mkdir();

		// The image is unpacked into extractedImage, then each blob is decompressed into
		// sha256Exctract, then each result is untarred into sha256Final. unzipArchive relies on
		// the "sha256Final" name.
		untarFile(tarFile.getPath(), extractionDir.getPath());

		File blobsDir = new File(extractionDir, "blobs/sha256");
		if (blobsDir.exists() && blobsDir.isDirectory()) {
			File[] blobFiles = blobsDir.listFiles();
			if (blobFiles == null) return;


			File sha256DirExtract = new File(archivedFileContentDirectory, "sha256Exctract");
			sha256DirExtract.mkdir();

			System.out.println("First Layer decompression starting");
			for (File blob : blobFiles) 

			{
				String outputDir = sha256DirExtract.getPath();
				try {
					// A blob that fails is logged and skipped so the remaining layers are still
					// processed.
					File outFile = decompressBlobIfNeeded(blob, outputDir);
					System.out.println("Extracted: " + outFile.getName());
				} catch (IOException e) {
					System.err.println("Error processing blob " + blob.getName() + ": " + e.getMessage());
				}
			}
			System.out.println("First Layer decompression finished");


			System.out.println("Second Layer decompression starting");


			File dirExctractedFisrtLayer = new File(sha256DirExtract.getPath());
			File[] ExtractFirstLayerFiles = dirExctractedFisrtLayer.listFiles();
			if (ExtractFirstLayerFiles == null) return;


			File sha256DirFinal = new File(archivedFileContentDirectory, "sha256Final");
			sha256DirFinal.mkdir();
			for (File compressedFile : ExtractFirstLayerFiles) 

			{
				// Every first-layer file is passed to untarFile, including blobs that are not
				// tars. untarFile only logs a failure, so the loop always completes.
				String outputDir = sha256DirFinal.getPath() + File.separator + getFileNameWithoutExtension(compressedFile.getName());
				System.out.println("Extracting: " + compressedFile.getName());
				untarFile(compressedFile.getPath(), outputDir);

			}

			System.out.println("Second Layer decompression finished");


		} else {
			System.out.println("No valid blobs directory found inside extracted image: " + blobsDir.getPath());
		}

	}



	/**
	 * Writes either the decompressed stream as "<name>.tar" or, when no compression is detected, a
	 * raw copy under the original name. An existing output file is overwritten.
	 */
	private static File decompressBlobIfNeeded(File blobFile, String outputDir) throws IOException {
		if (!blobFile.exists()) {
			throw new FileNotFoundException("Blob not found: " + blobFile);
		}
		File outDir = new File(outputDir);
		if (!outDir.isDirectory() && !outDir.mkdirs()) {
			throw new IOException("Failed to create output dir: " + outDir);
		}

		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(blobFile))) {
			// 1) tant qu'on n'a pas tenté de détecter, on mark
			bis.mark(8192);

			// 2) essaye de détecter la compression
			//    le 'true' active la décompression des flux concaténés
			CompressorInputStream cis;
			try {
				cis = new CompressorStreamFactory(true).createCompressorInputStream(bis);
			} catch (CompressorException e) {
				// détection impossible → reset et copier brut
				bis.reset();
				File outFile = new File(outDir, blobFile.getName());
				Files.copy(bis, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return outFile;
			}

			// on a un stream décompressé (cis). Déterminer le nom de sortie.
			String outName = stripCompressionExtension(blobFile.getName());
			// Blob names usually carry no extension, so "abc" becomes "abc.tar", while
			// "abc.tar.gz" becomes "abc.tar" and stays as it is.
			if (!outName.toLowerCase().endsWith(".tar")) {
				outName = outName + ".tar";
			}
			File outFile = new File(outDir, outName);

			try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile))) {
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
	 * Strips at most one suffix, matched without regard to case, and keeps the original case of
	 * the rest. For example, "Layer.TAR.GZ" gives "Layer.TAR".
	 */
	private static String stripCompressionExtension(String name) {
		String lower = name.toLowerCase();
		// list of extensions to strip
		String[] exts = {".gz", ".zst", ".xz", ".bz2", ".lz4", ".lz", ".lzma"};
		for (String ext : exts) {
			if (lower.endsWith(ext)) {
				return name.substring(0, name.length() - ext.length());
			}
		}
		return name;
	}


	/**
	 * Entries are flattened: only the last segment of each entry path is kept. Two files with the
	 * same name in different zip folders therefore overwrite each other in outputDir.
	 */
	public static void unzipFile(String zipFilePath, String outputDir) throws IOException {
		byte[] buffer = new byte[1024];

		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFilePath))) {
			ZipEntry zipEntry = zis.getNextEntry();

			while (zipEntry != null) {
				File newFile = new File(outputDir, FilenameUtils.normalize(FilenameUtils.getName(zipEntry.getName())));

				if (zipEntry.isDirectory()) {
					if (!newFile.isDirectory() && !newFile.mkdirs()) {
						throw new IOException("Failed to create directory " + newFile);
					}
				} else {
					File parent = newFile.getParentFile();
					// The parent is created here, so outputDir itself need not exist beforehand.
					if (parent != null && !parent.exists() && !parent.mkdirs()) {
						throw new IOException("Failed to create directory " + parent);
					}


					try (FileOutputStream fos = new FileOutputStream(newFile)) {
						int len;
						while ((len = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, len);

						}

					}

				}

				zipEntry = zis.getNextEntry();

			}

			zis.closeEntry();

		} catch (IOException e) {

			// The error is logged and rethrown, which stops the calling search.
			System.err.println("Error extracting file: " + zipFilePath + " -> " + e.getMessage());

			throw e; // propager l’erreur si besoin

		}

	}



	/**
	 * Extensions are compared case-sensitively, so "APP.ZIP" is not extracted. Descending into
	 * ordinary subfolders does not use up depth.
	 */
	public void searchAndUnzipFile(String path, int maxDepth) throws IOException {

		File directory = new File(path);

		File[] fList = directory.listFiles();

		if (fList != null) {

			for (File file : fList) {

				if (file.isDirectory() && !file.getName().equals("archivedContent")) {

					searchAndUnzipFile(file.getAbsolutePath(), maxDepth);

				} else if (file.isFile()) {

					String ext = getFileExtension(file.getName());

					if (ext.equals(".docker") || ext.equals(".zip") || ext.equals(".jar") || ext.equals(".war") || ext.equals(".ear") || ext.equals(".tar")) 

					{

						System.out.println(file.getName() + " found");

						String archiveFilePath = file.getAbsolutePath();

						// Every archive, nested or not, is extracted directly under the extraction
						// folder, named after its base name. Archives sharing a base name share
						// one output folder.
						String outPutDirectory = archivedFileContentDirectory.getPath() + "/" + getFileNameWithoutExtension(file.getName());

						// ".docker" is handled as a tar because processDockerImage saves the image
						// as DockerImage.docker.
						if (ext.equals(".tar") || ext.equals(".docker")) {

							untarFile(archiveFilePath, outPutDirectory);

						} else {

							unzipFile(archiveFilePath, outPutDirectory);

						}

						// Depth counts extraction levels. 0 or 1 extracts only the archives found
						// here, 2 goes one level into their contents, 3 goes two levels, and -1
						// has no limit.
						if (maxDepth - 1 > 0) //Si nous avons pas encore atteint la profondeur d'analyse demandee, on relance l'analyse du contenu

							searchAndUnzipFile(outPutDirectory, maxDepth - 1);

						else if (maxDepth == -1) //si la profondeur equivaut à -1 on voit l'infini donc on relance indéfiniment

							searchAndUnzipFile(outPutDirectory, maxDepth);

					}

				}

			}

		}

	}



	public static void unGzipFile(String gzipFilePath, String outputDir) throws IOException 

	{                                                                       

		File inputFile = new File(gzipFilePath);


		if (!inputFile.exists()) 
		{
			throw new IOException("GZIP file not found: " + gzipFilePath);
		}


		File newFile = new File(outputDir);
		if (!newFile.isDirectory() && !newFile.mkdirs()) 
		{
			throw new IOException("Failed to create directory " + newFile);
		}


		// The last extension is dropped, so "layer.tar.gz" is written as "layer.tar".
		File outputFile = new File(outputDir, FilenameUtils.getBaseName(inputFile.getName()));



		try (GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(inputFile));
				FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) 
		{

			byte[] buffer = new byte[1024];

			int len;

			while ((len = gzipInputStream.read(buffer)) > 0) 
			{
				fileOutputStream.write(buffer, 0, len);
			}
		} 

		catch (IOException e) 
		{

			System.err.println("Error extracting GZIP file: " + gzipFilePath + " -> " + e.getMessage());
			throw e; 

		}

	}





	private boolean isCompressedFile(File file) {

		try (InputStream input = new BufferedInputStream(new FileInputStream(file))) {

			byte[] signature = new byte[4];

			// Files shorter than four bytes are never reported as compressed. Only the GZIP and
			// ZIP local-header signatures are recognised.
			if (input.read(signature) != 4) {

				return false;

			}



			// Check for GZIP signature (1F 8B)

			if (signature[0] == 0x1F && signature[1] == (byte) 0x8B) {

				return true;

			}



			// Check for ZIP signature (PK..)

			if (signature[0] == 0x50 && signature[1] == 0x4B && signature[2] == 0x03 && signature[3] == 0x04) {

				return true;

			}



		} catch (IOException e) {

			return false;

		}



		return false;

	}



	/**
	 * Returns the last extension including the dot, for example ".gz" for "a.tar.gz". A name whose
	 * only dot is the first character, such as ".profile", gives "".
	 */
	public static String getFileExtension(String fileName) {

		if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)

			return fileName.substring(fileName.lastIndexOf("."));

		else

			return "";

	}



	/**
	 * Failures are only logged, never thrown, so callers continue with whatever was extracted
	 * before the error.
	 */
	public static void untarFile(String zipFilePath, String outputDir) {
		byte[] buffer = new byte[1024];
		try (TarArchiveInputStream zis = new TarArchiveInputStream(new FileInputStream(zipFilePath))) {

			String outputCanonicalPath = new File(outputDir).getCanonicalPath();

			TarArchiveEntry tarEntry = zis.getNextEntry();

			while (tarEntry != null) {

				// A colon is not allowed in Windows file names, so entry names are rewritten with
				// underscores.
				String sanitizedFileName = tarEntry.getName().replace(":", "_");

				File newFile = new File(outputDir + File.separator, sanitizedFileName);

				// entries resolving outside the output directory are skipped
				if (!newFile.getCanonicalPath().startsWith(outputCanonicalPath + File.separator)) {

					System.err.println("Skipping entry outside of target directory: " + tarEntry.getName());

				} else if (tarEntry.isDirectory()) {

					if (!newFile.isDirectory() && !newFile.mkdirs()) {

						throw new IOException("Failed to create directory " + newFile);

					}

				} else {

					File parent = newFile.getParentFile();

					if (!parent.isDirectory() && !parent.mkdirs()) {

						throw new IOException("Failed to create directory " + parent);

					}

					try (FileOutputStream fos = new FileOutputStream(newFile)) {

						int len;

						while ((len = zis.read(buffer)) > 0) {

							fos.write(buffer, 0, len);

						}

					}

				}

				tarEntry = zis.getNextEntry();

			}

		} catch (IOException e) {

			System.err.println("Failed to untar file " + zipFilePath + ": " + e.getMessage());

		}

	}

	/**
	 * Copies a tree while preserving its relative layout. Files.copy without REPLACE_EXISTING
	 * fails on any target file that already exists. Unreadable entries are logged and skipped.
	 */
	public class CopyDirectory extends SimpleFileVisitor<Path> {

		private final Path sourcePath;
		private final Path targetPath;

		public CopyDirectory(Path sourcePath, Path targetPath) {
			this.sourcePath = sourcePath;
			this.targetPath = targetPath;
		}

		@Override
		public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
			Path targetDirectory = targetPath.resolve(sourcePath.relativize(dir));
			Files.createDirectories(targetDirectory);
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
			Path targetFile = targetPath.resolve(sourcePath.relativize(file));
			Files.copy(file, targetFile);
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
			System.err.printf("Unable to copy file: %s%n", file);
			return FileVisitResult.CONTINUE;
		}
	}


	/**
	 * Requires a successful processDockerImage call, which assigns the folder.
	 */
	public void deleteDockerAnalysisTempDir() throws IOException
	{
		if(dockerAnalysisTempDirectory.exists()) 
		{
			// On Linux, permissions are opened before deleting because files extracted from image
			// layers may be read-only. This uses POSIX permissions, which is why it is limited to
			// Linux.
			if(SystemUtils.IS_OS_LINUX)
			{
				consoleLogger.info("Applying permission on tempo folder for supression");
				deleteDirectoryWithPermission(dockerAnalysisTempDirectory);
			}
			else 
			{
				// Directory might be locked (i.e. process not yet terminated) wait 1 second and try again, up to 5 times
				boolean isDeleted = false;
				int attempts = 0;
				// Five attempts one second apart give the folder about five seconds to be released
				// before failing.
				while (!isDeleted && attempts < 5) {
					try {
						FileUtils.deleteDirectory(dockerAnalysisTempDirectory);
						isDeleted = true;
					} catch (IOException e) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException ie) {
							// The interrupt flag is restored before aborting so callers can still
							// see the interruption.
							Thread.currentThread().interrupt();
							throw new RuntimeException("Thread was interrupted", ie);
						}
					}
					attempts++;
				}
				if (!isDeleted) {
					throw new RuntimeException("Failed to delete directory after " + attempts + " attempts");
				}
			}
		}
	}

	public void deleteDirectoryWithPermission(File dir) throws IOException {
		// Files are deleted during the walk. Each directory is deleted in postVisitDirectory,
		// which runs only after its contents have been visited.
		Files.walkFileTree(dir.toPath(), new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				// Change permission to rwxrwxrwx to ensure the file is removable
				Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxrwxrwx");
				Files.setPosixFilePermissions(file, perms);
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				// Change permission to rwxrwxrwx to ensure the directory is removable
				Set<PosixFilePermission> perms = PosixFilePermissions.fromString("rwxrwxrwx");
				Files.setPosixFilePermissions(dir, perms);
				Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});
	}

	/**
	 * Uses the "name#version" tag form. '#' becomes ':' for Docker, so "nginx#1.25" is looked up
	 * and pulled as "nginx:1.25". Results go to DockerScanResults under the working directory.
	 */
	public boolean processDockerImage()
	{
		setOutputDirectory(new File(getWorkingDirectoryPath() + "/DockerScanResults"));
		Path tempDockerImgAnalysePath = null;
		String imageNameRaw = getDockerImageNameTag();
		String workingDirPath = getWorkingDirectoryPath();
		String fullDockerImageName = imageNameRaw.replace("#", ":");

		// An existing tempDockerImgAnalyse folder is reused, along with any content left in it.
		if(Files.notExists(Paths.get(workingDirPath+"/tempDockerImgAnalyse"))) {
			try {
				tempDockerImgAnalysePath = Files.createDirectory(Paths.get(workingDirPath+"/tempDockerImgAnalyse"));
			}
			catch(Exception e)
			{
				System.err.println("Unable to create directory on : "+workingDirPath + " for the follwoing reason : "+e);
				return false;
			}
		}
		else {
			tempDockerImgAnalysePath = Paths.get(workingDirPath+"/tempDockerImgAnalyse");
		}

		if(tempDockerImgAnalysePath != null)
		{
			// This local shadows the field. The field is assigned only just before unzipArchive,
			// once the image file exists.
			File dockerAnalysisTempDirectory = tempDockerImgAnalysePath.toFile();

			if(SystemUtils.IS_OS_LINUX)
			{
				DockerClient dockerClient=null;
				List<Image> images=null;
				System.out.println("Linux Host Detected : Docker connexion through unix");
				System.out.println("Looking for docker agent");
				if(isDockerRunningLinux())
				{
					System.out.println("Docker agent up and running");
					System.out.println("Note: permission on docker.sock file should be added to your user (EG : sudo chown $USER /var/run/docker.sock)");
					try
					{
						DefaultDockerClientConfig config = DefaultDockerClientConfig.createDefaultConfigBuilder()
								.withDockerHost("unix:///var/run/docker.sock").build();
						dockerClient = DockerClientBuilder.getInstance(config).build();
					}
					catch (Exception e)
					{
						System.out.println("Warning: Unable to establish a connection to Docker."+e);
						return false;
					}
					if(dockerClient == null)
					{
						System.err.println("Unable to initiliaze the docker Client correctly");
						return false;
					}

					if(dockerClient.listImagesCmd()!=null)
					{
						images = dockerClient.listImagesCmd().exec();
					}
					boolean imageFound = false;
					// When the daemon lists no images at all, this branch returns false without
					// attempting a pull.
					if (images != null && images.size()>0)
					{

						for (Image image : images) 
						{
							if (image.getRepoTags() != null && image.getRepoTags().length > 0) 
							{
								for (String repoTag : image.getRepoTags()) 
								{
									// Matching is on the exact repo:tag string. "nginx" would not
									// match "nginx:latest".
									if (repoTag.equals(fullDockerImageName)) 
									{
										imageFound = true;
										break;
									}
								}
							}
							if(imageFound)
							{
								System.out.println("Docker image found locally");
								break;
							}
						}
						if(!imageFound)
						{
							try
							{
								System.out.println("Docker image not found locally, attempting to pull from remote repository...");
								dockerClient.pullImageCmd(fullDockerImageName).exec(new PullImageResultCallback()).awaitCompletion();
								System.out.println("Docker image successfully pulled: " + fullDockerImageName);
							}
							catch (InterruptedException e)
							{
								System.err.println("Fail to retrieve docker image for the following reason: " + fullDockerImageName);
								return false;
							}
						}
						try {
							// The .docker extension makes searchAndUnzipFile untar this file as
							// the source.
							File outputFile = new File(tempDockerImgAnalysePath.toFile(), "DockerImage.docker");
							try (InputStream imageStream = dockerClient.saveImageCmd(fullDockerImageName).exec();
									FileOutputStream outputStream = new FileOutputStream(outputFile)) {
								byte[] buffer = new byte[1024];
								int bytesRead;
								while ((bytesRead = imageStream.read(buffer)) > 0) {
									outputStream.write(buffer, 0, bytesRead);
								}
							}
							setSourceDirectory(dockerAnalysisTempDirectory);
							this.dockerAnalysisTempDirectory = dockerAnalysisTempDirectory;
							unzipArchive();
							return true;
						}
						catch(Exception e)
						{
							System.err.printf("Unable to extract docker Image");
							RTExceptionWithStatus.errDiscovery(e);
							return false;
						}
					}
					else
					{
						System.err.printf("No Docker images found");
						return false;
					}
				}
				else {
					System.out.println("Docker agent cannot be found, check that your docker is running properly and try again");
					return false;
				}


			}
			else if(SystemUtils.IS_OS_WINDOWS)
			{
				System.out.println("Windows Host Detected : Docker CLI call through Docker Daemon");
				System.out.println("Check that your Docker Desktop is running properly");
				System.out.println("Note: Only remote Docker Image scan are supported on Windows, no Local scan. Read the Documentation for more information ");
				try {

					if(isDockerRunning())
					{
						System.out.println("Docker Daemon running and reachable");
						System.out.println("Note: Check that the option << Use containerd for pulling and storing images >> in your Docker Desktop setting is enable");
						System.out.println("Pulling Docker Image From Docker CLI");
						ProcessBuilder pullBuilder = new ProcessBuilder("docker","pull",fullDockerImageName);
						Process pullProcess = pullBuilder.start();
						pullProcess.waitFor();

						// This name must match the one derived in extractNewDockerImageFormat so
						// the saved tar is found by tag.
						String tarFileName = tempDockerImgAnalysePath.toString() + "/" + imageNameRaw.replace("/", "_") + ".tar";

						ProcessBuilder saveBuilder = new ProcessBuilder("docker","save","-o",tarFileName,fullDockerImageName);
						Process saveProcess = saveBuilder.start();
						saveProcess.waitFor();
						System.out.println("Docker image successfully pulled: " + imageNameRaw);
						//Utilisation de Docker image pour unzip l'image et la traiter en archived File
						System.out.println("Source Directory overide: "+ dockerAnalysisTempDirectory.toString());
						setSourceDirectory(dockerAnalysisTempDirectory);
						this.dockerAnalysisTempDirectory = dockerAnalysisTempDirectory;
						unzipArchive();
						return true;
					}
					else
					{
						System.err.println("Your Docker Daemon is not running or not reachable, try again with a running docker desktop or more priviglegies");
						return false;
					}
				}

				catch(IOException | InterruptedException ex)
				{
					System.err.println("Fail to retrieve docker image for the following reason: " + imageNameRaw);
					ex.printStackTrace();
					return true;
				}
			}
			else
			{
				System.err.println("The Highlight CLI only support Windows and Linux based OS for now");
				return false;
			}
		}
		else {
			System.err.println("Unable to create directory for downloading docker Image");
			return false;
		}
	}

	private boolean isDockerRunning()
	{
		try {
			ProcessBuilder processBuilder = new ProcessBuilder("docker", "version");
			processBuilder.redirectErrorStream(true);

			Process process = processBuilder.start();

			// Output is merged with stderr so that, on failure, both streams are echoed to the
			// console.
			boolean finished = process.waitFor(10, TimeUnit.SECONDS); // Timeout de 10 secondes

			if (!finished) {
				throw new Exception("Docker version command timeout");
			}

			if (process.exitValue() != 0) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					String line;
					while ((line = reader.readLine()) != null) {
						System.err.println(line);
					}
				}
				throw new Exception("Docker version command returned non-zero exit code");
			}

			return true;
		} catch (Exception e) {
			System.err.println("Unable to communicate with Docker daemon. Is it running?");
			return false;
		}
	}

	private boolean isDockerRunningLinux()
	{
		try {
			// Only the first output line is compared, and only "active" counts. Hosts where
			// systemctl is absent or fails report false.
			ProcessBuilder processBuilder = new ProcessBuilder("sh", "-c", "systemctl is-active docker");
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();

			boolean finished = process.waitFor(10, TimeUnit.SECONDS); 

			if (!finished) {
				throw new Exception("The systemctl command took too long to complete.");
			}

			// Si la sortie de 'systemctl is-active docker' est 'active', Docker est en cours d'exécution
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line = reader.readLine();
				return "active".equals(line);
			}
		} catch (Exception e) {
			System.err.println("An error occurred while checking if Docker is running on Linux:");
			e.printStackTrace();
			return false;
		}
	}

	public static String getFileNameWithoutExtension(String name) 

	{

		return FilenameUtils.removeExtension(name);

	}

	public String getWorkingDirectoryPath() {
		return workingDirectory.getPath();
	}

	public void setWorkingDirectory(File workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	private void setOutputDirectory(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public File getSourceDirectory() {
		return sourceDirectory;
	}

	public void setSourceDirectory(File sourceDirectory) {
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

	public File getPerlAnalyzerDir() {
		return perlAnalyzerDir;
	}

	public String[] getKeywordsFiles() {
		return keywordsFiles;
	}

	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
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
	public void setCompanyId(String companyId) {
		// The value is parsed as an int, so anything beyond 2147483647 throws
		// NumberFormatException even though the field is a long.
		this.companyId = Integer.parseInt(companyId);
	}
	public long getCompanyId() {
		return companyId;
	}
	public long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(String applicationId) {
		// The same int parsing limit applies here as for the company id.
		this.applicationId = Integer.parseInt(applicationId);
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public List<String> getDefaultTechnosPreferences() {
		return defaultTechnosPreferences;
	}

	public void setPerlCmd(String perlCmd) {
		this.perlCmd = perlCmd;
	}
	public String getPerlCmd() {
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

	public void setPackageManager(String packageManager) {
		this.packageManager = packageManager;
	}

	public boolean getAnalyzeBigFiles() {
		return analyzeBigFiles;
	}

	public void setAnalyzeBigFiles() {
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


	public void setPrintAvailableTechnos() {
		this.printAvailableTechnos = true;
	}

	public boolean isPrintAvailableTechnos() {
		return printAvailableTechnos;
	}

	public String getTechnos() {
		return technos;
	}

	public void setTechnos(String technos) {
		this.technos = technos;
	}

	public void setSnapshotLabel(String snapshotLabel) {
		this.snapshotLabel = snapshotLabel;
	}

	public String getSnapshotLabel() {
		return snapshotLabel;
	}

	public void setSnapshotTime(Long snapshotTime) {
		this.snapshotTime = snapshotTime;
	}
	public Long getSnapshotTime() {
		return snapshotTime;
	}

	public String getIgnoreFiles() {
		return ignoreFiles;
	}

	public void setIgnoreFiles(String ignoreFiles) {
		this.ignoreFiles = ignoreFiles;
	}

	public String getDbgSourceList() { return dbgSourceList;};
	public void setDbgSourceList(String dbgSourceList) {  this.dbgSourceList=dbgSourceList;};
	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}

	public String getZipFilePath(){
		return this.zipFilePath; 
	}

	public void setUploadZipFile(String uploadZipFile) {
		this.uploadZipFile = uploadZipFile;
	}

	public String getUploadZipFile() {
		return uploadZipFile;
	}

	public ProcessType getProcessType() {
		return processType;
	}

	public void setProcessType(ProcessType processType) {
		this.processType = processType;
	}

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
	public void setAnalysisDir(File analysisDir) {
		this.analysisDir = analysisDir;
	}

	public void setDbgMatchPatternDetail(boolean dbgMatchPatternDetail) {
		this.dbgMatchPatternDetail = dbgMatchPatternDetail;
	}

	public boolean isDbgMatchPatternDetail() {
		return dbgMatchPatternDetail;
	}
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

	public boolean isAllowGeneratedCode() {
		return allowGeneratedCode;
	}

	public void setAllowGeneratedCode(boolean allowGeneratedCode) {
		this.allowGeneratedCode = allowGeneratedCode;
	}

	public void setIncludeAllDependencies(boolean includeAllDependencies) {
		this.includeAllDependencies = includeAllDependencies;
	}

	public boolean isIncludeAllDependencies() {
		return includeAllDependencies;
	}

	public void setArchivedFileScanDepth(int depth) {
		this.archivedFileScanDepth = depth;
	}
	public int getArchivedFileScanDepth() {
		return archivedFileScanDepth;
	}

	public String getDockerImageNameTag() {
		return dockerImageNameTag;
	}
	public void setDockerImageNameTag(String dockerImgNameTag) {
		this.dockerImageNameTag = dockerImgNameTag;
	}

	public boolean checkDockerImageNameTagValidity() {
		if(dockerImageNameTag!=null)
		{
			// Only the presence of '#' is checked. For example, "nginx#latest" passes, and so does
			// "#".
			if(!dockerImageNameTag.contains("#"))
			{
				System.err.println("DockerImageNameTag doesn't have the right format, your parameter should have the following format 'name#version'");
				return false;
			}
			else 
			{
				return true;
			}
		}
		else {
			return false;
			
		}
		
	}

	public boolean checkDockerImageNameTagExist() {
		// Both null and empty count as no tag.
		if (dockerImageNameTag!=null && dockerImageNameTag.length()>0)
		{
			return true;
		}
		else
		{
			return false;
		}

	}
	public void setDiscoverDir(File discoverDir) {
		this.discoverDir = discoverDir;
	}

	public String getSslBypassServerName() {
		return sslBypassServerName;
	}

	public void setSslBypassServerName(String sslBypassServerName) {
		this.sslBypassServerName = sslBypassServerName;
	}
}
