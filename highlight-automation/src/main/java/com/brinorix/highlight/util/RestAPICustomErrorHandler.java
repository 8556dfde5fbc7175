/*
 * Turns RestTemplate error responses into exceptions, with a readable message for 400, 403 and
 * 405, while other statuses take the default handling. For those three codes, extractMessage looks
 * for a message in the parsed error envelope; if none is found, fallbackMessage builds one from
 * the status line and a clipped body. The result goes into the thrown HttpClientErrorException.
 */
package com.brinorix.highlight.util;

import com.brinorix.highlight.RTExceptionWithStatus;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;

public class RestAPICustomErrorHandler extends DefaultResponseErrorHandler {

    private static final Logger logger = LoggerFactory.getLogger("highlight");
    private static final int MAX_BODY_IN_MESSAGE = 500;
    /**
     * Unknown fields are ignored, so extra properties in an error body do not make parsing fail.
     */
    private static final ObjectMapper objectMapper =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        // A status code that Spring does not define resolves to null and goes to the default
        // handling.
        HttpStatus statusCode = HttpStatus.resolve(response.getStatusCode().value());
        if (statusCode != HttpStatus.BAD_REQUEST
                && statusCode != HttpStatus.METHOD_NOT_ALLOWED
                && statusCode != HttpStatus.FORBIDDEN) {
            super.handleError(response);
            return;
        }

        byte[] body = getResponseBody(response);
        Charset charset = getCharset(response);
        String message = extractMessage(statusCode, body);
        if (message == null || message.isBlank())
            message = fallbackMessage(statusCode, body, charset);
        // For 403, the message is first passed to RTExceptionWithStatus.errUpload inside an
        // access-forbidden exception; the HttpClientErrorException below follows only if that call
        // returns.
        if(statusCode == HttpStatus.FORBIDDEN)
            RTExceptionWithStatus.errUpload(new Exception("Access forbidden: incorrect login or password, or request rejected by the server ("+message+")"));
        throw new HttpClientErrorException(statusCode, message, response.getHeaders(), body, charset);
    }

    private static String fallbackMessage(HttpStatus statusCode, byte[] body, Charset charset) {
        String message = "HTTP " + statusCode.value() + " " + statusCode.getReasonPhrase();
        // Example: a 400 with a 600-character body gives "HTTP 400 Bad Request: " plus the first
        // 500 characters and "..."; an empty or whitespace-only body gives only the status line.
        if (body == null || body.length == 0)
            return message;
        // Falls back to UTF-8 when the response declared no charset.
        String rawBody = new String(body, charset != null ? charset : StandardCharsets.UTF_8).strip();

        if (rawBody.length() > MAX_BODY_IN_MESSAGE)
            rawBody = rawBody.substring(0, MAX_BODY_IN_MESSAGE) + "...";

        return rawBody.isEmpty() ? message : message + ": " + rawBody;
    }

    private String extractMessage(HttpStatus statusCode, byte[] body) {
        if (body == null || body.length == 0)
            return null;
        try {
            ErrorWrappedResponse<?> wrappedResponse = objectMapper.readValue(body, ErrorWrappedResponse.class);
            if (wrappedResponse == null)
                return null;

            Object errors = wrappedResponse.getErrors();

            // Example for 400: errors as a map whose functional entry is a list starting with a
            // map holding messageId "X" yields "X"; any other shape falls through.
            if (statusCode == HttpStatus.BAD_REQUEST
                    && errors instanceof Map<?, ?> errorMap
                    && errorMap.get("functional") instanceof List<?> functionalError
                    && !functionalError.isEmpty()
                    && functionalError.get(0) instanceof Map<?, ?> firstError
                    && firstError.get("messageId") instanceof String messageId) {
                return messageId;
            }

            // For 405, errors must instead be a non-empty list whose first map carries a string
            // messageError.
            if (statusCode == HttpStatus.METHOD_NOT_ALLOWED
                    && errors instanceof List<?> errorList
                    && !errorList.isEmpty()
                    && errorList.get(0) instanceof Map<?, ?> entityError
                    && entityError.get("messageError") instanceof String messageError) {
                return messageError;
            }
            return wrappedResponse.getError() != null ? wrappedResponse.getError().toString() : null;
        } catch (IOException | RuntimeException e) {
            // A body that is not valid JSON or does not fit the envelope lands here and yields
            // null, so fallbackMessage is used.
            logger.debug("Unable to parse error response body", e);
        }
        return null;
    }
}
