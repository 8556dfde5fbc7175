/*
 * Pushes analysis results to a Highlight server over REST, driven by process(). It waits until the
 * server reports a free CLI upload slot, then loads the company and the application, and creates
 * an application result and sets its scan options. It can then clear the result's earlier analysis
 * data and extract a result zip into the analysis directory, and it uploads each CSV or agentic
 * readiness file before submitting the result. The businessUnit and application fields filled by
 * the two fetch steps are shared state: later steps read the application id, and
 * getCompanyAndApplicationString dereferences both, so the fetches must run first. Each server
 * call after the slot check uses one counter pattern: a loop keeps calling until the counter
 * passes RETRY_LIMIT, and a success or a deliberate stop sets it past the limit (100, or 16 in
 * submit).
 */
package com.brinorix.highlight.upload;

import static com.brinorix.highlight.RTExceptionWithStatus.errUpload;

import com.brinorix.highlight.Analysis;
import com.brinorix.highlight.zipresult.ZipResult;
import com.brinorix.highlight.business.ApplicationResultStatus;
import com.brinorix.highlight.business.BusinessDate;
import com.brinorix.highlight.common.result.ResultScanOption;
import com.brinorix.highlight.common.result.ResultType;
import com.brinorix.highlight.business.Application;
import com.brinorix.highlight.business.BusinessUnit;
import com.brinorix.highlight.dto.applicationresult.ApplicationResultDTO;
import com.brinorix.highlight.util.ErrorWrappedResponse;
import com.brinorix.highlight.util.RestTemplateSSL;
import com.brinorix.highlight.util.RestTemplateSSL.CredentialType;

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
import java.util.EnumMap;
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
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * Engine to upload an analysis results to Highlight
 */
public class Upload {
	/**
	 * Files whose lower-cased names start with this prefix or the green prefix are dropped in
	 * uploadAnalysisSingle before sorting.
	 */
	private static final String CLOUD_DETAIL_FILE_PATTERN = "clouddetail_";
	private static final String GREEN_DETAIL_FILE_PATTERN = "greendetail_";
	/**
	 * Lower-cased paths ending with this name or with AGENTIC_READINESS_FILE sort to the end of
	 * the upload order. The readiness file is also the only non-CSV file that is uploaded.
	 */
	private static final String APPLICATION_DETAIL_FILE_PATTERN = "appdatadetails.csv";
	private static final String AGENTIC_READINESS_FILE = "agentic_readiness.json";
	private final Logger logger = LoggerFactory.getLogger("highlight");
	private static final Logger consoleLogger = LoggerFactory.getLogger("console");
	/**
	 * Source of every server URL, company and application id, credential, timeout and upload
	 * option. It is set once in the constructor.
	 */
	private Analysis analysis;

	/**
	 * Filled by uploadApplication and explicitCompanyVersion. Each stays null until its fetch gets
	 * a 2xx response.
	 */
	private Application application;
	private BusinessUnit businessUnit;
	/**
	 * Seconds that process sleeps between two slot checks.
	 */
	private static final long WAIT_UPLOAD_SLOT_TIME = 65L;

	/**
	 * Number of retries after the first attempt. The counter runs 0..15, giving up to 16 attempts
	 * per call: about 75 s of waiting with the 5 s pause, and about 15 minutes for a file upload
	 * with its 60 s pause.
	 */
	public final static int RETRY_LIMIT = 15;

	/**
	 * Built in the constructor. It supplies the RestTemplate and wraps request bodies through
	 * transformEntity or transformMultiPartEntity.
	 */
	RestTemplateSSL restTemplateSSL;

	/**
	 * Constructor
	 * 
	 * @param analysis Description of the analysis object
	 */
	private Upload(Analysis analysis) {
		// Credentials are picked by precedence: a token wins, then a basic auth value, then login
		// and password. The connect and read timeouts come from the analysis in all three cases.
		this.analysis = analysis;
		// Setup the rest template.
		if (analysis.getTokenAuth() == null) {
			if (analysis.getBasicAuth() == null) {
				restTemplateSSL = new RestTemplateSSL(CredentialType.UserPassword, null, analysis.getLogin(),
						analysis.getPassword(),analysis.getConnectTimeout(), analysis.getReadTimeout());
			}else {
				restTemplateSSL= new RestTemplateSSL (CredentialType.BasicAuth,analysis.getBasicAuth(),null,null ,analysis.getConnectTimeout(), analysis.getReadTimeout());
				
			 }
		} else 
			restTemplateSSL = new RestTemplateSSL(CredentialType.Token, analysis.getTokenAuth(), null, null ,analysis.getConnectTimeout(), analysis.getReadTimeout());
		// The bypass server name is passed on only when one is configured.
		if (analysis.getSslBypassServerName() != null){
			restTemplateSSL.setByPassServerName(analysis.getSslBypassServerName());
		}
		}
	
	/**
	 * This check check if there is an available slot to upload the result
	 * @return true if a slot is available
	 */
	private boolean isAvailableCliUploadSlot() {
		// build the request
		String theUrl = analysis.getServerUrl() + "/WS2/companies/cli/rate";
		// A slot counts as free only when the body is exactly Boolean.TRUE, so a false or empty
		// body makes process wait. Only HTTP 429 is read as no slot; any other failure, including
		// an unreachable server, lets the upload go ahead.
		try {
			HttpHeaders headers = new HttpHeaders();
			headers.add("X-Cast-Highlight-Source", "CLI"); 
			ResponseEntity<Boolean> responseEntity = restTemplateSSL.getRestTemplate().exchange(theUrl, HttpMethod.GET,
					new HttpEntity<String>(headers), Boolean.class);
			return Boolean.TRUE.equals(responseEntity.getBody());
		}  catch (RestClientException rce) {
			// Too many requests: no slot is available
			if ( rce instanceof HttpStatusCodeException && ((HttpStatusCodeException) rce).getStatusCode().equals(HttpStatus.TOO_MANY_REQUESTS)) {
				return false;
			} else {
				// Other case, whatever, let's consider we can go on
				return true;				
			}
		} catch (Exception e) {
			// If there was an issue (server down, whatever)
			return true;
		}
	}

	/**
	 * Fetch the company (this also check the company id)
	 * 
	 */
	private void fetchCompanyId() {
		// build the request
		String theUrl = analysis.getServerUrl() + "/WS/companies/" + analysis.getCompanyId()
				+ "?full=false&companySwitch=" + analysis.getCompanyId();
		// The GET carries no body. The loop re-calls explicitCompanyVersion until the counter it
		// returns exceeds RETRY_LIMIT.
		HttpEntity<String> requestEntity = restTemplateSSL.transformEntity((String) null);
		int retry = 0;
		while (retry <= RETRY_LIMIT ) {
			retry = explicitCompanyVersion(retry, theUrl, requestEntity);
		}

	}

	/**
	 * One attempt to load the company, returning the updated counter: 100 after any response that
	 * did not throw, or retry + 1 after a 5 s pause on a failure below the limit. A 2xx body fills
	 * businessUnit; a non-2xx response that does not throw still ends the loop, with businessUnit
	 * left null.
	 */
	private int explicitCompanyVersion(int retry, String theUrl, HttpEntity<String> requestEntity) {
		try {
			ResponseEntity<ErrorWrappedResponse<BusinessUnit>> response = restTemplateSSL.getRestTemplate().exchange(
					theUrl, HttpMethod.GET, requestEntity,
					new ParameterizedTypeReference<ErrorWrappedResponse<BusinessUnit>>() {
					});
			if (response.getStatusCode().is2xxSuccessful()) {
				businessUnit = response.getBody().getResult();
			}
			retry=100;
		} catch (RestClientException rce) {
			// 401 and 403 are reported as bad credentials, apart from the generic retry handling
			// that follows.
			if( rce instanceof HttpClientErrorException) {
				HttpStatus statusCode = HttpStatus.valueOf(((HttpClientErrorException) rce).getStatusCode().value());
				if ((statusCode.equals(HttpStatus.UNAUTHORIZED)
						||statusCode.equals(HttpStatus.FORBIDDEN))) {
					consoleLogger.info("Incorrect credentials or invalid token, please check");
					errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",rce));
				}
			}
			if ( retry < RETRY_LIMIT ) {
				logger.info("RETRY FETCH COMPANY ID "+retry);
				retry++;
				try {
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e) {
					logger.trace("wait for retry", e);
				}
			} else {
				//limit reach rethrow exception with status
				if(rce.getCause() instanceof SSLException) {
					errUpload(rce.getCause());
				}
				errUpload(new IllegalArgumentException("Failed to fetch company with id='" + analysis.getCompanyId() + "'", rce));
			}
		}
		return retry;
	}

	/**
	 * Fetch the application (this also check the application id)
	 * 
	 */
	private void fetchApplicationId() {
		String theUrl = analysis.getServerUrl() + "/WS/applications/" + analysis.getApplicationId() + "?companySwitch="
				+ analysis.getCompanyId();
		// build requet
		HttpEntity<String> requestEntity = restTemplateSSL.transformEntity((String) null);
		int retry = 0;
		while (retry <= RETRY_LIMIT) {
			retry=uploadApplication(retry,  theUrl, requestEntity);
		}

	}

	/**
	 * One attempt to load the application, with the same counter contract as
	 * explicitCompanyVersion. An application that comes back archived is reported as an upload
	 * error naming its id.
	 */
	private int uploadApplication(int retry, String theUrl, HttpEntity<String> requestEntity) {
		try {
			ResponseEntity<ErrorWrappedResponse<Application>> response = restTemplateSSL.getRestTemplate().exchange(
					theUrl, HttpMethod.GET, requestEntity,
					new ParameterizedTypeReference<ErrorWrappedResponse<Application>>() {
					});
			if (response.getStatusCode().is2xxSuccessful()) {
				application = response.getBody().getResult();
				if (application.isArchived())
					errUpload(new IllegalArgumentException("Failed to upload application with id='"
							+ analysis.getApplicationId() + "' is archived"));
			}
			retry=100;
		} catch (RestClientException rce) {
			if( rce instanceof HttpClientErrorException) {
				HttpStatus statusCode = HttpStatus.valueOf(((HttpClientErrorException) rce).getStatusCode().value());
				if ((statusCode.equals(HttpStatus.UNAUTHORIZED)
						||statusCode.equals(HttpStatus.FORBIDDEN))) {
					consoleLogger.info("Incorrect credentials or invalid token, please check");
					errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",rce));
				}
			}
			if ( retry < RETRY_LIMIT ) {
				logger.info("RETRY FETCH APPLICATION ID "+retry);
				retry++;
				try {
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e) {
					logger.trace("wait for retry", e);
				}
			} else //limit reach rethrow exception with status
				errUpload(new IllegalArgumentException(
						"Failed to fetch application with id='" + analysis.getApplicationId() + "'", rce));
		}
		return retry;
	}

	/**
	 * Builds an ongoing Scan result to receive the files. It returns null when no application was
	 * loaded, which process turns into an exception. The snapshot date and the name are set only
	 * when the analysis supplies them.
	 */
	private ApplicationResultDTO createApplicationResult() {
		if (application == null)
			return null;
		ApplicationResultDTO applicationResult = new ApplicationResultDTO();
		applicationResult.setApplicationId(application.getId());
		applicationResult.setStatus(ApplicationResultStatus.ongoing);
		applicationResult.setResultType(ResultType.Scan);
		Long time = analysis.getSnapshotTime();
		if (null != time) {
			applicationResult.setSnapshotDate(new BusinessDate(time));
		}
		String label = analysis.getSnapshotLabel();
		if (null != label) {
			applicationResult.setName(label);
		}
		// build the request
		String theUrl = analysis.getServerUrl() + "/WS/applicationResult" + "?companySwitch="
				+ analysis.getCompanyId();

		HttpEntity<ApplicationResultDTO> requestEntity = restTemplateSSL.transformEntity(applicationResult);
		int retry = 0;
		// Same counter pattern as the other calls, written inline. On a 2xx response the server's
		// copy replaces the local DTO, so the options, delete, upload and submit URLs read its id.
		while (retry <= RETRY_LIMIT) {
			try {
				ResponseEntity<ErrorWrappedResponse<ApplicationResultDTO>> response = restTemplateSSL.getRestTemplate()
						.exchange(theUrl, HttpMethod.POST, requestEntity,
								new ParameterizedTypeReference<ErrorWrappedResponse<ApplicationResultDTO>>() {
								});
				if (response.getStatusCode().is2xxSuccessful()) {
					applicationResult = response.getBody().getResult();
				}
				retry=100;
			} catch (RestClientException rce) {
				if( rce instanceof HttpClientErrorException) {
					HttpStatus statusCode = HttpStatus.valueOf(((HttpClientErrorException) rce).getStatusCode().value());
					if ((statusCode.equals(HttpStatus.UNAUTHORIZED)
							||statusCode.equals(HttpStatus.FORBIDDEN))) {
						consoleLogger.info("Incorrect credentials or invalid token, please check");
						errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",rce));
					}
				}
				if ( retry < RETRY_LIMIT ) {
					logger.info("RETRY CREATE APPLICATION RESULT "+retry);
					retry++;
					try {
						TimeUnit.SECONDS.sleep(5L);
					} catch (InterruptedException e) {
						logger.trace("wait for retry", e);
					}
				}else {

					errUpload(new Exception("Failed to create application result to upload to with " + getCompanyAndApplicationString() + " message :"+Optional.ofNullable(rce.getMessage()).orElse("<none>"),  rce));
				}
			}
		}

		// The options call happens only when at least one option is on, and the map holds only the
		// options that are true. For example, fingerprint on and excludeInferredCVE off posts
		// {fingerprint=true}.
		if (analysis.isFingerprint() || analysis.isExcludeInferredCVE()) {
			EnumMap<ResultScanOption, Boolean> options = new EnumMap<>(ResultScanOption.class);
			if (analysis.isFingerprint()) {
				options.put(ResultScanOption.fingerprint, true);
			}
			if (analysis.isExcludeInferredCVE()) {
				options.put(ResultScanOption.excludeInferredCVE, true);
			}
			// build the request
			theUrl = analysis.getServerUrl() + "/WS2/domains/" + analysis.getCompanyId() + "/results/"
					+ applicationResult.getId() + "/options";

			HttpEntity<EnumMap<ResultScanOption, Boolean>> requestOptions = restTemplateSSL.transformEntity(options);
			// The counter is reset so the options call gets its own full retry budget.
			retry = 0;
			while (retry <= RETRY_LIMIT ) {
				retry=explicitOptions( retry,  applicationResult,  theUrl,  requestOptions );
			}
		}
		return applicationResult;
	}

	/**
	 * Posts the options map once and returns the counter under the same rules as
	 * explicitCompanyVersion. The response body is ignored.
	 */
	private int explicitOptions(int retry, ApplicationResultDTO applicationResult, String theUrl,
			HttpEntity<EnumMap<ResultScanOption, Boolean>> requestOptions ) {
		try {
			restTemplateSSL.getRestTemplate().exchange(theUrl, HttpMethod.POST, requestOptions,
					Void.class);
			retry=100;
		} catch (RestClientException rce) {
			if( rce instanceof HttpClientErrorException) {
				HttpStatus statusCode = HttpStatus.valueOf(((HttpClientErrorException) rce).getStatusCode().value());
				if ((statusCode.equals(HttpStatus.UNAUTHORIZED)
						||statusCode.equals(HttpStatus.FORBIDDEN))) {
					consoleLogger.info("Incorrect credentials or invalid token, please check");
					errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",rce));
				}
			}
			if ( retry < RETRY_LIMIT ) {
				logger.info("RETRY UPDATE OPTIONS "+retry);
				retry++;
				try {
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e) {
					logger.trace("wait for retry", e);
				}
			}else {
				//limit reach rethrow exception with status
				errUpload(new Exception("Failed to set options for application result " + " message :"+Optional.ofNullable(rce.getMessage()).orElse("<none>"),  rce));
			}
		}
		return retry;
	}

	/**
	 * Deletes the scan-only analysis data of the given result, retried through deleteLoop.
	 */
	private void  removeAnalysisFromResult(ApplicationResultDTO applicationResult) {
		// build the request
		String theUrl = analysis.getServerUrl() + "/WS/applicationResult/" + applicationResult.getId()
		+"/analyze?scanOnly=true&companySwitch=" + analysis.getCompanyId();
		HttpEntity<String> requestEntity = restTemplateSSL.transformEntity((String)null);
		int retry=0;
		while (retry<= RETRY_LIMIT ) {
			retry=deleteLoop(retry, applicationResult, theUrl, requestEntity );
		}

	}

	/**
	 * One DELETE attempt with the shared counter contract. The response is read as a String and
	 * not used.
	 */
	private int deleteLoop(int retry, ApplicationResultDTO applicationResult, String theUrl,
			HttpEntity<String> requestEntity ) {
		try {
			restTemplateSSL.getRestTemplate().exchange(theUrl,
					HttpMethod.DELETE, requestEntity, new ParameterizedTypeReference<String>() {
			});
			retry=100;
		} catch (RestClientException rce) {
			if( rce instanceof HttpClientErrorException) {
				HttpStatus statusCode = HttpStatus.valueOf(((HttpClientErrorException) rce).getStatusCode().value());
				if ((statusCode.equals(HttpStatus.UNAUTHORIZED)
						||statusCode.equals(HttpStatus.FORBIDDEN))) {
					consoleLogger.info("Incorrect credentials or invalid token, please check");
					errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",rce));
				}
			}
			if ( retry < RETRY_LIMIT ) {
				logger.info("RETRY REMOVE ANALYSIS "+retry);
				retry++;
				try {
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e) {
					logger.trace("wait for retry", e);
				}
			}
			else {
				//limit reach rethrow exception with status
				errUpload(new Exception("Failed to delete previous application result with id='" + applicationResult.getId()
				+ "' and " + getCompanyAndApplicationString(), rce));

			}
		}
		return retry;
	}

	/**
	 * Both businessUnit and application must be non-null here, so this may run only after both
	 * fetches have filled them. It feeds log lines and error messages.
	 */
	private String getCompanyAndApplicationString() {
		return "company " + "[name='" + businessUnit.getName() + "',id='" + businessUnit.getId() + "'] and "
				+ "application [name='" + application.getName() + "',id=" + application.getId() + "]";
	}

	/**
	 * Upload files, those of every source root into the same result under their zip names
	 * 
	 * @param applicationResult
	 */
	private void uploadAnalysis(ApplicationResultDTO applicationResult) {
		// The result id is the same for every analysis directory number. The number only shapes
		// the entry names given to the server.
		analysis.forEachAnalysisDir(dirNum -> uploadAnalysisSingle(applicationResult, dirNum));
	}

	private void uploadAnalysisSingle(ApplicationResultDTO applicationResult, Integer dirNum) {
		// One multipart map serves every file and every attempt; uploadLoop clears it first.
		LinkedMultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
		// build the request
		String theUrl = analysis.getServerUrl() + "/WS/applicationResult/campaigns/applications/"
				+ applicationResult.getId() + "/analyzecmd?companySwitch=" + analysis.getCompanyId();

		// listFiles returns null for a path that is not a readable directory, and then nothing is
		// sent.
		File[] dirFiles = analysis.getAnalysisDir().listFiles();
		// Skip the cloud and green detail files
		File[] fileList = dirFiles == null ? null : Arrays.stream(dirFiles)
				.filter(f -> ! f.getName().toLowerCase().startsWith(CLOUD_DETAIL_FILE_PATTERN)).filter(f -> !f.getName().toLowerCase().startsWith(GREEN_DETAIL_FILE_PATTERN))
				.sorted((a,b) -> {
					// Send the CloudReady, GreenIT, AI, application detail and agentic readiness files last
					if(  a.getPath().contains("CloudReady") || a.getPath().contains("GreenIT") || a.getPath().contains(".AI.csv")|| a.getPath().toLowerCase().endsWith(APPLICATION_DETAIL_FILE_PATTERN) || a.getPath().toLowerCase().endsWith(AGENTIC_READINESS_FILE) ) {
						// Two late files compare equal, and a late file sorts after any other. For
						// [x.CloudReady.csv, a.csv] the order becomes [a.csv, x.CloudReady.csv].
						// The stream sort is stable, so files within each group keep the listFiles
						// order.
						if( b.getPath().contains("CloudReady") || b.getPath().contains("GreenIT") || b.getPath().contains(".AI.csv") || b.getPath().toLowerCase().endsWith(APPLICATION_DETAIL_FILE_PATTERN)|| b.getPath().toLowerCase().endsWith(AGENTIC_READINESS_FILE) ) {
							return 0;
						}
						else {
							return 1;
						}
					} 
					// Here a is an ordinary file, so it goes before a late b and ties with an
					// ordinary b.
					if(  b.getPath().contains("CloudReady") || b.getPath().contains("GreenIT") || b.getPath().contains(".AI.csv")|| b.getPath().toLowerCase().endsWith(APPLICATION_DETAIL_FILE_PATTERN) || b.getPath().toLowerCase().endsWith(AGENTIC_READINESS_FILE) ) {
						return -1;
					}
					else
						return 0;
				})
				.toArray(x -> new File[x]);
		if(fileList != null ) {
			for (File fileSent : fileList) {
				int retry = 0;
				// The .csv test is case sensitive on the whole path, while the readiness name is
				// compared in lower case. A directory, a file matching neither test, or a file
				// gone since listing is logged and skipped.
				boolean isCsv = fileSent.getPath().endsWith(".csv");
				boolean isAgenticReadiness = fileSent.getName().toLowerCase().equals(AGENTIC_READINESS_FILE);
				if (fileSent.isDirectory() || !(isCsv || isAgenticReadiness ) || !fileSent.exists()) {
					logger.info("{} is not sent ", fileSent.getName());
					continue;
				}
				// The name sent to the server comes from ZipResult.entryName with the directory
				// number, not from the file's own name.
				String fileName = ZipResult.entryName(fileSent, dirNum);
				try {
					consoleLogger.info("Uploading file '{}' ({} bytes)", fileName, (Files.size(fileSent.toPath())));
				} catch (IOException e) {
					// A failure reading the size aborts the whole upload with an unchecked
					// exception.
					throw new RuntimeException(e);
				}
				while (retry <= RETRY_LIMIT ) {
					retry=uploadLoop(retry, map, fileSent, fileName, theUrl, applicationResult);
				}
				// Pause between two uploads
				try {
					// After each file, whether sent or refused by the server, a fixed 5 s pause
					// comes before the next one.
					TimeUnit.SECONDS.sleep(5L);
				} catch (InterruptedException e) {
					logger.trace("waitForApplicationResultUploadProcess", e);
				}
			}
		}
	}

	/**
	 * One upload attempt for fileSent. It returns 100 on success or on a refused file type, and
	 * retry + 1 after a 60 s pause on a failure below the limit.
	 */
	private int uploadLoop(int retry, LinkedMultiValueMap<String, Object> map, File fileSent, String fileName, String theUrl, ApplicationResultDTO applicationResult) {
		ResponseEntity<String> result;
		map.clear();
		// The anonymous subclass makes the multipart part carry fileName as its filename instead
		// of the name on disk.
		FileSystemResource file = new FileSystemResource(fileSent) {
			@Override
			public String getFilename() {
				return fileName;
			}
		};
		map.add("file", file);
		map.add("filename", fileName);

		HttpEntity<LinkedMultiValueMap<String, Object>> requestEntityA = restTemplateSSL.transformMultiPartEntity(map);

		try {
			result = restTemplateSSL.getRestTemplate().exchange(theUrl, HttpMethod.POST, requestEntityA, String.class);
			if (result.getStatusCode().is2xxSuccessful()) {
				consoleLogger.info("Uploaded file '{}' to application result id='{}' with {}", fileName, applicationResult.getId(),
						getCompanyAndApplicationString());
			}
			retry=100;
		} catch (HttpClientErrorException httpException) {
			// The HttpClientErrorException catch must come before the general RestClientException
			// one, since it is a subclass. Here the status and status text are checked, and the
			// file size is logged first.
			try {
				consoleLogger.info("Upload file size in error: "+(Files.size(fileSent.toPath())));
			} catch (IOException e) {
				consoleLogger.info("Upload file size in error: N/A");
				// If even the size cannot be read, the attempt ends with an unchecked exception
				// and no retry.
				throw new RuntimeException(e);
			}
			HttpStatus statusCode = HttpStatus.valueOf(httpException.getStatusCode().value());
			if (statusCode.equals(HttpStatus.UNAUTHORIZED)
					||statusCode.equals(HttpStatus.FORBIDDEN))
				{
				consoleLogger.info("Incorrect credentials or invalid token, please check");
				errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",httpException));
			}
			// A file type the server refuses is skipped at once, so the other files still go.
			if ( httpException.getStatusText().equals("highlight.server.client.incorrect.file.type")) {
				consoleLogger.error("Uploading file '{}' to application result id='{}' with {} failed: file refuse due to "
						+ "incorrect format (binary, or other  ...)",fileSent.getName(), applicationResult.getId(), getCompanyAndApplicationString());
				retry=100;
			} else if ( retry < RETRY_LIMIT ) {
				logger.info("RETRY UPLOAD "+retry);
				retry++;
				try {
					TimeUnit.SECONDS.sleep(60L);
				} catch (InterruptedException e) {
					logger.trace("wait for retry", e);
				}
			}
			else { 
				//limit reach rethrow exception with status
				errUpload(new Exception("Failed to upload file '" + fileSent.getName() + "' to application result id='" + applicationResult.getId()
				+ "' with " + getCompanyAndApplicationString(), httpException));
			}
		} catch (RestClientException rce) {
			// Other failures, such as server errors or I/O problems, get the same 60 s retry
			// without any status check.
			if ( retry < RETRY_LIMIT ) {
				logger.info("RETRY UPLOAD "+retry);
				retry++;
				try {
					TimeUnit.SECONDS.sleep(60L);
				} catch (InterruptedException e) {
					logger.trace("wait for retry", e);
				}
			}else {
				// Here the size is read through the resource, and unlike in the 4xx branch it is
				// logged only when giving up.
				consoleLogger.info("Upload file size in error: "+(file.getFile().length()));
				//limit reach rethrow exception with status
				errUpload(
						new Exception("Failed to upload file '" + fileSent.getName() + "' to application result id='" + applicationResult.getId()
						+ "' with " + getCompanyAndApplicationString(), rce));
			}
		}
		return retry;
	}

	/**
	 * unzip analysis files in analysis path
	 */
	private void unzipFile() throws IOException {
		// Extracts a flat result zip into the analysis directory, which uploadAnalysisSingle later
		// lists.
		String analysisPath = analysis.getUploadZipFile();
		try (ZipFile file = new ZipFile(analysisPath))
		{
			FileSystem fileSystem = FileSystems.getDefault();
			//Get file entries
			Enumeration<? extends ZipEntry> entries = file.entries();

			//We will unzip files in this folder
			String uncompressTargetPath= analysis.getAnalysisDir().getPath();
			// The target is made absolute and normalized once, so each entry can be compared
			// against it.
			Path targetDirPath = fileSystem.getPath(uncompressTargetPath).toAbsolutePath().normalize();
			//Iterate over entries
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				//Subdirectories are not supported
				if (entry.isDirectory())
				{
					// Directory entries are logged as errors and nothing is created for them.
					logger.error("Incorrect zip file contain subdirectory");
				}
				else
				{
					// The output path is the target path joined with the raw entry name, and it is
					// checked before anything is written.
					String uncompressedFileName = uncompressTargetPath + File.separator + entry.getName();
					Path uncompressedFilePath = fileSystem.getPath(uncompressedFileName);
					// An entry whose normalized path falls outside the target is skipped. For
					// target /data, the entry ../x.csv normalizes to /x.csv, which does not start
					// with /data.
					if (!uncompressedFilePath.toAbsolutePath().normalize().startsWith(targetDirPath))
					{
						logger.error("Incorrect zip file entry outside of target folder: " + entry.getName());
						continue;
					}
					InputStream is = file.getInputStream(entry);
					// Bytes are copied one read at a time through a 64 KiB buffer.
					BufferedInputStream bis = new BufferedInputStream(is,  64 * 1024);
					// Files.createFile throws if the file already exists. The catch below then
					// ends extraction of all remaining entries and the upload.
					Files.createFile(uncompressedFilePath);
					FileOutputStream fileOutput = new FileOutputStream(uncompressedFileName);
					while (bis.available() > 0)
					{
						fileOutput.write(bis.read());
					}
					fileOutput.close();
					logger.info("Written :" + entry.getName());
				}
			}
		} 
		catch (IOException e)
		{
			// Any I/O failure is rethrown with the zip path, so process stops before any file is
			// uploaded.
			throw new IOException("Unable to extract the result zip " + analysisPath, e);
		}
	}

	/**
	 * Submit result
	 * 
	 * @param applicationResult
	 */
	private void submitApplicationResult(ApplicationResultDTO applicationResult) {
		// build the request
		String theUrl = analysis.getServerUrl() + "/WS2/domains/" + analysis.getCompanyId() + "/applications/"
				+ applicationResult.getApplicationId() + "/results/" + applicationResult.getId() + "/submit";
		// Posts an empty body to the submit URL, which is built from the company, application and
		// result ids.
		HttpEntity<String> requestEntity = restTemplateSSL.transformEntity((String)null);
		int retry=0;
		while (retry <= RETRY_LIMIT ) {
			ResponseEntity<Void> result;
			try {
				result = restTemplateSSL.getRestTemplate().exchange(theUrl, HttpMethod.POST, requestEntity,
						Void.class);
				// The counter is set to 100 before the status checks, so any returned response
				// ends the loop. A 4xx that arrives as a response rather than an exception is
				// reported as an empty result.
				retry=100;
				if (result.getStatusCode().is2xxSuccessful()) {
					consoleLogger.info("Uploading submission for application result id='{}' with {}", applicationResult.getId(),
							getCompanyAndApplicationString());
				} else if (result.getStatusCode().is4xxClientError()) {
					consoleLogger.info("Uploading empty result is reject by the server. Please check the --technologies option is not too restrictive. ");
					errUpload(new Exception("Failed to upload empty result"));
				}
			} catch (HttpClientErrorException clientException) {
				HttpStatus statusCode = HttpStatus.valueOf(clientException.getStatusCode().value());
				if ((statusCode.equals(HttpStatus.UNAUTHORIZED)
						||statusCode.equals(HttpStatus.FORBIDDEN))) {
					consoleLogger.info("Incorrect credentials or invalid token, please check");
					errUpload(new IllegalArgumentException("Incorrect credentials or invalid token, please check",clientException));
				}
				if( clientException.getStatusText().equals("Missing CSV File with Scan results")) {
					consoleLogger.info("Uploading empty result is reject by the server. Please check if the --technologies option is not too restrictive. ");
				} 
				// Every client error is reported with the server's status text. retry = 16 is just
				// past RETRY_LIMIT, so this branch never retries.
				errUpload(new Exception((clientException.getStatusText()),clientException));
				retry=16;
			} catch (RestClientException rce) {
				// Only failures that are not 4xx are retried, every 5 s.
				if ( retry < RETRY_LIMIT ) {
					logger.info("RETRY SUBMIT "+retry);
					retry++;
					try {
						TimeUnit.SECONDS.sleep(5L);
					} catch (InterruptedException e) {
						logger.trace("wait for retry", e);
					}
				}else 
					errUpload(new Exception(
							"Failed to upload submission for application result id='" + applicationResult.getId() + "' with "
									+ getCompanyAndApplicationString() + " message: " + rce.getMessage(),
									rce));
			}
		}
	}	

	/**
	 * Process Upload data
	 * 
	 * @throws Exception
	 */
	public void process()  throws Exception
	{
		logger.info("Upload start");
		// Polls the slot endpoint every WAIT_UPLOAD_SLOT_TIME seconds with no upper bound. An
		// interrupt ends the upload with an exception.
		while (! isAvailableCliUploadSlot()) {
			try {
				TimeUnit.SECONDS.sleep(WAIT_UPLOAD_SLOT_TIME);
			} catch (InterruptedException e) {
				throw new Exception("No available slot:issue");
			}
		}
		// Fetch order matters: both fields must be set before createApplicationResult and before
		// any message built by getCompanyAndApplicationString.
		fetchCompanyId();
		fetchApplicationId();
		// Create an upload
		ApplicationResultDTO applicationResult = createApplicationResult();
		if (null != applicationResult) {

			// Unless the run appends, the result's previous analysis data is deleted before any
			// file is sent.
			if (!analysis.isAppendResult())
				// Remove old result
				removeAnalysisFromResult(applicationResult);
			// For a zip upload the archive is extracted only at this point: after the result
			// exists and before uploadAnalysis lists the directory.
			if (analysis.getProcessType() == Analysis.ProcessType.UploadAnalysisZip)
				 unzipFile();

			uploadAnalysis(applicationResult);
			// With skipSubmit set, the files stay uploaded to the result but no submit call is
			// made.
			if (!analysis.isSkipSubmit()) {
				submitApplicationResult(applicationResult);
			}
			logger.info("Upload end");
		} else {
			throw new Exception("No application result could be created");
		}
	}

	/**
	 * The only way to build an Upload, since the constructor is private.
	 */
	public static Upload getUpload(Analysis analysis) {
		return new Upload(analysis);
	}

	/**
	 * Remove the previous analysis data of a result
	 */
	public void removeAnalysisFromResult() {
		// Runs the same fetch and create steps as process, then only clears the analysis data of
		// the created result; nothing is uploaded or submitted.
		fetchCompanyId();
		fetchApplicationId();
		ApplicationResultDTO applicationResult = createApplicationResult();
		removeAnalysisFromResult(applicationResult);
	}
}
