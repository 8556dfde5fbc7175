package com.brinorix.highlight.excel.importer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Answer to a batch post: the items created, and those refused with why.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestApiResponseModel<D> {

	private List<D> result;
	private List<Object> error;

	public List<D> getResult() {
		return result;
	}

	public void setResult(List<D> result) {
		this.result = result;
	}

	public List<Object> getError() {
		return error;
	}

	public void setError(List<Object> error) {
		this.error = error;
	}
}
