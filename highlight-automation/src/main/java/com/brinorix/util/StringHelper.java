package com.brinorix.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * String helpers. Message formats name their parameters between braces, e.g. "{count} files in
 * {dir}"; a brace that opens no complete parameter name is copied as it is.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Appends the value of the named parameters of a format.
     */
    public interface IStringFormatter {
        /**
         * Appends the values of a list parameter.
         *
         * @return the number of characters appended
         */
        int addParameters(Appendable appendable, int startPos, String parameterName, IParametersListener parametersListener) throws IOException;

        /**
         * Appends the value of a parameter.
         *
         * @return the number of characters appended
         */
        int addParameter(Appendable appendable, int startPos, String parameterName) throws IOException;
    }

    /**
     * Handed to a formatter with a list parameter; lists are not written by format, so it carries
     * nothing yet.
     */
    public interface IParametersListener {
    }

    /**
     * Gives the values of the named parameters of a format.
     */
    public interface IStringParameters {
        /**
         * @return the value, or null when the parameter is unknown
         */
        String getParameter(String parameterName);

        /**
         * @return the values of a list parameter, or null when it is unknown
         */
        Iterable<String> getParameters(String parameterName);
    }

    /**
     * A string builder whose append returns this class, so that calls chain.
     */
    public static class StringWriter {
        private final StringBuilder builder = new StringBuilder();

        public StringWriter append(String value) {
            builder.append(value);
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

    /**
     * @return true when the value is null or empty
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * @return true when both are null or equal
     */
    public static boolean isEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * @return the value, or the default when the value is null
     */
    public static String getString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * @return a non-negative hash of the UTF-8 bytes of the value, the same on every run
     */
    public static int hashBytes(String value) {
        return Arrays.hashCode(value.getBytes(StandardCharsets.UTF_8)) & Integer.MAX_VALUE;
    }

    /**
     * Appends the format to the appendable, each parameter through the formatter.
     *
     * @return the given appendable
     */
    public static <App extends Appendable> App format(App appendable, String format, IStringFormatter formatter) throws IOException {
        int position = 0;
        int start = format.indexOf('{');
        while (start >= 0) {
            int end = format.indexOf('}', start + 1);
            if (end < 0) {
                break;
            }
            appendable.append(format, position, start);
            formatter.addParameter(appendable, start, format.substring(start + 1, end));
            position = end + 1;
            start = format.indexOf('{', position);
        }
        appendable.append(format, position, format.length());
        return appendable;
    }

    /**
     * @return the format with each parameter replaced by its value; an unknown parameter is kept as
     *         written
     */
    public static String format(String format, IStringParameters parameters) {
        try {
            return format(new StringBuilder(), format, new IStringFormatter() {
                @Override
                public int addParameters(Appendable appendable, int startPos, String parameterName, IParametersListener parametersListener) {
                    return 0;
                }

                @Override
                public int addParameter(Appendable appendable, int startPos, String parameterName) throws IOException {
                    String value = parameters.getParameter(parameterName);
                    String text = value == null ? "{" + parameterName + "}" : value;
                    appendable.append(text);
                    return text.length();
                }
            }).toString();
        } catch (IOException e) {
            // A StringBuilder never throws.
            throw new UncheckedIOException(e);
        }
    }
}
