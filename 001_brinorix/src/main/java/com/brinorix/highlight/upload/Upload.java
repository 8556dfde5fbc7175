package com.brinorix.highlight.upload;

import com.brinorix.highlight.Analysis;
import com.brinorix.highlight.RTExceptionWithStatus;
import com.brinorix.highlight.business.Application;
import com.brinorix.highlight.business.ApplicationResultStatus;
import com.brinorix.highlight.business.BusinessDate;
import com.brinorix.highlight.business.BusinessUnit;
import com.brinorix.highlight.common.result.ResultType;
import com.brinorix.highlight.common.scan.AnalysisStatus;
import com.brinorix.highlight.dto.applicationresult.ApplicationResultDTO;
import com.brinorix.highlight.util.ErrorWrappedResponse;
import com.brinorix.highlight.util.RestTemplateSSL;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

/** Purpose: Uploading back analysis to the web-server
 */

public class Upload {

    private static final String CLOUD_DETAIL_FILE_PATTERN = "clouddetail_";

	// Internal
	private static final Logger consoleLogger = LoggerFactory.getLogger("console");
	private final Logger logger = LoggerFactory.getLogger("highlight");
	
	private RestTemplateSSL restTemplate;
	private Analysis analysis;
	private Application application;
	private BusinessUnit businessUnit;

	/**
	 * Credentials are chosen in priority order: a token wins, then basic auth, and only when both
	 * are null are login and password used.
	 */
	private Upload(Analysis analysis){
	    this.analysis = analysis;
		if ( analysis.getTokenAuth() == null ) {
			if ( analysis.getBasicAuth() == null) {
				restTemplate = new RestTemplateSSL(RestTemplateSSL.CredentialType.UserPassword, analysis.getLogin(),
						analysis.getPassword(), analysis.getServerUrl(), analysis.getConnectTimeout(), analysis.getReadTimeout());
			}
			else {
				restTemplate = new RestTemplateSSL(RestTemplateSSL.CredentialType.BasicAuth, analysis.getBasicAuth(),
						analysis.getServerUrl(), analysis.getConnectTimeout(), analysis.getReadTimeout());
			}
		}
		else {
			restTemplate = new RestTemplateSSL(RestTemplateSSL.CredentialType.Token, analysis.getTokenAuth(),
					analysis.getServerUrl(), analysis.getConnectTimeout(), analysis.getReadTimeout());
		}
	}
	
	private void fetchCompanyId() {
		String theUrl = analysis.getServerUrl() + "/WS/companies/" +analysis.getCompanyId()
				+ "?full=false&companySwitch=" + analysis.getCompanyId();
		HttpEntity<String> requestEntity = restTemplate.transformEntity("parameters");
		try{
			ResponseEntity<ErrorWrappedResponse<BusinessUnit>> response =restTemplate.exchange(
					theUrl,
				HttpMethod.GET,
				requestEntity,
				new ParameterizedTypeReference<ErrorWrappedResponse<BusinessUnit>>() {});
			if (response.getStatusCode().is2xxSuccessful()) {
				businessUnit = response.getBody().getResult();
			}
		}
		catch(RestClientException rce){
			// An SSL failure is reported with the SSLException itself as the cause, so the TLS
			// problem is not hidden behind the generic "Failed to fetch company" message.
			if ( rce.getCause() instanceof SSLException)
				RTExceptionWithStatus.errUpload( rce.getCause() );
			RTExceptionWithStatus.errUpload(
				new IllegalArgumentException("Failed to fetch company with id='" + analysis.getCompanyId() + "'", rce));
		}
	}
	
	private void fetchApplicationId() {
		String theUrl = analysis.getServerUrl() + "/WS/applications/" + analysis.getApplicationId()
				+ "?companySwitch=" + analysis.getCompanyId();
		HttpEntity<String> requestEntity = restTemplate.transformEntity("parameters");
		try{
			ResponseEntity<ErrorWrappedResponse<Application>> response = restTemplate.exchange(
				theUrl,
				HttpMethod.GET,
				requestEntity,
				new ParameterizedTypeReference<ErrorWrappedResponse<Application>>() {});
			if (response.getStatusCode().is2xxSuccessful()) {
				this.application = response.getBody().getResult();
				// An archived application stops the upload before any application result is
				// created on the server.
				if ( this.application.isArchived() ){
				    RTExceptionWithStatus.errUpload(new IllegalArgumentException(
						"Failed to upload application with id='" + analysis.getApplicationId() + "' is archived"));
                }
			}
		}
		catch (RestClientException rce){
            RTExceptionWithStatus.errUpload(
                new IllegalArgumentException("Failed to fetch application with id='" + analysis.getApplicationId() + "'", rce));
		}
	}
	
	private ApplicationResultDTO createApplicationResult() {
		// application stays null when the fetch did not return 2xx, and process() then throws "No
		// application result could be created".
		if ( application == null ) {
			return null;
		}

		ApplicationResultDTO applicationResult = new ApplicationResultDTO();
		applicationResult.setApplicationId(application.getId());
		// The result starts as ongoing; submitApplicationResult later moves it to closing.
		applicationResult.setStatus(ApplicationResultStatus.ongoing);
		//ScanResults
		applicationResult.setResultType(ResultType.Scan);
		// Set snapshot date
		Long time = analysis.getSnapshotTime();
		// Snapshot date and label are sent only when given; a null leaves the field unset in the
		// request.
		if ( null != time ) {
		    applicationResult.setSnapshotDate( new BusinessDate( time ) );
        }
		// Set snapshot label
		String label = analysis.getSnapshotLabel() ;
		if ( null != label ) {
		    applicationResult.setName(label);
		}

		String theUrl = analysis.getServerUrl() + "/WS/applicationResult?companySwitch=" + analysis.getCompanyId();
		HttpEntity<ApplicationResultDTO> requestEntity = restTemplate.transformEntity(applicationResult);
		try {
			ResponseEntity<ErrorWrappedResponse<ApplicationResultDTO>> response =
				restTemplate.exchange(theUrl,
						HttpMethod.POST,
						requestEntity,
						new ParameterizedTypeReference<ErrorWrappedResponse<ApplicationResultDTO>>() {});
			if (response.getStatusCode().is2xxSuccessful()) {
				// The server's copy replaces the local DTO so later calls use the id the server
				// assigned.
				applicationResult = response.getBody().getResult();
			}
		}
		catch(RestClientException rce)
        {
            RTExceptionWithStatus.errUpload(
                 new Exception("Failed to create application result to upload to with "
                + getCompanyAndApplicationString() + " message :"
                        + Optional.ofNullable(rce.getMessage()).orElse("<none>"),
                         rce ) );
        }

		return applicationResult;
	}

	/**
	 * Called only when not appending: with scanOnly=true it deletes earlier scan data from this
	 * result before new files are sent.
	 */
	private void removeAnalysisFromResult(ApplicationResultDTO applicationResult) {
		String theUrl = analysis.getServerUrl()
				+ "/WS/applicationResult/" + applicationResult.getId() + "/analyze?scanOnly=true&companySwitch="
				+ analysis.getCompanyId();
		HttpEntity<String> requestEntity = restTemplate.transformEntity("parameters");
		try {
			restTemplate.exchange(
				theUrl,
				HttpMethod.DELETE,
				requestEntity,
				new ParameterizedTypeReference<String>() {});
		}
		catch(RestClientException rce)
		{
		    RTExceptionWithStatus.errUpload(
				new Exception("Failed to delete previous application result with id='" + applicationResult.getId()
					+ "' and " + getCompanyAndApplicationString(), rce ) );
		}
	}
	
	/**
	 * Needs both businessUnit and application to have been fetched.
	 */
	private String getCompanyAndApplicationString() {
	    return "company [name='" + businessUnit.getName() + "',id='" + businessUnit.getId()
        + "'] and application [name='" + application.getName() + "',id=" + application.getId() + "]" ;
	}

	private void uploadAnalysis(ApplicationResultDTO applicationResult)  {
		LinkedMultiValueMap<String,Object> map = new LinkedMultiValueMap<>();
		String theUrl = analysis.getServerUrl() + "/WS/applicationResult/campaigns/applications/"
				+ applicationResult.getId() + "/analyzecmd?companySwitch=" + analysis.getCompanyId();
		File[] dirFiles = analysis.getAnalysisDir().listFiles();
		// CloudReady files are sent last
		File[] fileList = dirFiles == null ? null : Arrays.stream(dirFiles)
                .filter( f ->  ! f.getName().toLowerCase().startsWith(CLOUD_DETAIL_FILE_PATTERN))
                .sorted( (a,b)-> {
                   // A path containing "CloudReady" sorts after the other file. Other pairs
                   // compare equal, and sorted() is stable on this ordered stream, so they keep
                   // listFiles() order.
                   if ( a.getPath().contains( "CloudReady") ) return 1 ;
                   else if ( b.getPath().contains("CloudReady") ) return -1 ;
                   else return 0 ;
               })
                .toArray( File[]::new) ;
		if (fileList != null) {
			for (File fileSent : fileList) {
				// Only regular files whose path ends in ".csv" (case-sensitive) are posted, each
				// in its own request.
				if (!fileSent.isDirectory() && fileSent.getPath().endsWith(".csv") && fileSent.exists()) {
					// The map is reused across files and cleared after a 2xx or a refused-format
					// response, so each request carries one file/filename pair.
					map.add("file", new FileSystemResource(fileSent));
					map.add("filename", fileSent.getName());
					HttpEntity<LinkedMultiValueMap<String, Object>>  requestEntityA = restTemplate.transformMultiPartEntity(map);
					try {
						ResponseEntity<String> result = restTemplate.exchange(theUrl, HttpMethod.POST, requestEntityA, String.class);
						if (result.getStatusCode().is2xxSuccessful()) {
							consoleLogger.info("Uploading file '{}' to application result id='{}' with {}", 
									fileSent.getName(), applicationResult.getId(), getCompanyAndApplicationString() );
							map.clear();
						}

					} catch (HttpClientErrorException httpException) {
						// A client error with this status text means the server refused the file
						// type. That file is only logged and skipped so the rest still go; any
						// other client error goes to errUpload.
						if (httpException.getStatusText().equals("highlight.server.client.incorrect.file.type")) {
                            consoleLogger.error("Uploading file '{}' to application result id='{}' with {} failed: file refuse due to incorrect format (binary, or other  ...)",
                                    fileSent.getName(), applicationResult.getId(), getCompanyAndApplicationString());
                            map.clear();
                        }
						else {
                            RTExceptionWithStatus.errUpload(new Exception("Failed to upload file '" + fileSent.getName() + "' to application result id='" +
									applicationResult.getId() + "' with " + getCompanyAndApplicationString(), httpException));
                        }
					}
					catch(RestClientException rce){
                        RTExceptionWithStatus.errUpload( new Exception("Failed to upload file '" + fileSent.getName() + "' to application result id='" +
								applicationResult.getId() + "' with " + getCompanyAndApplicationString(), rce));
					}
				}
				else {
					logger.info("{} is not sent ", fileSent.getName());
				}
			}
		}
	}

	private void unzipFile(){
		String analysisPath = analysis.getUploadZipFile() ;

		// The archive is extracted flat into the analysis directory. Directory entries are
		// skipped, so files inside subfolders are written only if their parent folders already
		// exist.
		try (ZipFile file = new ZipFile( analysisPath)) {
			FileSystem fileSystem = FileSystems.getDefault();
			Enumeration<? extends ZipEntry> entries = file.entries();

			String uncompressTargetPath = analysis.getAnalysisDir().getPath() ;
			Path targetDir = fileSystem.getPath(uncompressTargetPath).toAbsolutePath().normalize();

			while(entries.hasMoreElements()){
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					logger.error( "Incorrect zip file contain subdirectory" );
					continue ;
				}
				// Refuse entries that would be written outside the target directory
				if (!targetDir.resolve(entry.getName()).normalize().startsWith(targetDir)) {
					logger.error( "Incorrect zip file entry outside target directory: " + entry.getName() );
					continue ;
				}

				InputStream is = file.getInputStream(entry);
				BufferedInputStream bis = new BufferedInputStream(is);

				String uncompressedFileName = uncompressTargetPath + File.separator + entry.getName();
				Path uncompressedFilePath = fileSystem.getPath(uncompressedFileName);
				// createFile throws if the file already exists. The IOException is caught outside
				// the loop, so extraction stops at that entry.
				Files.createFile(uncompressedFilePath);

				FileOutputStream fileOutput = new FileOutputStream(uncompressedFileName);

				while(bis.available() > 0){
					fileOutput.write(bis.read());
				}
				fileOutput.close();
				logger.info("Written :" + entry.getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void waitForApplicationResultUploadProcess(ApplicationResultDTO applicationResult) {
		String theUrl = analysis.getServerUrl()
				+ "/WS/applicationResult/" + applicationResult.getId() + "/uploadstatus?companySwitch="
				+ analysis.getCompanyId();
		AnalysisStatus status = AnalysisStatus.Processing;
		// With a 10 s sleep and 10 s decrement per poll, this allows at most 65 status requests,
		// roughly 650 s plus request time. If status is still Processing afterwards, neither
		// branch below fires and submission goes ahead.
		int waitTime = 650; // in seconds

		while ((status == AnalysisStatus.Processing) && (waitTime > 0)) {
			HttpEntity<String> requestEntity = restTemplate.transformEntity("parameters");
			ResponseEntity<ErrorWrappedResponse<AnalysisStatus>> response =
					restTemplate.exchange(theUrl, HttpMethod.GET, requestEntity,
							new ParameterizedTypeReference<ErrorWrappedResponse<AnalysisStatus>>() {});
			status = response.getBody().getResult();
			try {
				TimeUnit.SECONDS.sleep(10);
			} catch (InterruptedException e) {
				logger.trace("waitForApplicationResultUploadProcess" , e );
			}
			waitTime -= 10;
		}

		// Only Fail aborts; CompleteWithWarning just logs and continues.
		if ( status == AnalysisStatus.Fail ) {
			RTExceptionWithStatus.errUpload(new Exception("At least one uploaded file contain unrecoverable error"));
	 	}
		if ( status  == AnalysisStatus.CompleteWithWarning ) {
			consoleLogger.info( "At least one uploaded file will be ignored by process. But result will treated for other files" );
		}
	}
	
	private void submitApplicationResult(ApplicationResultDTO applicationResult) {
		// Switching the status to closing and PUTting it back is what submits the result.
		applicationResult.setStatus(ApplicationResultStatus.closing);
		String theUrl = analysis.getServerUrl() + "/WS/applicationResult/" + applicationResult.getId()
				+ "?companySwitch=" + analysis.getCompanyId();
		HttpEntity<ApplicationResultDTO> requestEntity = restTemplate.transformEntity(applicationResult);
		try {
			ResponseEntity<ErrorWrappedResponse<ApplicationResultDTO>> result = restTemplate.exchange(theUrl,
					HttpMethod.PUT,
					requestEntity,
					new ParameterizedTypeReference<ErrorWrappedResponse<ApplicationResultDTO>>() {});
			if (result.getStatusCode().is2xxSuccessful()) {
				consoleLogger.info("Uploading submission for application result id='{}' with {}",
						applicationResult.getId(), getCompanyAndApplicationString());
			} else if (result.getStatusCode().is4xxClientError()) {
				consoleLogger.info("Uploading empty result is reject by the server. Please check the --technologies option is not too restrictive. ");
				RTExceptionWithStatus.errUpload(new Exception("Failed to upload empty result"));
			}
		}
		catch(RestClientException rce){
			// The exact message for missing survey answers only warns. The result stays
			// unsubmitted and process() still finishes normally.
			if (rce.getMessage().equals("400 highlight.server.client.campaignApplication.update.IncompleteSurvey")) {
				consoleLogger.warn("Warning: Result has not been submitted due to missing survey answers");
			}
			else {
                RTExceptionWithStatus.errUpload(new Exception(
					"Failed to upload submission for application result id='" + applicationResult.getId()
							+ "' with " + getCompanyAndApplicationString() + " message: " + rce.getMessage(), rce));
			}
		}
	}

	/**
	 * Order matters: company and application are fetched first because later messages and the
	 * result itself use them. Old scan data is removed, and the zip extracted, before
	 * uploadAnalysis reads the analysis directory. The server must finish processing before
	 * submission.
	 */
	public void process() throws Exception {
		logger.info( "Upload start");
		fetchCompanyId();
		fetchApplicationId();
		ApplicationResultDTO applicationResult = createApplicationResult();
		if ( null != applicationResult ) {
			if (!analysis.isAppendResult()) {

				removeAnalysisFromResult(applicationResult);
			}

			if ( analysis.getProcessType() == Analysis.ProcessType.UploadAnalysisZip) {
				unzipFile();
			}
			uploadAnalysis(applicationResult);
			// With skipSubmit the files stay uploaded, but the result is left ongoing.
			if ( ! analysis.isSkipSubmit() ) {
				waitForApplicationResultUploadProcess(applicationResult);
				submitApplicationResult(applicationResult);
			}
			logger.info("Upload end");
		}
		else throw new Exception( "No application result could be created");
	}

	public static Upload getUpload(Analysis analysis){
		return new Upload(analysis);
	}
}
