package com.brinorix.highlight;

/**
 * The RTExceptionWithStatus carries a specific error status code.
 */
public class RTExceptionWithStatus extends RuntimeException {

    /** The exception execution status code. */
    private final ErrorStatus errorStatus;

    /**
     * The Constructor.
     *
     * @param cause the cause
     * @param errorStatus the error status
     */
    private RTExceptionWithStatus(final Throwable cause, final ErrorStatus errorStatus) {
        super(cause);
        this.errorStatus = errorStatus;
    }

    /**
     * The Constructor.
     *
     * @param errorStatus the error status
     */
    private RTExceptionWithStatus(final ErrorStatus errorStatus) {
        // No cause is set here, so getMessage returns an empty string for these exceptions.
        this(null, errorStatus);
    }

    /**
     * Create general error exception with specified cause.
     *
     * @param throwable the throwable
     */
    public static void err(final Throwable throwable) {
        // This returns void, unlike the other factories, whose declared return type lets callers
        // write "throw errX(e)". All of them throw themselves and never return.
        throw new RTExceptionWithStatus(throwable, ErrorStatus.GENERAL);
    }

    /**
     * Create parse exception with specified cause.
     *
     * @param throwable the throwable
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errParse(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.PARSE_OPTIONS);
    }

    /**
     * Create discovery exception with specified cause.
     *
     * @param throwable the throwable
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errDiscovery(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.DISCOVERY);
    }

    /**
     * Create an Analysis exception.
     *
     * @param throwable the exception cause
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errAnalysis(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.ANALYSIS);
    }

    /**
     * Create an Upload exception.
     *
     * @param throwable the exception cause
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errUpload(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.UPLOAD);
    }

    /**
     * Create zip result exception with specified cause.
     *
     * @param throwable the throwable
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errZipResult(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.ZIPRESULT);
    }

    /**
     * Create zip upload exception with specified cause.
     *
     * @param throwable the throwable
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errZipUpload(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.ZIPUPLOAD);
    }

    /**
     * Create unzip jars exception with specified cause.
     *
     * @param throwable the throwable
     * @return the RT exception with status
     */
    @SuppressWarnings("UnusedReturnValue")
    public static RTExceptionWithStatus errUnzipJars(final Throwable throwable) {
        throw new RTExceptionWithStatus(throwable, ErrorStatus.UNZIP_JARS);
    }
    /**
     * Create a Configuration exception.
     */
    public static void errConfiguration() {
        // A configuration error carries no cause, so its message is empty.
        throw new RTExceptionWithStatus(ErrorStatus.CONFIGURATION);
    }

    /**
     * The enum Error status with associated status code.
     */
    private enum ErrorStatus {

        /** Parse command options failure. */
        PARSE_OPTIONS(2, "Command Line options parse error"),
        
        /** Discovery failure. */
        DISCOVERY(3, "Command Line techno discovery error"),
        
        /** Analysis failure. */
        ANALYSIS(4, "Command Line analysis error"),
        
        /** Upload failure. */
        UPLOAD(5, "Command Line result upload error"),
        
        /** Configuration failure. */
        CONFIGURATION(6, "Command Line source dir or output dir validation error"),
        
        /** General failure. */
        GENERAL(1, "Command Line general failure"),

        /** Zip result failure. */
        ZIPRESULT(7, "Command Line result saving to zip file error"),

        /** Zip upload failure. */
        ZIPUPLOAD(8, "Command Line upload from zip file error"),

        /** Unzip jars and zip failure. */
        UNZIP_JARS(9, "Command Line unziping jars or zip error");

        /** The error status. */
        private final int errorStatus;
        
        /** The error message. */
        private final String errorMessage;

        /**
         * The Constructor.
         *
         * @param code the code
         * @param errorMessage the error message
         */
        ErrorStatus(final int code, final String errorMessage) {
            this.errorStatus = code;
            this.errorMessage = errorMessage;
        }

        /**
         * Gets the error status.
         *
         * @return the error status
         */
        public int getErrorStatus() {
            return errorStatus;
        }

        /**
         * Gets the error message.
         *
         * @return the error message
         */
        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Gets the error status.
     *
     * @return the error status
     */
    @SuppressWarnings("unused")
    public int getErrStatus() {
        // This returns the numeric code, 1 to 9, and not the ordinal. Declaration order differs
        // from code order, for example GENERAL is 1 but is declared sixth.
        return errorStatus.errorStatus;
    }

    /**
     * Gets the error status message.
     *
     * @return the error status message
     */
    @SuppressWarnings("unused")
    public String getErrStatusMessage() {
        // This returns the fixed text of the status, which is independent of the cause message.
        return errorStatus.getErrorMessage();
    }

    /**
     * Gets the message of the cause, or an empty string when there is none.
     */
    @Override
    public String getMessage() {
        // The message comes from the cause alone. It is empty when there is no cause, and it is
        // whatever the cause returns otherwise, which may be null.
        if (null == getCause()) {
            return "";
        }
        return getCause().getMessage();
    }
}
