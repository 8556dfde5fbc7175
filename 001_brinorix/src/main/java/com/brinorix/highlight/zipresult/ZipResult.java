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

public class ZipResult {

	/** Logger of process */
	private final Logger logger = LoggerFactory.getLogger("highlight");
    private static final Logger consoleLogger = LoggerFactory.getLogger("console");
	private Analysis analysis;
	private static final String CLOUD_DETAIL_FILE_PATTERN="clouddetail_";
	/**
	 * Constructor
	 */
	private ZipResult(Analysis analysis) {
		this.analysis = analysis;
	}


	/**
	 * Write one file to Zip file
	 * @param pathFile The path of the file
	 * @param zipStream Zip file stream
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void writeToZipFile(final String pathFile, final ZipOutputStream zipStream)  throws FileNotFoundException, IOException {
		logger.info("Writing file to zip : {}", pathFile);

		File aFile = new File(pathFile);
		FileInputStream fis = new FileInputStream(aFile);
		// The entry is named by file name only, so every file lands at the root of the archive.
		ZipEntry zipEntry = new ZipEntry(aFile.getName());
		zipStream.putNextEntry(zipEntry);

		byte[] bytes = new byte[1024];
		int length;
		// read returns -1 only at end of stream, so a zero-length read just writes nothing.
		while ((length = fis.read(bytes)) >= 0) {
			zipStream.write(bytes, 0, length);
		}

		zipStream.closeEntry();
		fis.close();
	}

	/**
	 * Zip the csv files of the analysis directory, except the cloud detail files,
	 * into the zip file of the analysis
	 */
	private void zipAnalysis() {
		File[] fileList = analysis.getAnalysisDir().listFiles();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(analysis.getZipFilePath());
		} catch (FileNotFoundException e) {
			RTExceptionWithStatus.errZipResult(new Exception("Incorrect path for zip file or no access : '"+analysis.getZipFilePath()));
			logger.error("Incorrect path for zip file or no access : {}", analysis.getZipFilePath());
		}
		// When the output stream could not be opened, the error has already been reported and no
		// archive is written.
		if (fos != null) {
			ZipOutputStream zipOS = new ZipOutputStream(fos);
			// For all file
			try {
				for (File fileSent : fileList) {
					// Only plain files ending in ".csv" are kept, and that suffix test is
					// case-sensitive. The clouddetail_ prefix test ignores case, so
					// "CloudDetail_a.csv" is skipped and "a.CSV" is never zipped.
					if( ! fileSent.isDirectory() && fileSent.getPath().endsWith(".csv") && fileSent.exists() && !fileSent.getName().toLowerCase().startsWith(CLOUD_DETAIL_FILE_PATTERN)) {
						writeToZipFile(fileSent.getPath(), zipOS);
					}else{
						logger.info("{} is not sent ", fileSent.getName());
					}
				}
			} catch (IOException e) {
				// The first write failure ends the loop, so later files are left out, but the
				// finally block still closes the archive.
				RTExceptionWithStatus.errZipResult(e);
				logger.error("Impossible to write zip to disk");
			} finally {
				// The zip stream is closed before the file stream so that its trailing directory
				// reaches the file.
				try {
					zipOS.flush();
					zipOS.close();
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void process() throws Exception {
	  logger.info("Zip result start");
		zipAnalysis();
		logger.info("Zip result end");
	}


	/**
	 * @return a new ZipResult for the analysis
	 */
	public static ZipResult getPackageZip(Analysis analysis) {
		return new ZipResult(analysis);
	}


}
