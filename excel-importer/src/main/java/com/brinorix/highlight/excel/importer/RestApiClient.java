package com.brinorix.highlight.excel.importer;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * What every call to the Highlight REST API shares: the template, the root URL and the headers
 * (JSON, the login and password as basic credentials).
 */
public class RestApiClient {

	private final CommandLineProperties commandLineProperties;
	private final RestTemplate restTemplate = new RestTemplate();

	public RestApiClient(CommandLineProperties commandLineProperties) {
		this.commandLineProperties = commandLineProperties;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	public HttpHeaders getHeaders() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setBasicAuth(commandLineProperties.getLogin(), commandLineProperties.getPassword());
		return headers;
	}

	/**
	 * The host without a trailing slash, so that the API paths can be appended.
	 */
	public String getRootUrl() {
		String host = commandLineProperties.getHost();
		return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
	}
}
