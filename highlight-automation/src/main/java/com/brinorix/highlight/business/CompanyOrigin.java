package com.brinorix.highlight.business;

/**
 * How a company came to exist on the server.
 */
public enum CompanyOrigin {
	created,
	imported
}
