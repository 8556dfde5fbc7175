package com.brinorix.highlight.util;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of the server's answers: the result, or what went wrong. Fields the CLI does not know
 * are ignored.
 *
 * @param <T> type of the result
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorWrappedResponse<T> {
    private T result;
    /** Structured errors: a map of lists by kind, or a list of entity errors. */
    private Object errors;
    /** A single error, as text or object. */
    private Object error;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }
}
