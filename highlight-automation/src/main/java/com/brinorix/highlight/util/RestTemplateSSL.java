/*
 * Builds Spring RestTemplate instances on Apache HttpClient 5 and wraps request bodies in entities
 * carrying authentication, JSON or multipart and no-cache headers. The constructor stores
 * credentials and timeouts and builds a default request factory at once. setByPassServerName swaps
 * that shared factory for one with a custom trust check, and each later getRestTemplate call
 * builds a template around whichever factory is current. Both factory builders add the proxy from
 * JVM system properties, and getAuth turns the stored credentials into the Authorization header
 * used by every transform method.
 */
package com.brinorix.highlight.util;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Base64;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.UsernamePasswordCredentials;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.hc.core5.ssl.TrustStrategy;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RestTemplateSSL {

	/**
	 * Logger : 
	 * - logger for internal logs
	 * - consoleLogger for regular logs (console and file if specified)
	 */
	private final Logger logger = LoggerFactory.getLogger("highlight");
	private final Logger consoleLogger = LoggerFactory.getLogger("console");
	
	
	/**
	 * Picks how getAuth builds the Authorization header; none yields no header at all.
	 */
	public enum CredentialType {
		Token,
		BasicAuth,
		UserPassword,
		//Used when no auth elements needed
		none
	};

	private Duration readTimeout = Duration.ofMillis(60 * 1000); // default 60 sec
	private Duration connectTimeout = Duration.ofMillis(5 * 1000); // default 5 sec

	/**
	 * The constructor fills credentialString for Token and BasicAuth, and login and password for
	 * the other types; the unused ones stay null.
	 */
	private String login, password, credentialString, csrf;
	private CredentialType credentialType;

	/**
	 * Null or blank keeps the default factory; any other value makes setByPassServerName build the
	 * SSL factory.
	 */
	private String sslBypassServerName = null;

	private RestTemplateBuilder restTemplateBuilder;
	/**
	 * One factory, and so one HttpClient, is shared by every template built while it is current.
	 */
	private HttpComponentsClientHttpRequestFactory requestFactory = null;

	// constructor
	public RestTemplateSSL(CredentialType type, String credentialString, String login, String password,
						   Integer connectTimeout, Integer readTimeout) {

		// type must not be null, since equals is called on it right away.
		credentialType = type;
		
		if(credentialType.equals(CredentialType.Token) || credentialType.equals(CredentialType.BasicAuth)) {
			this.credentialString = credentialString;
		} else {
			this.login = login;
			this.password = password;
		}

		// timeouts set
		if (readTimeout != null) {
			// Values are milliseconds, so for example 2000 gives 2 seconds; a null argument keeps
			// the 60 s read and 5 s connect defaults.
			this.readTimeout = Duration.ofMillis(readTimeout);
		}
		if (connectTimeout != null) {
			this.connectTimeout = Duration.ofMillis(connectTimeout);
		}
		restTemplateBuilder = new RestTemplateBuilder()
				.readTimeout(this.readTimeout)
				.connectTimeout(this.connectTimeout)
				.errorHandler(new RestAPICustomErrorHandler());
		requestFactory = createDefaultRequestFactory();
	}

	/**
	 * get template
	 * @return
	 */
	public RestTemplate getRestTemplate() {
		if(requestFactory==null)
			requestFactory = sslBypassServerName != null ? createSslRequestFactory() : createDefaultRequestFactory();
		// The supplier reads the field when build runs, so a template keeps the factory that was
		// current at that moment even if setByPassServerName replaces it later.
		return restTemplateBuilder
				.requestFactory(() -> requestFactory)
				.build();
	}


	public RestTemplate getRestTemplateWithoutErrorHandler() {
		if(requestFactory==null)
			requestFactory = sslBypassServerName != null ? createSslRequestFactory() : createDefaultRequestFactory();
		// A fresh builder without RestAPICustomErrorHandler, so RestTemplate's default handler
		// applies and throws on 4xx and 5xx responses.
		return new RestTemplateBuilder()
				.readTimeout(readTimeout)
				.connectTimeout(connectTimeout)

				.requestFactory(() -> requestFactory)
				.build();
	}

	private HttpComponentsClientHttpRequestFactory createDefaultRequestFactory() {
		// connectTimeout bounds both leasing a pooled connection and opening the socket, while
		// readTimeout bounds the wait for a response.
		RequestConfig requestConfig = RequestConfig.custom()
				.setConnectionRequestTimeout(Timeout.of(connectTimeout))
				.setConnectTimeout(Timeout.of(connectTimeout))
				.setResponseTimeout(Timeout.of(readTimeout))
				.build();

		HttpClientBuilder httpClientBuilder = HttpClients.custom()
				.setDefaultRequestConfig(requestConfig)
				.setRetryStrategy(new NoRateLimitRetryStrategy());
		applyProxyIfConfigured(httpClientBuilder);

		CloseableHttpClient httpClient = httpClientBuilder.build();
		HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
		requestFactory.setHttpClient(httpClient);

		return requestFactory;
	}

	/**
	 * Create a request factory handling SSL bypass
	 * @return the request factory according
	 */
	private HttpComponentsClientHttpRequestFactory createSslRequestFactory() {

		// Receives the server chain with the leaf certificate first and reads the CN attribute
		// from its subject.
		TrustStrategy acceptingTrustStrategy = (chain, authType) -> {

			// extract common name of the server certificate
			String dn = chain[0].getSubjectDN().getName();
			String cn = "";
			try {
				LdapName ldapDN = new LdapName(dn);
				for (Rdn rdn : ldapDN.getRdns()) {
					if ("CN".contentEquals(rdn.getType())) {
						cn = rdn.getValue().toString();
						break;
					}
				}
			} catch (InvalidNameException e1) {
				logger.error("Failed to get CN from certificate", e1);
				// An unparsable subject is not accepted by this strategy.
				return false;
			}

			// CN is accepted if it contains the fixed domain fragment or equals the bypass name
			// exactly; a false result leaves the chain to the default trust managers.
			return cn.contains("intranet.vendor.example") || cn.equals(this.sslBypassServerName);
		};

		try {
			// A null keystore means the JVM's default trust store is still loaded next to the
			// custom strategy.
			SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();

			// The certificate must still name the host connected to.
			SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);

			RequestConfig requestConfig = RequestConfig.custom()
					.setConnectionRequestTimeout(Timeout.of(connectTimeout))
					.setConnectTimeout(Timeout.of(connectTimeout))
					.setResponseTimeout(Timeout.of(readTimeout))
					.build();

			HttpClientBuilder httpClientBuilder = HttpClients.custom()
					.setDefaultRequestConfig(requestConfig)
					.setRetryStrategy(new NoRateLimitRetryStrategy())
					.setConnectionManager(PoolingHttpClientConnectionManagerBuilder.create().setSSLSocketFactory(sslSocketFactory).build());
			applyProxyIfConfigured(httpClientBuilder);

			CloseableHttpClient httpClient = httpClientBuilder.build();

			HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
			requestFactory.setHttpClient(httpClient);

			return requestFactory;
		} catch (NoSuchAlgorithmException e) {
			// The checked exceptions from building the SSL context become unchecked, so a setup
			// failure reaches the caller of setByPassServerName or the constructor path.
			throw new RuntimeException(e);
		} catch (KeyManagementException e) {
			throw new RuntimeException(e);
		} catch (KeyStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Create a request factory with proxy support.
	 * @return
	 */
	public static HttpComponentsClientHttpRequestFactory createProxyAwareRequestFactory() {
		// No RequestConfig is set here, so HttpClient's own default timeouts apply instead of the
		// instance ones.
		HttpClientBuilder httpClientBuilder = HttpClients.custom()
				.setRetryStrategy(new NoRateLimitRetryStrategy());
		applyProxyIfConfigured(httpClientBuilder);
		return new HttpComponentsClientHttpRequestFactory(httpClientBuilder.build());
	}

	private static void applyProxyIfConfigured(HttpClientBuilder httpClientBuilder) {
		String proxyHost    = System.getProperty("https.proxyHost");
		// A missing or blank https.proxyHost means direct connections and no proxy credentials.
		if(proxyHost == null || proxyHost.isBlank())
			return;
		// https.proxyPort must be set and numeric whenever a host is given, or parseInt throws
		// NumberFormatException.
		int proxyPort       = Integer.parseInt(System.getProperty("https.proxyPort"));
		// The proxy itself is reached over plain http; https targets go through it as tunnels.
		HttpHost proxy      = new HttpHost("http", proxyHost, proxyPort);
		httpClientBuilder.setProxy(proxy);

		String proxyUser    = System.getProperty("https.proxyUser");
		if(proxyUser!=null && !proxyUser.isBlank()) {
			// When a proxy user is set, https.proxyPassword must be set too, because toCharArray
			// is called on it.
			String proxyPassword= System.getProperty("https.proxyPassword");
			// Client credentials
			BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
			// Credentials are scoped to the proxy host and port only, so they are not offered to
			// target servers.
			credsProvider.setCredentials(
					new AuthScope(proxyHost, proxyPort),
					new UsernamePasswordCredentials(proxyUser, proxyPassword.toCharArray()));
			httpClientBuilder.setDefaultCredentialsProvider(credsProvider);
		}
	}

	/**
	 * transform String entity
	 * @param parameters
	 * @return
	 */
	public HttpEntity<String> transformEntity(String parameters) {
		// move to have centralised point
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String auth = getAuth();
		if(auth!=null && !auth.isBlank()) {
			headers.add("Authorization", auth);
		}

		headers.add("X-Cast-Highlight-Source","CLI");

		// No cache defined
		headers.setCacheControl("no-cache, no-store, must-revalidate");
		headers.setPragma("no-cache");
		// Expires 0 is sent as the epoch date, which marks the response as already stale together
		// with the two headers above.
		headers.setExpires(0);

		return new HttpEntity<String>(parameters, headers);

	}

	private String getAuth() {
		if(this.credentialType==CredentialType.Token) {
			// The stored string is used as is after the Bearer prefix.
			return "Bearer "+this.credentialString;
		}
		if(this.credentialType==CredentialType.BasicAuth) {
			// The stored string must already be the Base64 value; it is not encoded here.
			return "Basic "+this.credentialString;
		}
		if(this.credentialType==CredentialType.UserPassword) {
			String notEncoded = login+":"+password;
			// For example login ab and password cd give ab:cd, sent as Basic YWI6Y2Q=; getBytes
			// uses the platform default charset.
			return "Basic "+Base64.getEncoder().encodeToString(notEncoded.getBytes());
		}
		// Reached for none, so callers skip the header when this is null.
		return null;
		
	}

	/**
	 * transform generic entity
	 * @param <T>
	 * @param object
	 * @return
	 */
	public <T> HttpEntity<T> transformEntity(T object) {
		// move to have centralised point
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		String auth = getAuth();
		if(auth!=null && !auth.isBlank()) {
			headers.add("Authorization", auth);
		}

		headers.add("X-Cast-Highlight-Source","CLI");

		// No cache defined
		headers.setCacheControl("no-cache, no-store, must-revalidate");
		headers.setPragma("no-cache");
		headers.setExpires(0);

		// Same headers as the String overload; Spring's message converters then serialize the
		// object as JSON.
		return new HttpEntity<T>(object, headers);

	}
	
	/**
	 * transform multipart entity
	 * @param map
	 * @return
	 */
	public HttpEntity<LinkedMultiValueMap<String, Object>> transformMultiPartEntity(LinkedMultiValueMap<String, Object> map) {
		// move to have centralised point
		HttpHeaders headers = new HttpHeaders();
		
		String auth = getAuth();
		if(auth!=null && !auth.isBlank()) {
			headers.add("Authorization", auth);
		}
		// Spring adds the multipart boundary to this content type when it writes the parts.
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		// Asks the server to accept or reject the request before the possibly large body is
		// uploaded.
		headers.add("Expect", "100-continue");
		headers.add("X-Cast-Highlight-Source","CLI");
		
		headers.setCacheControl("no-cache, no-store, must-revalidate");
		headers.setPragma("no-cache");
		headers.setExpires(0);

		HttpEntity<LinkedMultiValueMap<String, Object>> requestEntity = new HttpEntity<>(map, headers);
		
		return requestEntity;
		
	}

	/**
	 * set hostname for ssl byPass
	 * @param sslBypassServerName
	 */
	public void setByPassServerName(String sslBypassServerName) {
		// Only affects templates built after this call, as already built ones keep their factory.
		this.sslBypassServerName = sslBypassServerName;
  
  		/**
		 * careful to set requestFactory for restTemplateBuilder each time setByPassServerName is called!
		 * Otherwise cannot be reset !
		 */
        requestFactory = (sslBypassServerName != null && !sslBypassServerName.isBlank()) ? createSslRequestFactory() : createDefaultRequestFactory();
	}
}
