package com.brinorix.highlight.zipresult;

import com.brinorix.highlight.Analysis;
import com.brinorix.highlight.RTExceptionWithStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ZipResult Class responsible for zipping the analysis results.
 * The class handles the zipping of CSV files, excluding temporary files like 
 * CloudDetail_* and GreenDetail_* files.
 */
public class ZipResult {	
	
    // Patterns for files - για να αναγνωρίζουμε προσωρινά αρχεία
    private static final String CLOUD_DETAIL_FILE_PATTERN = "clouddetail_";
    private static final String GREEN_DETAIL_FILE_PATTERN = "greendetail_";
	private static final Logger consoleLogger = LoggerFactory.getLogger("console");

    // για να προσδιορίσουμε το όνομα του αρχείου εξάρτησης
    private static final String DBG_DEPENDENCIES = "maven_dependencies";
    private static final String AGENTIC_READINESS_FILE = "agentic_readiness.json";

    // packaging object
	private Analysis analysis;
	
	/**
	 * Logger : 
	 * - logger for internal logs
	 * - consoleLogger for regular logs (console and file if specified)
	 */
	private final Logger logger = LoggerFactory.getLogger("highlight");
	
	
	/**
	 * constructor
	 * @param analysis
	 */
	private ZipResult(Analysis analysis) {
		
		this.analysis=analysis;
		
	}
	
	/**
	 * add a file to the zip package
	 * @param path
	 * @param zipStream
	 * @param dirNum index appended to the entry name, null to keep the file name
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	 private void writeToZipFile(String path, ZipOutputStream zipStream, Integer dirNum)
	        throws FileNotFoundException, IOException {

	        // another instance of the file
	        logger.info("Writing file to zip : {}", path);
	        File aFile = new File(path);

	        // prepare the file while reading it from the source, closed on any outcome
	        try (FileInputStream fis = new FileInputStream(aFile)) {

	            // create a new zip entry
	            ZipEntry zipEntry = new ZipEntry(entryName(aFile, dirNum));

	            // make a new zip entry for the file
	            zipStream.putNextEntry(zipEntry);

	            byte[] bytes = new byte[1024];
	            int length;
	            while ((length = fis.read(bytes)) >= 0) {
	                zipStream.write(bytes, 0, length);
	            }

	            // close the Zip Entry
	            zipStream.closeEntry();
	        }
	 }
	
	/**
	 * Name of a result file in the zip, and in the upload of several source roots
	 * @param aFile
	 * @param dirNum index appended to the file name, null to keep the file name
	 */
	public static String entryName(File aFile, Integer dirNum) {
	        String entryName = aFile.getName(); // keep base name
	        if (dirNum != null) {
	            int dotIndex = entryName.lastIndexOf('.');
	            String ext = (dotIndex >= 0) ? entryName.substring(dotIndex) : "";
	            entryName = entryName.substring(0, dotIndex >= 0 ? dotIndex : entryName.length())
	                    + "_" + dirNum + ext;
	        }
	        return entryName;
	}

	/**
	 * Zip Analysis object (folder or folders when multi source).
	 * Include csv files and agentic readiness file (except quick scan ones: CloudDetail_* and greenDetail_*).
	 */
	private void zipAnalysis() {

		// a zip file is created
		FileOutputStream fos = null;
		this.analysis.getAnalysisDir().listFiles();

		try {
			fos = new FileOutputStream(this.analysis.getZipFilePath());
		} catch (FileNotFoundException e) {
			RTExceptionWithStatus.errZipResult(new Exception("Incorrect path for zip file or no access : '"+this.analysis.getZipFilePath()));
			logger.error("Incorrect path for zip file or no access {}", this.analysis.getZipFilePath());
		}

		// verification
		if (fos != null) {
			ZipOutputStream zipOS = new ZipOutputStream(fos);
			try {
				// index passed in multi source mode, null if single dir
				this.analysis.forEachAnalysisDir(dirNum -> zipAnalysisSingle(zipOS, dirNum));
			} finally {
				try {
					// closing the written zip
					zipOS.flush();
					zipOS.close();
					fos.flush();
					fos.close();
				} catch (IOException e) {
					// a zip that cannot be completed is a failed zip
					RTExceptionWithStatus.errZipResult(e);
				}
			}
		}
	}

	/**
	 * Zip csv files and agentic readiness file of the current analysis directory,
	 * except AmaCloudCheck files (CloudDetail_* and greenDetail_*) and maven_dependencies files.
	 * If writing fails, an error is reported and logged.
	 * @param zipOS
	 * @param dirNum index appended to entry names, null for a single directory
	 */
	private void zipAnalysisSingle(ZipOutputStream zipOS, Integer dirNum) {

		File[] fileList = this.analysis.getAnalysisDir().listFiles();

		// verification that zipOS is correctly set
		if (zipOS != null) {
			try {
				for (File fileSent : fileList) {
					boolean isCsv = fileSent.getPath().endsWith(".csv");
					boolean isAgenticReadiness = fileSent.getName().equalsIgnoreCase(AGENTIC_READINESS_FILE);
					if (!fileSent.isDirectory() && (isCsv || isAgenticReadiness) && fileSent.exists()
							&& !fileSent.getName().toLowerCase().startsWith(CLOUD_DETAIL_FILE_PATTERN)
							&& !fileSent.getName().toLowerCase().startsWith(GREEN_DETAIL_FILE_PATTERN)
                            && !fileSent.getName().toLowerCase().startsWith(DBG_DEPENDENCIES)) {
						writeToZipFile(fileSent.getPath(), zipOS, dirNum);
					} else {
						logger.info("{} is not sent ", fileSent.getName());
					}
				}
			} catch (IOException e) {
				RTExceptionWithStatus.errZipResult(e);
				logger.error("Impossible to write zip to disk");
			}
		}
	}
	

	/**
	 * Process to create a complete Analysis package (zip).
	 * Files are zipped with all csv present in the given directory
	 * 
	 * @throws Exception
	 */
	public void process() throws Exception {

		// zip Analysis object
		logger.info("Zip result start");
		
		this.zipAnalysis();

		logger.info("Zip result end");
		
	}


	/**
	 * Returning a package (factory method)
	 * @param analysis
	 */
	public static ZipResult getPackageZip(Analysis analysis) {

		return new ZipResult(analysis);
	}
}
