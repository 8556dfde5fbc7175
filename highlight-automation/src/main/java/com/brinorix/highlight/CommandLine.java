/*
 * Builds and runs a command-line scan from options given on the command line or, when
 * propertiesPath names an existing file, from keys of the same names in that properties file. run
 * parses the arguments with jopt-simple. It then either prints help, runs one of two browser
 * logins that only write a token file, or runs the scan: it reconfigures logback, downloads a git
 * repository if asked, turns the options into an Analysis, resolves a long-term upload token,
 * checks the CLI version against the server and hands the Analysis to AnalysisPipeline with a Perl
 * ProcessCaller. The helpers share only the parsed property source, and every config-file lookup
 * re-reads the file from disk.
 */
package com.brinorix.highlight;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.status.OnConsoleStatusListener;

import com.brinorix.highlight.auth.ApiKeyGenerator;
import com.brinorix.highlight.auth.AuthCodeLogin;
import com.brinorix.highlight.auth.DeviceLogin;
import com.brinorix.highlight.model.ClientAnalyzerInfo;
import com.brinorix.highlight.util.CommandLineFormater;
import com.brinorix.highlight.util.ConsoleListenerToLog;
import com.brinorix.highlight.util.ErrorWrappedResponse;
import com.brinorix.highlight.util.GitDownloader;
import com.brinorix.highlight.util.PerlEnv;
import com.brinorix.highlight.util.ProcessCaller;
import com.brinorix.highlight.util.ProcessEnv;
import com.brinorix.highlight.util.RestTemplateSSL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import joptsimple.ArgumentAcceptingOptionSpec;
import joptsimple.HelpFormatter;
import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSpecBuilder;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.env.CommandLinePropertySource;
import org.springframework.core.env.JOptCommandLinePropertySource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

/**
 * run, makeCmdLineParser, configureLogger and getProcessEnv are instance methods, while option
 * reading, token handling and version checking are static and take the property source as an
 * argument.
 */
public class CommandLine {
    /**
     * Logger named "console"; where its output lands depends on the logback configuration, which
     * configureLogger replaces partway through run, so messages logged before that call follow the
     * startup configuration.
     */
    private final static Logger consoleLogger = LoggerFactory.getLogger("console");
    /**
     * Platform line separator, appended to the token-file lines and to the version line of the
     * help output.
     */
    private final static String LINE_BREAK = System.getProperty("line.separator");

    /** Undocumented override of the scanner-CLI version sent to the server for status checks. */
    private final static String CLI_STATUS_CHECK_VERSION_OVERRIDE = "highlight.cli.statusCheckVersionOverride";

    /**
     * Each constant below is used both as a jopt-simple option name and as the key looked up in
     * the propertiesPath file, so renaming one changes the command-line flag and the configuration
     * key together.
     */
    private static final String WORKING_DIR = "workingDir" ;
    private static final String SOURCE_DIR = "sourceDir" ;
    private static final String MAVEN_REPOSITORY_DIR = "mavenRepository" ;
    private static final String NUGET_REPOSITORY_DIR = "nugetRepository" ;
    private static final String PACKAGES_MANAGER = "packageManager" ;
    private static final String HELP = "help" ;
    private static final String PERL = "perl" ;
    private static final String PERL_INSTALL_DIR = "perlInstallDir" ;
    private static final String ANALYZER_DIR =  "analyzerDir" ;
    private static final String PRINT_TECHNOS =  "printTechnos" ;
    private static final String TECHNOLOGIES =  "technologies" ;
    private static final String IGNORE_DIRECTORIES =  "ignoreDirectories" ;
    private static final String IGNORE_FILES =  "ignoreFiles" ;
    private static final String IGNORE_PATHS =  "ignorePaths" ;
    private static final String ANALYZE_BIG_FILES =  "analyzeBigFiles" ;
    private static final String KEYWORD_SCAN =  "keywordScan" ;
    private static final String SKIP_UPLOAD =  "skipUpload" ;
    private static final String ZIP_RESULT =  "zipResult" ;
    private static final String UPLOAD_ZIP =  "uploadZipFile" ;
    private static final String SERVER_URL =  "serverUrl" ;
    private static final String LOGIN =  "login" ;
    private static final String PASSWORD =  "password" ;
    private static final String BASICAUTH =  "basicAuth" ;
    private static final String TOKENAUTH =  "tokenAuth" ;
    private static final String OVERRIDE_EXISTING_TOKEN =  "overrideExistingToken" ;
    private static final String LOGIN_BROWSER = "loginBrowser";
    private static final String LOGIN_BROWSER_ISSUER = "loginBrowserIssuerUrl";
    private static final String LOGIN_BROWSER_CLIENT_ID = "loginBrowserClientId";
    private static final String LOGIN_BROWSER_CLIENT_SECRET = "loginBrowserClientSecret";
    private static final String LOGIN_BROWSER_CODE = "loginBrowserCode";
    private static final String LOGIN_BROWSER_CODE_ISSUER = "loginBrowserCodeIssuerUrl";
    private static final String LOGIN_BROWSER_CODE_CLIENT_ID = "loginBrowserCodeClientId";
    private static final String COMPANY_ID =  "companyId" ;
    private static final String APPLICATION_ID =  "applicationId" ;
    private static final String SNAPSHOT_LABEL =  "snapshotLabel" ;
    private static final String SNAPSHOT_TIME =  "snapshotDatetime" ;
    private static final String FINGERPRINT =  "fingerprints" ;
    private static final String APPEND_RESULT =  "appendResult" ;
    private static final String SKIP_SUBMIT =  "skipSubmit" ;
    private static final String DBG_MATCH_PATTERN_DETAIL =  "dbgMatchPatternDetail" ;
    private static final String ALLOW_GENERATED_CODE =  "allowGeneratedCode" ;
    private static final String INCLUDE_ALL_DEPENDENCIES =  "includeAllDependencies" ;
    private static final String DBG_SOURCE_LIST =  "dbgSourceList" ;
    private static final String DBG_FRAMEWORK =  "dbgFramework" ;
    /**
     * Also used as the logback context property key in configureLogger, so the loaded logback
     * configuration can refer to the chosen log path by this name.
     */
    private static final String LOGFILE_NAME = "logfile.name" ;
    /**
     * File name placed under the working directory when no log file name is given.
     */
    private static final String DEFAULT_LOGFILE = "HLAutomation.log" ;
    private static final String CONNECT_TIMEOUT = "connectTimeout" ;
    private static final String READ_TIMEOUT = "readTimeout" ;
    /**
     * Option naming the properties file; isConfigurationFileProvided checks that it names an
     * existing regular file before any key is read from it.
     */
    private static final String CONFIG_FILEPATH = "propertiesPath" ;
    private static final String INCLUDE_ARCHIVE_CONTENT = "includeArchiveContent" ;
    private static final String DOCKER_IMAGE_NAME_TAG = "dockerImageNameTag" ;
    private static final String SSL_BYPASS_SERVERNAME = "sslBypassServerName";
    private static final String GIT_URL = "gitUrl";
    private static final String GIT_TOKEN = "gitToken";
    private static final String GIT_BRANCH = "gitBranch";
    private static final String GIT_TYPE = "gitType";
    private static final String DOWNLOAD_URL = "gitDownloadUrl";
    private static final String EXCLUDE_INFERRED_CVE = "excludeInferredCVE";


    /**
     * Fills an Analysis from one of two sources: with a configuration file, all analysis settings
     * come from the file and only perl can fall back to the command line; without one, everything
     * comes from the command-line options. Unless printTechnos is set on the command line or true
     * in the file, the source, filter, process-type, upload and timeout settings are read and the
     * long-term token is resolved; with printTechnos only the analyzer and perl settings are kept
     * and the Analysis is flagged to print technologies.
     */
    private static Analysis buildAnalysis(CommandLinePropertySource ps) {
        Analysis analysis = new Analysis();

        // Get analyzer parameters
        boolean overrideExistingToken=false;
        // With a file, analyzerDir must be present and non-empty in the file; the command-line
        // default of perl is not consulted here, so a file without analyzerDir is reported as a
        // configuration error.
        if (isConfigurationFileProvided(ps)) {
            if (isParameterExistInConfigFile(ps,ANALYZER_DIR) && !getParameterValueFromConfigFile(ps, ANALYZER_DIR).isEmpty()) {
                analysis.setPerlAnalyzerDir(new File(getParameterValueFromConfigFile(ps, ANALYZER_DIR)));
            }else{
                consoleLogger.info("Analyzer installation directory not found");
                RTExceptionWithStatus.errConfiguration();
            }

            // A configured perl value is accepted only if that path exists on disk, so a bare
            // command name that relies on a PATH lookup is reported as an error when set in the
            // file.
            if (isParameterExistInConfigFile(ps,PERL) && !getParameterValueFromConfigFile(ps, PERL).isEmpty()) {
                if (new File(getParameterValueFromConfigFile(ps, PERL)).exists()) {
                    analysis.setPerlCmd(getParameterValueFromConfigFile(ps, PERL));
                } else {
                    consoleLogger.info("Configured perl does not define perl exe command");
                    RTExceptionWithStatus.errConfiguration();
                }
            }

            // Only on Windows, and applied after perl, so perlInstallDir wins: perlInstallDir=C:\p
            // yields the command C:\p\bin\perl.exe even when perl is also set in the file.
            if (isParameterExistInConfigFile(ps,PERL_INSTALL_DIR) && !getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR).isEmpty() && SystemUtils.IS_OS_WINDOWS) {
                if (new File(getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR)).isDirectory()) {
                    analysis.setPerlCmd(getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR) + File.separatorChar + "bin" + File.separatorChar + "perl.exe");
                } else {
                    consoleLogger.info("Configured perlInstallDir is not an existing directory");
                    RTExceptionWithStatus.errConfiguration();
                }
            }

            // Neither key produced a command, so the command-line perl value is used; on Windows
            // it may hold a default found by makeCmdLineParser, elsewhere it may be null.
            if (analysis.getPerlCmd() == null || analysis.getPerlCmd().isEmpty()) {
                analysis.setPerlCmd(ps.getProperty(PERL));
            }
        }else{
            // Without a file both values come straight from the command line; analyzerDir carries
            // the parser default perl, a path relative to the current directory.
            analysis.setPerlAnalyzerDir(new File(ps.getProperty(ANALYZER_DIR)));
            analysis.setPerlCmd(ps.getProperty(PERL));
        }

        // Build the analysis setup unless only the available technos are to be printed
        if (!ps.containsProperty(PRINT_TECHNOS) && (!isParameterExistInConfigFile(ps,PRINT_TECHNOS) || !Boolean.valueOf(getParameterValueFromConfigFile(ps, PRINT_TECHNOS)))) {

            // Get source directory
            if (isConfigurationFileProvided(ps)) {
                // Unlike most keys, workingDir and sourceDir are read without a presence check;
                // getParameterValueFromConfigFile returns an empty string for an absent key.
                analysis.setWorkingDirectory(new File(getParameterValueFromConfigFile(ps, WORKING_DIR)));
                // Source directories are read only when uploadZipFile is absent or empty, since
                // uploading an existing zip needs no sources; unlike the command-line branch,
                // dockerImageNameTag does not skip this step.
                if (!isParameterExistInConfigFile(ps, UPLOAD_ZIP) || isParameterExistInConfigFile(ps, UPLOAD_ZIP) && getParameterValueFromConfigFile(ps, UPLOAD_ZIP).isEmpty()) {

                    // A comma switches to multi-source mode: sourceDir=/a,/b gives the list [/a,
                    // /b] in that order and sets the multi-source flag, while a single path goes
                    // to setSourceDirectory.
                    if (getParameterValueFromConfigFile(ps, SOURCE_DIR).contains(",")) {
                        analysis.setSourceDirectories(Arrays.stream(getParameterValueFromConfigFile(ps, SOURCE_DIR).split(",")).sequential().map(File::new).collect(Collectors.toList()));
                        analysis.setMultiSourceDirectory(true);
                    } else {
                        analysis.setSourceDirectory(new File(getParameterValueFromConfigFile(ps, SOURCE_DIR)));
                    }
                }

                // The comma list is appended to the technology preference list in its given order
                // and also kept as the raw string, so java,cobol adds java first, then cobol.
                if (isParameterExistInConfigFile(ps, TECHNOLOGIES) && !getParameterValueFromConfigFile(ps, TECHNOLOGIES).isEmpty()) {
                    String technos = getParameterValueFromConfigFile(ps, TECHNOLOGIES);
                    Collections.addAll(analysis.getDefaultTechnosPreferences(), technos.split(","));
                    analysis.setTechnos(technos);
                }

                if (isParameterExistInConfigFile(ps, IGNORE_DIRECTORIES) && !getParameterValueFromConfigFile(ps, IGNORE_DIRECTORIES).isEmpty()) {
                    analysis.setIgnoreDirectories(getParameterValueFromConfigFile(ps, IGNORE_DIRECTORIES));
                }

                if (isParameterExistInConfigFile(ps, IGNORE_FILES) && !getParameterValueFromConfigFile(ps, IGNORE_FILES).isEmpty()) {
                    analysis.setIgnoreFiles(getParameterValueFromConfigFile(ps, IGNORE_FILES));
                }

                if (isParameterExistInConfigFile(ps, IGNORE_PATHS) && !getParameterValueFromConfigFile(ps, IGNORE_PATHS).isEmpty()) {
                    analysis.setIgnorePaths(getParameterValueFromConfigFile(ps, IGNORE_PATHS));
                }
                if (isParameterExistInConfigFile(ps, MAVEN_REPOSITORY_DIR) && !getParameterValueFromConfigFile(ps, MAVEN_REPOSITORY_DIR).isEmpty()) {
                    analysis.setMavenRepository(getParameterValueFromConfigFile(ps, MAVEN_REPOSITORY_DIR));
                }
                if (isParameterExistInConfigFile(ps, NUGET_REPOSITORY_DIR) && !getParameterValueFromConfigFile(ps, NUGET_REPOSITORY_DIR).isEmpty()) {
                    analysis.setNugetRepository(getParameterValueFromConfigFile(ps, NUGET_REPOSITORY_DIR));
                }
                if (isParameterExistInConfigFile(ps, PACKAGES_MANAGER) && !getParameterValueFromConfigFile(ps, PACKAGES_MANAGER).isEmpty()) {
                    analysis.setPackageManager(getParameterValueFromConfigFile(ps, PACKAGES_MANAGER));
                }
                // File flags are enabled only by a value Boolean.valueOf reads as true, meaning
                // the word true in any letter case; yes or 1 leave the flag off.
                if (isParameterExistInConfigFile(ps, ANALYZE_BIG_FILES) && Boolean.valueOf(getParameterValueFromConfigFile(ps, ANALYZE_BIG_FILES))) {
                    analysis.setAnalyzeBigFiles();
                }
                // Each comma-separated entry becomes one keyword file path, e.g. a.xml,b.xml gives
                // two entries.
                if (isParameterExistInConfigFile(ps, KEYWORD_SCAN) && !getParameterValueFromConfigFile(ps, KEYWORD_SCAN).isEmpty()) {
                    analysis.setKeywordsFiles(getParameterValueFromConfigFile(ps, KEYWORD_SCAN).split(","));
                }
                // The process type is decided in steps, each later key overriding the earlier: the
                // default is analysis and upload; skipUpload=true makes it analysis only; a
                // non-empty zipResult adds zipping (AnalysisUploadAndZip or AnalysisAndZip
                // depending on the previous value); a non-empty uploadZipFile replaces everything
                // with UploadAnalysisZip. Example: skipUpload=true with zipResult=out.zip ends as
                // AnalysisAndZip.
                analysis.setProcessType(Analysis.ProcessType.AnalysisAndUpload);
                if (isParameterExistInConfigFile(ps, SKIP_UPLOAD) && Boolean.valueOf(getParameterValueFromConfigFile(ps, SKIP_UPLOAD))) {
                    analysis.setProcessType(Analysis.ProcessType.Analysis);
                }
                if (isParameterExistInConfigFile(ps, ZIP_RESULT) && !getParameterValueFromConfigFile(ps, ZIP_RESULT).isEmpty()) {
                    if (analysis.getProcessType().equals(Analysis.ProcessType.AnalysisAndUpload))
                        analysis.setProcessType(Analysis.ProcessType.AnalysisUploadAndZip);
                    else
                        analysis.setProcessType(Analysis.ProcessType.AnalysisAndZip);
                }
                if (isParameterExistInConfigFile(ps, UPLOAD_ZIP) && !getParameterValueFromConfigFile(ps, UPLOAD_ZIP).isEmpty()) {
                    analysis.setProcessType(Analysis.ProcessType.UploadAnalysisZip);
                }

                if (isParameterExistInConfigFile(ps, DBG_MATCH_PATTERN_DETAIL) && Boolean.valueOf(getParameterValueFromConfigFile(ps, DBG_MATCH_PATTERN_DETAIL))) {
                    analysis.setDbgMatchPatternDetail(true);
                }

                if (isParameterExistInConfigFile(ps, ALLOW_GENERATED_CODE) && Boolean.valueOf(getParameterValueFromConfigFile(ps, ALLOW_GENERATED_CODE))) {
                    analysis.setAllowGeneratedCode(true);
                }

                if (isParameterExistInConfigFile(ps, INCLUDE_ALL_DEPENDENCIES) && Boolean.valueOf(getParameterValueFromConfigFile(ps, INCLUDE_ALL_DEPENDENCIES))) {
                    analysis.setIncludeAllDependencies(true);
                }

                // The zip to upload must be an existing regular file; a directory or a missing
                // path is reported as a configuration error.
                if (isParameterExistInConfigFile(ps, UPLOAD_ZIP) && !getParameterValueFromConfigFile(ps, UPLOAD_ZIP).isEmpty()) {
                    File file = new File(getParameterValueFromConfigFile(ps, UPLOAD_ZIP));
                    if (file.isFile()) {
                        analysis.setUploadZipFile(getParameterValueFromConfigFile(ps, UPLOAD_ZIP));
                    } else {
                        consoleLogger.info("Zip file to upload not found");
                        RTExceptionWithStatus.errConfiguration();
                    }
                }
                if (isParameterExistInConfigFile(ps, INCLUDE_ARCHIVE_CONTENT) && !getParameterValueFromConfigFile(ps, INCLUDE_ARCHIVE_CONTENT).isEmpty()) {
                    // Integer.valueOf throws NumberFormatException for a non-numeric depth, and
                    // unlike snapshotDatetime it is not caught here.
                    analysis.setArchivedFileScanDepth(Integer.valueOf(getParameterValueFromConfigFile(ps, INCLUDE_ARCHIVE_CONTENT)));
                }

                if (isParameterExistInConfigFile(ps, DOCKER_IMAGE_NAME_TAG) && !getParameterValueFromConfigFile(ps, DOCKER_IMAGE_NAME_TAG).isEmpty()) {
                    analysis.setDockerImageNameTag(getParameterValueFromConfigFile(ps, DOCKER_IMAGE_NAME_TAG));
                }

                if (isParameterExistInConfigFile(ps, SSL_BYPASS_SERVERNAME) && !getParameterValueFromConfigFile(ps, SSL_BYPASS_SERVERNAME).isEmpty()) {
                    analysis.setSslBypassServerName(getParameterValueFromConfigFile(ps, SSL_BYPASS_SERVERNAME));
                }

                if (isParameterExistInConfigFile(ps, DBG_FRAMEWORK) && Boolean.valueOf(getParameterValueFromConfigFile(ps, DBG_FRAMEWORK))) {
                    analysis.setDbgFramework(true);
                }

                // Credentials, identifiers, snapshot data, server URL and timeouts are read only
                // when the upload is not skipped; with skipUpload=true none of them are set, so
                // resolveLongTermToken later finds no credentials and generates nothing.
                if (!isParameterExistInConfigFile(ps, SKIP_UPLOAD) || isParameterExistInConfigFile(ps, SKIP_UPLOAD) && !Boolean.valueOf(getParameterValueFromConfigFile(ps, SKIP_UPLOAD))) {

                    // Precedence is tokenAuth, then basicAuth, then login and password;
                    // overrideExistingToken is read only when no tokenAuth is given, since it
                    // matters only when a new token is generated.
                    if (isParameterExistInConfigFile(ps, TOKENAUTH) && !getParameterValueFromConfigFile(ps, TOKENAUTH).isEmpty()) {
                        analysis.setTokenAuth(getParameterValueFromConfigFile(ps, TOKENAUTH));
                    } else {
                        if (isParameterExistInConfigFile(ps, BASICAUTH) && !getParameterValueFromConfigFile(ps, BASICAUTH).isEmpty()) {
                            analysis.setBasicAuth(getParameterValueFromConfigFile(ps, BASICAUTH));
                        } else {
                            analysis.setLogin(getParameterValueFromConfigFile(ps, LOGIN));
                            analysis.setPassword(getParameterValueFromConfigFile(ps, PASSWORD));
                        }
                        overrideExistingToken = isParameterExistInConfigFile(ps, OVERRIDE_EXISTING_TOKEN) && Boolean.valueOf(getParameterValueFromConfigFile(ps, OVERRIDE_EXISTING_TOKEN));
                    }

                    analysis.setCompanyId(getParameterValueFromConfigFile(ps, COMPANY_ID));
                    analysis.setApplicationId(getParameterValueFromConfigFile(ps, APPLICATION_ID));

                    if (isParameterExistInConfigFile(ps, SNAPSHOT_LABEL) && !getParameterValueFromConfigFile(ps, SNAPSHOT_LABEL).isEmpty()) {
                        analysis.setSnapshotLabel(getParameterValueFromConfigFile(ps, SNAPSHOT_LABEL));
                    }
                    // A non-numeric snapshotDatetime is logged and reported as a configuration
                    // error instead of letting the NumberFormatException escape.
                    if (isParameterExistInConfigFile(ps, SNAPSHOT_TIME) && !getParameterValueFromConfigFile(ps, SNAPSHOT_TIME).isEmpty()) {
                        try {
                            analysis.setSnapshotTime(Long.valueOf(getParameterValueFromConfigFile(ps, SNAPSHOT_TIME)));
                        } catch (NumberFormatException e) {
                            consoleLogger.info("Incorrect snapshot time format");
                            RTExceptionWithStatus.errConfiguration();
                        }
                    }
                    if (isParameterExistInConfigFile(ps, SERVER_URL) && !getParameterValueFromConfigFile(ps, SERVER_URL).isEmpty()) {
                        analysis.setServerUrl(getParameterValueFromConfigFile(ps, SERVER_URL));
                    }
                    if (isParameterExistInConfigFile(ps, DBG_SOURCE_LIST) && !getParameterValueFromConfigFile(ps, DBG_SOURCE_LIST).isEmpty()) {
                        analysis.setDbgSourceList(getParameterValueFromConfigFile(ps, DBG_SOURCE_LIST));
                    }
                    if (isParameterExistInConfigFile(ps, SKIP_SUBMIT) && Boolean.valueOf(getParameterValueFromConfigFile(ps, SKIP_SUBMIT))) {
                        analysis.setSkipSubmit(true);
                    }
                    if (isParameterExistInConfigFile(ps, APPEND_RESULT) && Boolean.valueOf(getParameterValueFromConfigFile(ps, APPEND_RESULT))) {
                        analysis.setAppendResult(true);
                    }
                    if (isParameterExistInConfigFile(ps, FINGERPRINT) && Boolean.valueOf(getParameterValueFromConfigFile(ps, FINGERPRINT))) {
                        analysis.setFingerprint(true);
                    }
                    if (isParameterExistInConfigFile(ps, EXCLUDE_INFERRED_CVE) && Boolean.valueOf(getParameterValueFromConfigFile(ps, EXCLUDE_INFERRED_CVE))) {
                        analysis.setExcludeInferredCVE(true);
                    }
                    // Timeouts are parsed as integers and stored on the Analysis, which also feeds
                    // them to the token request and the version check later in run.
                    if (isParameterExistInConfigFile(ps, CONNECT_TIMEOUT) && !getParameterValueFromConfigFile(ps, CONNECT_TIMEOUT).isEmpty()) {
                        analysis.setConnectTimeout(Integer.valueOf(getParameterValueFromConfigFile(ps, CONNECT_TIMEOUT)));
                    }

                    if (isParameterExistInConfigFile(ps, READ_TIMEOUT) && !getParameterValueFromConfigFile(ps, READ_TIMEOUT).isEmpty()) {
                        analysis.setReadTimeout(Integer.valueOf(getParameterValueFromConfigFile(ps, READ_TIMEOUT)));
                    }
                }
                // zipResult is read again here to store the zip path itself; this sits outside the
                // upload block, so it also applies when the upload is skipped.
                if (isParameterExistInConfigFile(ps, ZIP_RESULT) && !getParameterValueFromConfigFile(ps, ZIP_RESULT).isEmpty()) {
                    analysis.setZipFilePath(getParameterValueFromConfigFile(ps, ZIP_RESULT));
                }

            }else {
                // Command-line branch: a flag counts as set when present, with no true/false
                // value, and values have already passed jopt-simple type checks such as Integer
                // for companyId.
                analysis.setWorkingDirectory(new File(ps.getProperty(WORKING_DIR)));
                // Get source directory
                if (!ps.containsProperty(UPLOAD_ZIP) && !ps.containsProperty(DOCKER_IMAGE_NAME_TAG)) {
                    // The same comma rule as the file applies: two or more paths set multi-source
                    // mode. This step is skipped when --uploadZipFile or --dockerImageNameTag is
                    // given.
                    if (ps.getProperty(SOURCE_DIR).contains(",")) {
                        analysis.setSourceDirectories(Arrays.stream(ps.getProperty(SOURCE_DIR).split(",")).sequential().map(File::new).collect(Collectors.toList()));
                        analysis.setMultiSourceDirectory(true);
                    } else
                        analysis.setSourceDirectory(new File(ps.getProperty(SOURCE_DIR)));
                }

                // --technologies is declared with comma-separated values; the property source
                // joins them back with commas, so splitting here restores the list in order.
                if (ps.containsProperty(TECHNOLOGIES)) {
                    String technos = ps.getProperty(TECHNOLOGIES);
                    Collections.addAll(analysis.getDefaultTechnosPreferences(), technos.split(","));
                    analysis.setTechnos(technos);
                }
                if (ps.containsProperty(IGNORE_DIRECTORIES))
                    analysis.setIgnoreDirectories(ps.getProperty(IGNORE_DIRECTORIES));
                if (ps.containsProperty(IGNORE_FILES))
                    analysis.setIgnoreFiles(ps.getProperty(IGNORE_FILES));
                if (ps.containsProperty(IGNORE_PATHS))
                    analysis.setIgnorePaths(ps.getProperty(IGNORE_PATHS));
                if (ps.containsProperty(MAVEN_REPOSITORY_DIR))
                    analysis.setMavenRepository(ps.getProperty(MAVEN_REPOSITORY_DIR));
                if (ps.containsProperty(NUGET_REPOSITORY_DIR))
                    analysis.setNugetRepository(ps.getProperty(NUGET_REPOSITORY_DIR));
                if (ps.containsProperty(PACKAGES_MANAGER))
                    analysis.setPackageManager(ps.getProperty(PACKAGES_MANAGER));
                // In this branch the mere presence of --analyzeBigFiles enables it.
                if (ps.containsProperty(ANALYZE_BIG_FILES))
                    analysis.setAnalyzeBigFiles();
                if (ps.containsProperty(KEYWORD_SCAN))
                    analysis.setKeywordsFiles(ps.getProperty(KEYWORD_SCAN).split(","));
                // Same step order as the file branch: --skipUpload turns analysis-and-upload into
                // analysis only, --zipResult adds zipping, and --uploadZipFile overrides both.
                // Example: --zipResult out.zip alone gives AnalysisUploadAndZip.
                analysis.setProcessType(Analysis.ProcessType.AnalysisAndUpload);
                if (ps.containsProperty(SKIP_UPLOAD))
                    analysis.setProcessType(Analysis.ProcessType.Analysis);
                if (ps.containsProperty(ZIP_RESULT)) {
                    if (analysis.getProcessType().equals(Analysis.ProcessType.AnalysisAndUpload))
                        analysis.setProcessType(Analysis.ProcessType.AnalysisUploadAndZip);
                    else
                        analysis.setProcessType(Analysis.ProcessType.AnalysisAndZip);
                }
                if (ps.containsProperty(UPLOAD_ZIP)) {
                    analysis.setProcessType(Analysis.ProcessType.UploadAnalysisZip);
                }
                if (ps.containsProperty(DBG_MATCH_PATTERN_DETAIL))
                    analysis.setDbgMatchPatternDetail(true);

                if (ps.containsProperty(ALLOW_GENERATED_CODE))
                    analysis.setAllowGeneratedCode(true);

                if (ps.containsProperty(INCLUDE_ALL_DEPENDENCIES))
                    analysis.setIncludeAllDependencies(true);

                // Checked after the process type is chosen, so a missing zip file is reported even
                // though the type is already UploadAnalysisZip.
                if (ps.containsProperty(UPLOAD_ZIP)) {
                    File file = new File(ps.getProperty(UPLOAD_ZIP));
                    if (file.isFile())
                        analysis.setUploadZipFile(ps.getProperty(UPLOAD_ZIP));
                    else {
                        consoleLogger.info("Zip file to upload not found");
                        RTExceptionWithStatus.errConfiguration();
                    }
                }
                if (ps.containsProperty(INCLUDE_ARCHIVE_CONTENT)) {
                    analysis.setArchivedFileScanDepth(Integer.valueOf(ps.getProperty(INCLUDE_ARCHIVE_CONTENT)));
                }
                if (ps.containsProperty(DOCKER_IMAGE_NAME_TAG)) {
                    analysis.setDockerImageNameTag(ps.getProperty(DOCKER_IMAGE_NAME_TAG));
                }

                // Unlike the file branch, credentials are read even when the upload is skipped;
                // the parser itself refuses --tokenAuth, --basicAuth and --login together with
                // --skipUpload.
                if (ps.containsProperty(TOKENAUTH)) {
                    analysis.setTokenAuth(ps.getProperty(TOKENAUTH));
                } else {
                    if (ps.containsProperty(BASICAUTH)) {
                        analysis.setBasicAuth(ps.getProperty(BASICAUTH));
                    } else {
                        analysis.setLogin(ps.getProperty(LOGIN));
                        analysis.setPassword(ps.getProperty(PASSWORD));
                    }
                    // The parser accepts --overrideExistingToken only together with --login or
                    // --basicAuth.
                    overrideExistingToken = ps.containsProperty(OVERRIDE_EXISTING_TOKEN);
                }

                // Identifiers are copied only when given; the parser requires them unless
                // printTechnos, skipUpload, propertiesPath or a browser login is used.
                if (ps.getProperty(COMPANY_ID) != null)
                    analysis.setCompanyId(ps.getProperty(COMPANY_ID));
                if (ps.getProperty(APPLICATION_ID) != null)
                    analysis.setApplicationId(ps.getProperty(APPLICATION_ID));
                if (ps.containsProperty(SNAPSHOT_LABEL))
                    analysis.setSnapshotLabel(ps.getProperty(SNAPSHOT_LABEL));
                // The parser already converted snapshotDatetime to a Long, so its text form parses
                // back here.
                if (ps.containsProperty(SNAPSHOT_TIME)) {
                    analysis.setSnapshotTime(Long.valueOf(ps.getProperty(SNAPSHOT_TIME)));
                }
                if (ps.containsProperty(SERVER_URL))
                    analysis.setServerUrl(ps.getProperty(SERVER_URL));

                if (ps.containsProperty(DBG_SOURCE_LIST)) {
                    analysis.setDbgSourceList(ps.getProperty(DBG_SOURCE_LIST));
                }
                if (ps.containsProperty(SKIP_SUBMIT)) {
                    analysis.setSkipSubmit(true);
                }
                if (ps.containsProperty(APPEND_RESULT)) {
                    analysis.setAppendResult(true);
                }

                if (ps.containsProperty(FINGERPRINT)) {
                    analysis.setFingerprint(true);
                }
                if (ps.containsProperty(EXCLUDE_INFERRED_CVE)) {
                    analysis.setExcludeInferredCVE(true);
                }
                if (ps.containsProperty(CONNECT_TIMEOUT)) {
                    analysis.setConnectTimeout(Integer.valueOf(ps.getProperty(CONNECT_TIMEOUT)));
                }

                if (ps.containsProperty(READ_TIMEOUT)) {
                    analysis.setReadTimeout(Integer.valueOf(ps.getProperty(READ_TIMEOUT)));
                }
                if (ps.containsProperty(SSL_BYPASS_SERVERNAME)) {
                    analysis.setSslBypassServerName(ps.getProperty(SSL_BYPASS_SERVERNAME));
                }
                if (ps.containsProperty(ZIP_RESULT)) {
                    analysis.setZipFilePath(ps.getProperty(ZIP_RESULT));
                }
                if (ps.containsProperty(DBG_FRAMEWORK))
                    analysis.setDbgFramework(true);
            }

            // Runs for both branches once all credentials are set, turning basicAuth or login and
            // password into a long-term token unless tokenAuth was given.
            resolveLongTermToken(analysis, overrideExistingToken);
        } else {
            // With printTechnos no token is resolved and no source, filter or upload setting is
            // read.
            analysis.setPrintAvailableTechnos();
        }

        return analysis;
    }

    /**
     * Resolves the long-term token used for the upload.
     *
     * <p>Authentication is done with the given {@code tokenAuth} directly, or with a long-term
     * token generated from {@code basicAuth} / {@code login + password}.
     * The generated token is kept in memory only (never written to the properties file) and is
     * printed once for later reuse with {@code --tokenAuth}.
     */
    private static void resolveLongTermToken(Analysis analysis, boolean overrideExistingToken) {
        // A tokenAuth is already provided: use it as-is.
        if (analysis.getTokenAuth() != null) {
            return;
        }

        // Recover login/password from --basicAuth (Base64 "login:password") if provided.
        String login = analysis.getLogin();
        String password = analysis.getPassword();
        // A decoded basicAuth replaces any login and password values for token generation; the
        // stored fields are cleared further down only after a token is obtained.
        if (analysis.getBasicAuth() != null) {
            String[] decoded = decodeBasicAuth(analysis.getBasicAuth());
            if (decoded == null) {
                consoleLogger.info("Failed to decode --basicAuth value: expected Base64 of 'login:password'.");
                RTExceptionWithStatus.errConfiguration();
                // Reached only if errConfiguration returns; the Analysis is then left without a
                // token.
                return;
            }
            login = decoded[0];
            password = decoded[1];
        }

        // Having only a login or only a password also ends here, without a token.
        if (login == null || password == null) {
            // Neither tokenAuth nor usable credentials were provided: leave the setup untouched.
            return;
        }

        String longTermToken;
        try {
            // The timeouts come from the Analysis, so --connectTimeout and --readTimeout also
            // bound this request; the override flag decides whether an existing token may be
            // replaced.
            longTermToken = ApiKeyGenerator.generate(analysis.getServerUrl(), login, password,
                    overrideExistingToken, analysis.getConnectTimeout(), analysis.getReadTimeout());
        } catch (ApiKeyGenerator.ApiKeyAlreadyExistsException e) {
            // A token already exists for this user and overriding it was not requested.
            printTokenAlreadyExistsBanner(login);
            RTExceptionWithStatus.errConfiguration();
            return;
        } catch (RestClientException e) {
            consoleLogger.info("Failed to generate long-term token from provided credentials: {}", e.getMessage());
            RTExceptionWithStatus.errConfiguration();
            return;
        }

        // The token is stored before the credentials are cleared, so later steps authenticate with
        // tokenAuth alone and the Analysis no longer holds login, password or basicAuth.
        analysis.setTokenAuth(longTermToken);
        // Clear credentials once the token is obtained.
        analysis.setLogin(null);
        analysis.setPassword(null);
        analysis.setBasicAuth(null);

        // Printed to standard output rather than through the logger.
        printLongTermTokenBanner(longTermToken);
    }

    /**
     * Decodes a Base64 "login:password" string (as given with --basicAuth).
     * Returns {@code {login, password}} or {@code null} if it cannot be decoded.
     */
    private static String[] decodeBasicAuth(String basicAuth) {
        String decoded;
        try {
            // Uses the standard Base64 alphabet; characters or padding it cannot decode make the
            // decoder throw IllegalArgumentException, which yields null.
            decoded = new String(Base64.getDecoder().decode(basicAuth), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Splits at the first colon only, so the password may itself contain colons: decoded text
        // user:pa:ss gives {"user", "pa:ss"}, while text with no colon gives null.
        int separator = decoded.indexOf(':');
        if (separator < 0) {
            return null;
        }
        return new String[]{decoded.substring(0, separator), decoded.substring(separator + 1)};
    }

    /**
     * Prints the one-time banner showing the freshly generated long-term token so the user can
     * store it and reuse it on future runs with {@code --tokenAuth}.
     */
    private static void printLongTermTokenBanner(String longTermToken) {
        // A line of 100 '=' characters frames the banner above and below.
        String separator = "=".repeat(100);
        System.out.println(separator);
        System.out.println("A new long-term API token has been generated for your account.");
        System.out.println("It has been used for this run and is NOT saved anywhere on disk.");
        System.out.println("To reuse it on future runs (instead of --login/--password), pass it with --tokenAuth:");
        System.out.println();
        System.out.println("  --tokenAuth " + longTermToken);
        System.out.println();
        System.out.println("Keep this token secret: treat it like a password. Store it in a secret manager or your");
        System.out.println("CI/CD credential store rather than in plain files or shell history.");
        System.out.println(separator);
    }

    /**
     * Banner logged when a long-term token already exists for the user and generation was refused.
     * Explains the options (reuse --tokenAuth, regenerate it from the portal, or force with
     * --overrideExistingToken) and warns that overriding invalidates the existing token.
     */
    private static void printTokenAlreadyExistsBanner(String login) {
        // Logged at error level through consoleLogger, unlike the token banner, which goes to
        // standard output.
        String separator = "=".repeat(100);
        consoleLogger.error(separator);
        consoleLogger.error("A long-term API token already exists for user '{}'.", login);
        consoleLogger.error("Token generation was refused to avoid silently breaking whatever already uses that token.");
        consoleLogger.error("");
        consoleLogger.error("Options:");
        consoleLogger.error("  - Reuse the existing token: pass it directly with --tokenAuth instead of --login/--password.");
        consoleLogger.error("  - Regenerate it from the CAST Highlight portal (user/Generate Access Token).");
        consoleLogger.error("  - Force a new one from the CLI with --overrideExistingToken.");
        consoleLogger.error("");
        consoleLogger.error("WARNING: --overrideExistingToken REPLACES the existing token for this user/company.");
        consoleLogger.error("The previous token is immediately invalidated and CANNOT be recovered afterwards.");
        consoleLogger.error("Any other place currently using it (another machine, a CI job, CAST Code Reader, a");
        consoleLogger.error("saved --tokenAuth value) will start failing authentication until it is updated with");
        consoleLogger.error("the newly generated token.");
        consoleLogger.error(separator);
    }

    /**
     * Dispatches on the parsed options in a fixed order: help first (from the command line or a
     * true help key in the file), then the two browser logins, and only otherwise the scan; a
     * browser login therefore skips logger setup, git download and analysis entirely.
     */
    public void run(String ... args) throws IOException {
        consoleLogger.info("run");


        // lecture de la ligne de commande
        OptionParser parser = makeCmdLineParser();

        JOptCommandLinePropertySource ps = null;
        try {
            // jopt-simple enforces the required, available-if and available-unless rules during
            // parse, so a missing workingDir or --login without --password lands in the catch
            // below, with the message printed before the help.
            ps = new JOptCommandLinePropertySource(parser.parse(args));
        }catch (OptionException e) {
            System.out.println(e.getMessage());
            displayHelp(parser);
            RTExceptionWithStatus.errParse(e);
        }

        if (ps.containsProperty(HELP) || (isParameterExistInConfigFile(ps,HELP) && Boolean.valueOf(getParameterValueFromConfigFile(ps, HELP)))) {
            displayHelp(parser);
        } else if (ps.containsProperty(LOGIN_BROWSER)) {
            // Checked before --loginBrowserCode, so if both flags are given only the device login
            // runs.
            runDeviceLogin(ps);
        } else if (ps.containsProperty(LOGIN_BROWSER_CODE)) {
            runAuthCodeLogin(ps);
        } else {
            // Logger reconfiguration comes first so that the git download, analysis building and
            // the pipeline all log to the chosen log file.
            configureLogger(ps);
            // Runs before buildAnalysis so that a repository given with gitUrl is downloaded into
            // sourceDir before the source settings are read and checked.
            checkGitRepos(ps);
            // Also triggers token generation when login credentials were given, before the
            // configuration check below.
            Analysis analysis = buildAnalysis(ps);

            if (analysis.checkConfiguration()) {

                // Check which process to execute
                boolean doUpload = requiresUpload(analysis);

                // Inform of the current scanner-CLI status before running the analysis.
                checkCLIStatus(ps, analysis);

                // The Perl command, install directory and analyzer path are resolved again here,
                // separately from buildAnalysis and with their own fallbacks, after the version
                // check has had a chance to stop the run.
                ProcessEnv perlEnv = getProcessEnv(ps);
                ProcessCaller.IConsoleListener consoleListener = null;
                // When only technologies are printed no listener is attached, so ProcessCaller
                // receives null and the Perl output is not routed to ConsoleListenerToLog.
                if (!analysis.isPrintAvailableTechnos()) {
                    consoleListener = new ConsoleListenerToLog();
                }
                ProcessCaller perlProcessCaller = new ProcessCaller(perlEnv, consoleListener);

                // doUpload comes from the process type through requiresUpload; the pipeline
                // receives both the Analysis and that flag.
                AnalysisPipeline analysisPipeline = new AnalysisPipeline(analysis, doUpload, perlProcessCaller);
                analysisPipeline.process();
            } else {
                RTExceptionWithStatus.errConfiguration();
            }

        }
    }

    /**
     * Runs the EXPERIMENTAL browser login and writes the resulting token to a local file
     * (~/.highlight-cli-token). The actual upload is then run by the user with --tokenAuth
     * or --propertiesPath (a second run) as usual.
     */
    private void runDeviceLogin(JOptCommandLinePropertySource ps) {
        // The parser requires the issuer with --loginBrowser; the client id defaults to
        // highlight-portal and the client secret may be null.
        String issuerUrl = ps.getProperty(LOGIN_BROWSER_ISSUER);
        String clientId = ps.getProperty(LOGIN_BROWSER_CLIENT_ID);
        String clientSecret = ps.getProperty(LOGIN_BROWSER_CLIENT_SECRET);

        consoleLogger.info("[EXPERIMENTAL] Starting browser login against {} (client_id={})", issuerUrl, clientId);
        try {
            DeviceLogin deviceLogin = new DeviceLogin(issuerUrl, clientId, clientSecret);
            // The token response arrives as a map of named fields; only access_token and
            // refresh_token are read from it.
            Map<String, Object> tokenResponse = deviceLogin.login();

            String accessToken = String.valueOf(tokenResponse.get("access_token"));
            Object refreshTokenValue = tokenResponse.get("refresh_token");

            // Same path as in runAuthCodeLogin, so either login overwrites the other's token;
            // FileWriter truncates any earlier content.
            File tokenFile = new File(System.getProperty("user.home"), ".highlight-cli-token");
            try (FileWriter writer = new FileWriter(tokenFile)) {
                // Called after FileWriter has created the file and before anything is written, so
                // the permission change applies to an existing, still empty file.
                restrictToOwner(tokenFile);
                // Lines use key=value form with the tokenAuth key, so the file can also be passed
                // as a properties file with --propertiesPath.
                writer.write("tokenAuth=" + accessToken + LINE_BREAK);
                if (refreshTokenValue != null) {
                    writer.write("refreshToken=" + refreshTokenValue + LINE_BREAK);
                }
            }

            consoleLogger.info("Login successful. Token written to {}", tokenFile.getAbsolutePath());
            consoleLogger.info("Use it with: --tokenAuth \"$(cat {})\" or --propertiesPath {}",
                    tokenFile.getAbsolutePath(), tokenFile.getAbsolutePath());
        } catch (Exception e) {
            consoleLogger.info("Browser login failed: {}", e.getMessage());
            consoleLogger.error("Browser login failed", e);
            // Any failure, including network and file errors, is logged with its stack trace and
            // reported as an upload error.
            RTExceptionWithStatus.errUpload(e);
        }
    }

    /**
     * Runs the EXPERIMENTAL browser login via OAuth2 Authorization Code + PKCE (loopback) against
     * a PUBLIC Keycloak client (no client secret) and writes the resulting token to a
     * local file (~/.highlight-cli-token). The actual upload is then run by the user with
     * --tokenAuth or --propertiesPath (a second run) as usual.
     */
    private void runAuthCodeLogin(JOptCommandLinePropertySource ps) {
        // The parser requires both values with --loginBrowserCode; this flow sends no client
        // secret.
        String issuerUrl = ps.getProperty(LOGIN_BROWSER_CODE_ISSUER);
        String clientId = ps.getProperty(LOGIN_BROWSER_CODE_CLIENT_ID);

        consoleLogger.info("[EXPERIMENTAL] Starting browser login (authorization code + PKCE) against {} (client_id={})", issuerUrl, clientId);
        try {
            AuthCodeLogin authCodeLogin = new AuthCodeLogin(issuerUrl, clientId);
            Map<String, Object> tokenResponse = authCodeLogin.login();

            String accessToken = String.valueOf(tokenResponse.get("access_token"));
            Object refreshTokenValue = tokenResponse.get("refresh_token");

            File tokenFile = new File(System.getProperty("user.home"), ".highlight-cli-token");
            // Writes the same file, in the same format, as runDeviceLogin.
            try (FileWriter writer = new FileWriter(tokenFile)) {
                restrictToOwner(tokenFile);
                writer.write("tokenAuth=" + accessToken + LINE_BREAK);
                if (refreshTokenValue != null) {
                    writer.write("refreshToken=" + refreshTokenValue + LINE_BREAK);
                }
            }

            consoleLogger.info("Login successful. Token written to {}", tokenFile.getAbsolutePath());
            consoleLogger.info("Use it with: --tokenAuth \"$(cat {})\" or --propertiesPath {}",
                    tokenFile.getAbsolutePath(), tokenFile.getAbsolutePath());
        } catch (Exception e) {
            consoleLogger.info("Browser login failed: {}", e.getMessage());
            consoleLogger.error("Browser login failed", e);
            // Same error path as the device login: logged, then reported as an upload error.
            RTExceptionWithStatus.errUpload(e);
        }
    }

    /**
     * Only the owner may read or write the token file; called before the token is written.
     */
    private static void restrictToOwner(File tokenFile) {
        // The false,false call removes read permission for everyone, the owner included, then
        // true,true gives it back to the owner only; write permission gets the same pair.
        // Reversing the order would also leave the owner without access.
        tokenFile.setReadable(false, false);
        tokenFile.setReadable(true, true);
        tokenFile.setWritable(false, false);
        tokenFile.setWritable(true, true);
    }

    /**
     * Downloads a repository into the source directory when gitUrl is set, taking every git
     * setting from a single source: if the file has a non-empty gitUrl, all git keys and sourceDir
     * come from the file, otherwise from the command line.
     */
    private static void checkGitRepos(JOptCommandLinePropertySource ps) {

        boolean configFile = false;
        boolean gitCommand = false;

        if (isConfigurationFileProvided(ps) && isParameterExistInConfigFile(ps, GIT_URL) && !getParameterValueFromConfigFile(ps, GIT_URL).isEmpty()) {
            gitCommand = true;
            configFile = true;
        } else if (ps.containsProperty(GIT_URL)) {
            gitCommand = true;
        }

        if (gitCommand) {

            // From the file, absent keys read as empty strings; from the command line, absent
            // options read as null.
            String gitUrl = configFile ? getParameterValueFromConfigFile(ps, GIT_URL) : ps.getProperty(GIT_URL);
            String gitToken = configFile ? getParameterValueFromConfigFile(ps, GIT_TOKEN) : ps.getProperty(GIT_TOKEN);
            String gitBranch = configFile ? getParameterValueFromConfigFile(ps, GIT_BRANCH) : ps.getProperty(GIT_BRANCH);
            String gitType = configFile ? getParameterValueFromConfigFile(ps, GIT_TYPE) : ps.getProperty(GIT_TYPE);
            String downloadUrl = configFile ? getParameterValueFromConfigFile(ps, DOWNLOAD_URL) : ps.getProperty(DOWNLOAD_URL);
            String sourceDir = configFile ? getParameterValueFromConfigFile(ps, SOURCE_DIR) : ps.getProperty(SOURCE_DIR);

            // On the command line the parser accepts --gitUrl only together with --sourceDir, so a
            // target directory is always given there.
            GitDownloader.downloadGitRepository(gitUrl, gitToken, gitBranch, sourceDir, gitType, downloadUrl);

        }

    }

    /**
     * An upload is required when the process type includes one: analysis and upload,
     * analysis with upload and zip, or upload of an existing analysis zip.
     */
    private static boolean requiresUpload(Analysis analysis) {
        // Example: Analysis and AnalysisAndZip return false, while the three listed types return
        // true.
        return analysis.getProcessType() == Analysis.ProcessType.AnalysisAndUpload
                || analysis.getProcessType() == Analysis.ProcessType.AnalysisUploadAndZip
                || analysis.getProcessType() == Analysis.ProcessType.UploadAnalysisZip;
    }

    /**
     * Informs the user of the current scanner-CLI status (up to date / newer version available /
     * mandatory update). Outdated and unavailable-check messages are written to stderr; a
     * mandatory update is reported as an error.
     */
    private static void checkCLIStatus(JOptCommandLinePropertySource ps, Analysis analysis) {
        // Needs the server URL and timeouts from the Analysis, so it can run only after
        // buildAnalysis. An empty result, whatever its cause, only prints a warning and the run
        // goes on.
        String localCliVersion = getCliVersionForStatusCheck(ps);
        Optional<ClientAnalyzerInfo> remoteCliStatus = fetchRemoteCliStatus(analysis, localCliVersion);
        if (remoteCliStatus.isEmpty()) {
            warnCliStatusCheckUnavailable(localCliVersion);
            return;
        }

        handleCliStatusCheckResult(localCliVersion, remoteCliStatus.get());
    }

    /**
     * Picks the version sent to the server in this order: the system property
     * highlight.cli.statusCheckVersionOverride, the same key in the properties file, the
     * Implementation-Version of this package, then unknown. Blank values fall through and found
     * values are trimmed, e.g. a property value " 2.1 " gives 2.1.
     */
    private static String getCliVersionForStatusCheck(JOptCommandLinePropertySource ps) {
        // Override via system property.
        String overriddenVersion = System.getProperty(CLI_STATUS_CHECK_VERSION_OVERRIDE);
        if (overriddenVersion != null && !overriddenVersion.isBlank()) {
            return overriddenVersion.trim();
        }

        // Also support the same undocumented override through the properties file (propertiesPath).
        if (isConfigurationFileProvided(ps)
                && isParameterExistInConfigFile(ps, CLI_STATUS_CHECK_VERSION_OVERRIDE)) {
            overriddenVersion = getParameterValueFromConfigFile(ps, CLI_STATUS_CHECK_VERSION_OVERRIDE);
            if (overriddenVersion != null && !overriddenVersion.isBlank()) {
                return overriddenVersion.trim();
            }
        }

        // getImplementationVersion comes from the jar manifest and is null when the classes are
        // not loaded from a jar that declares it.
        Package cliPackage = Package.getPackage("com.brinorix.highlight");
        if (cliPackage != null && cliPackage.getImplementationVersion() != null && !cliPackage.getImplementationVersion().isBlank()) {
            return cliPackage.getImplementationVersion().trim();
        }
        // unknown compares as 0 in compareVersions, so any remote version with a non-zero part
        // counts as newer.
        return "unknown";
    }

    /**
     * Asks the server's analyzer endpoint about this version; the result is empty when the status
     * is not 2xx, the body or its result is missing, or the call throws.
     */
    private static Optional<ClientAnalyzerInfo> fetchRemoteCliStatus(Analysis analysis, String localCliVersion) {
        // Uses the Analysis timeouts and its server-name bypass setting; the credential type none
        // means no credentials are sent.
        RestTemplateSSL restTemplateSSL = new RestTemplateSSL(RestTemplateSSL.CredentialType.none, null, null, null, analysis.getConnectTimeout(), analysis.getReadTimeout());
        restTemplateSSL.setByPassServerName(analysis.getSslBypassServerName());

        // Example: serverUrl S and version V give S/WS/analyzer?version=V.
        String theUrl = analysis.getServerUrl() + "/WS/analyzer?version=" + localCliVersion;
        HttpHeaders headers = new HttpHeaders();
        headers.add("X-Cast-Highlight-Source", "CLI");
        headers.setCacheControl("no-cache, no-store, must-revalidate");
        headers.setPragma("no-cache");
        headers.setExpires(0L);
        HttpEntity<Void> requestEntity = new HttpEntity<>(headers);

        try {
            ResponseEntity<ErrorWrappedResponse<ClientAnalyzerInfo>> response = restTemplateSSL.getRestTemplateWithoutErrorHandler().exchange(
                    theUrl,
                    HttpMethod.GET,
                    requestEntity,
                    new ParameterizedTypeReference<ErrorWrappedResponse<ClientAnalyzerInfo>>() {
                    }
            );

            // A non-2xx response that is returned rather than thrown is treated the same as no
            // answer.
            if (!response.getStatusCode().is2xxSuccessful()) {
                return Optional.empty();
            }

            ErrorWrappedResponse<ClientAnalyzerInfo> body = response.getBody();
            if (body == null || body.getResult() == null) {
                return Optional.empty();
            }

            return Optional.of(body.getResult());
        } catch (RestClientException | IllegalStateException exception) {
            // Best-effort only: a failed version check does not stop the analysis.
            consoleLogger.warn("Unable to verify whether the CLI is up to date from '{}'. Continuing without remote version validation.", theUrl);
            // IllegalStateException is caught alongside RestClientException, so either failure
            // ends as an empty result after one warning.
            return Optional.empty();
        }
    }

    /**
     * A mandatory status (trimmed, any letter case) always fails the run, even when the versions
     * are equal; otherwise an older local version only prints a message to stderr; otherwise
     * success is logged. A missing or blank remote version skips the comparison and counts as up
     * to date.
     */
    private static void handleCliStatusCheckResult(String localCliVersion, ClientAnalyzerInfo clientAnalyzerInfo) {
        String remoteVersion = normalizeVersion(clientAnalyzerInfo.getVersion());
        String updateStatus = clientAnalyzerInfo.getUpdateStatus() == null ? "" : clientAnalyzerInfo.getUpdateStatus().trim();

        if ("mandatory".equalsIgnoreCase(updateStatus)) {
            String message = buildOutdatedCliMessage(localCliVersion, remoteVersion, clientAnalyzerInfo.getInformationMessage());
            System.err.println(message);
            System.err.flush();
            // The detailed message with both versions has already been written and flushed to
            // stderr, so it appears before the generic error passed here.
            RTExceptionWithStatus.err(new Exception("Your CAST Highlight CLI version is deprecated. Download the new version."));
            return;
        }

        // Example: local 1.9 and remote 1.10 compare as 9 < 10, so the message is printed; local
        // 2.0 and remote 2 compare equal and the success line is logged.
        if (remoteVersion != null && compareVersions(localCliVersion, remoteVersion) < 0) {
            System.err.println(buildOutdatedCliMessage(localCliVersion, remoteVersion, clientAnalyzerInfo.getInformationMessage()));
            return;
        }

        consoleLogger.info("CLI status check succeeded. Local version '{}' is up to date.", localCliVersion);
    }

    /**
     * Used for every empty result of fetchRemoteCliStatus: a non-2xx status, a missing body or
     * result, or an exception.
     */
    private static void warnCliStatusCheckUnavailable(String localCliVersion) {
        System.err.println("Unable to verify whether CAST Highlight CLI " + localCliVersion + " is up to date. Continuing without remote version validation.");
    }

    /**
     * Server version and server message are appended only when present, the message only when
     * non-blank: local 1.2, remote 1.3 and message " Update now " add "Local version: 1.2. Server
     * version: 1.3. Update now" after the fixed first sentence.
     */
    private static String buildOutdatedCliMessage(String localCliVersion, String remoteVersion, String serverMessage) {
        StringBuilder message = new StringBuilder("A newer CAST Highlight CLI version is available.");
        message.append(" Local version: ").append(localCliVersion).append('.');
        if (remoteVersion != null) {
            message.append(" Server version: ").append(remoteVersion).append('.');
        }
        if (serverMessage != null && !serverMessage.isBlank()) {
            message.append(' ').append(serverMessage.trim());
        }
        return message.toString();
    }

    /**
     * Maps null and blank to null, so the caller treats both as no remote version.
     */
    private static String normalizeVersion(String version) {
        if (version == null) {
            return null;
        }
        String normalized = version.trim();
        return normalized.isEmpty() ? null : normalized;
    }

    /**
     * Compares dot-separated numeric parts left to right, padding the shorter version with zeros,
     * and returns the sign of the first difference. Examples: 1.2 against 1.2.0 gives 0, 1.10
     * against 1.9 gives a positive result, and 1.2-beta against 1.2 gives a negative one because
     * 2-beta counts as 0.
     */
    private static int compareVersions(String leftVersion, String rightVersion) {
        String[] leftParts = leftVersion.split("\\.");
        String[] rightParts = rightVersion.split("\\.");
        int maxLength = Math.max(leftParts.length, rightParts.length);

        for (int index = 0; index < maxLength; index++) {
            int leftPart = index < leftParts.length ? parseVersionPart(leftParts[index]) : 0;
            int rightPart = index < rightParts.length ? parseVersionPart(rightParts[index]) : 0;
            if (leftPart != rightPart) {
                return Integer.compare(leftPart, rightPart);
            }
        }

        return 0;
    }

    /**
     * Non-numeric parts count as 0, so 1.x equals 1.0 and unknown equals 0.
     */
    private static int parseVersionPart(String versionPart) {
        try {
            return Integer.parseInt(versionPart);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * Builds the Perl process environment: the Perl command, the installation directory and the
     * analyzer directory passed to withPerl5lib. The sources are chosen per platform,
     * independently of buildAnalysis.
     */
    private ProcessEnv getProcessEnv(JOptCommandLinePropertySource ps){
        PerlEnv perlEnv = new PerlEnv();
        boolean hasConfigFile = isConfigurationFileProvided(ps);

        // On Windows with a file, the install directory comes from the file or else from the
        // command line, which may hold a default found by makeCmdLineParser; having neither is a
        // configuration error. The perl command follows the same order but may stay unset.
        if (SystemUtils.IS_OS_WINDOWS) {
            if (hasConfigFile) {
                // Set Perl Installation Directory
                if (isParameterExistInConfigFile(ps,PERL_INSTALL_DIR) && !getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR).isEmpty()) {
                    perlEnv.withPerlInstallDir(getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR));
                } else if(ps.getProperty(PERL_INSTALL_DIR) != null && !Objects.requireNonNull(ps.getProperty(PERL_INSTALL_DIR)).isEmpty()) {
                    perlEnv.withPerlInstallDir(ps.getProperty(PERL_INSTALL_DIR));
                } else {
                    consoleLogger.info("Perl installation directory not found");
                    RTExceptionWithStatus.errConfiguration();
                }

                // Set Perl executable
                if (isParameterExistInConfigFile(ps, PERL) && !getParameterValueFromConfigFile(ps, PERL).isEmpty()) {
                    perlEnv.withPerlCommand(getParameterValueFromConfigFile(ps, PERL));
                } else if(ps.getProperty(PERL) != null && !Objects.requireNonNull(ps.getProperty(PERL)).isEmpty()) {
                    perlEnv.withPerlCommand(ps.getProperty(PERL));
                }
            } else {
                // Without a file both values are passed exactly as given on the command line or
                // defaulted by the parser, null included.
                perlEnv.withPerlInstallDir(ps.getProperty(PERL_INSTALL_DIR)).withPerlCommand(ps.getProperty(PERL));
            }
        }

        // On other systems: take perl and perlInstallDir from the configuration file or the command line, perl defaulting to "perl"
        if (!SystemUtils.IS_OS_WINDOWS) {
            // On other systems the order is a non-blank file value, then the command-line value,
            // then the literal perl, so the command is never null or blank; an empty --perl also
            // falls back to perl.
            String perlCmd = null;

            if (hasConfigFile && isParameterExistInConfigFile(ps, PERL)) {
                perlCmd = getParameterValueFromConfigFile(ps, PERL);
            }
            if ((perlCmd == null || perlCmd.isBlank()) && ps.getProperty(PERL) != null) {
                perlCmd = ps.getProperty(PERL);
            }
            if (perlCmd == null || perlCmd.isBlank()) {
                perlCmd = PERL;
            }
            perlEnv.withPerlCommand(perlCmd);

            // The install directory is optional here: a blank or missing value leaves it unset
            // instead of failing.
            String perlInstallDir = null;
            if (hasConfigFile && isParameterExistInConfigFile(ps, PERL_INSTALL_DIR)) {
                perlInstallDir = getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR);
            }
            if ((perlInstallDir == null || perlInstallDir.isBlank()) && ps.getProperty(PERL_INSTALL_DIR) != null) {
                perlInstallDir = ps.getProperty(PERL_INSTALL_DIR);
            }
            if (perlInstallDir != null && !perlInstallDir.isBlank()) {
                perlEnv.withPerlInstallDir(perlInstallDir);
            }
        }

        // The analyzer directory is required on every platform: the file value first, then the
        // command line, whose parser default is perl.
        String analyzerDir = null;
        if (hasConfigFile && isParameterExistInConfigFile(ps, ANALYZER_DIR)) {
            analyzerDir = getParameterValueFromConfigFile(ps, ANALYZER_DIR);
        }
        if ((analyzerDir == null || analyzerDir.isBlank()) && ps.getProperty(ANALYZER_DIR) != null) {
            analyzerDir = ps.getProperty(ANALYZER_DIR);
        }
        if (analyzerDir == null || analyzerDir.isBlank()) {
            consoleLogger.info("Analyzer installation directory not found");
            RTExceptionWithStatus.errConfiguration();
        }

        // Set Perl Library export
        File analyzerFile = new File(analyzerDir);
        // A relative path is resolved against the JVM's current directory, so the default perl
        // becomes that directory's perl subfolder.
        perlEnv.withPerl5lib(analyzerFile.getAbsolutePath());

        return perlEnv;
    }

    /**
     * Configuration du logger
     * @param ps les parameters de lignes de commanes
     */
    private void configureLogger(JOptCommandLinePropertySource ps){

        // Get logfile name
        String logfile = null;
        // A non-empty logfile.name in the file wins and an empty one falls through to the default;
        // when the file lacks the key, or no file is given, the --logfile.name option is used.
        if (isConfigurationFileProvided(ps) && isParameterExistInConfigFile(ps, LOGFILE_NAME)){
            logfile = getParameterValueFromConfigFile(ps, LOGFILE_NAME);
            if (logfile.equals("")){
                logfile = null;
            }
        }else{
            logfile = ps.getProperty(LOGFILE_NAME);
        }
        // Example: workingDir /work with no log name gives /work/HLAutomation.log, made absolute
        // against the current directory when workingDir is relative.
        if (null == logfile){
            if (isConfigurationFileProvided(ps)) {
                logfile = new File(getParameterValueFromConfigFile(ps, WORKING_DIR), DEFAULT_LOGFILE).getAbsolutePath();
            } else {
                logfile = new File(ps.getProperty(WORKING_DIR), DEFAULT_LOGFILE).getAbsolutePath();
            }
        }

        // config logback
        consoleLogger.info("config logger");
        // This cast holds only when logback is the SLF4J backend in use.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        try {
            // reset removes the appenders, logger settings and context properties set so far, so
            // the configuration loaded below fully replaces the startup one.
            context.reset() ;
            // Must come after reset, which clears context properties, and before doConfigure, so
            // the configuration file can substitute the log path while it is read.
            context.putProperty(LOGFILE_NAME, logfile);

            // Prints logback's own status messages, such as configuration problems, to the
            // console.
            context.getStatusManager().add(new OnConsoleStatusListener());
            JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(context);

            configurator.doConfigure(this.getClass().getResource("/logback-hl.xml"));

        } catch (JoranException je) {
            // A failed configuration only prints the stack trace; run continues with whatever
            // logback managed to set up.
            je.printStackTrace();
        }

        consoleLogger.info("logger done");
    }

    /**
     * Declares every option with its argument rules and dependencies, which jopt-simple then
     * checks in parse; on Windows the defaults for perl and perlInstallDir are searched on disk
     * while the parser is built.
     */
    protected OptionParser makeCmdLineParser() {
        OptionParser parser = new OptionParser();

        // forHelp lets --help parse even when required options are missing.
        parser.accepts(HELP).forHelp();
        parser.accepts(PRINT_TECHNOS , "Print available technos");
        // sslBypassServerName option
        parser.accepts(SSL_BYPASS_SERVERNAME, "Bypass selfsigned certificate for server name (break security if set)").withRequiredArg().ofType(String.class);

        parser.accepts(DOCKER_IMAGE_NAME_TAG, "Docker Image to analyse").withRequiredArg().ofType(String.class);
        // With --propertiesPath, workingDir, sourceDir, companyId and applicationId are no longer
        // required on the command line, because buildAnalysis reads them from the file instead.
        parser.accepts(CONFIG_FILEPATH, "Path to the configuration file").withRequiredArg().ofType(String.class);
        parser.accepts(SKIP_UPLOAD , "Only CSV generation. No upload performed");
        // Takes the path of the zip to create; the process-type rules in buildAnalysis decide
        // whether an upload also happens.
        parser.accepts(ZIP_RESULT, "Combined with skipUpload, create a zip file with all CSV results").withRequiredArg().ofType(String.class);
        parser.accepts(UPLOAD_ZIP, "Upload given result zip file to the server").withRequiredArg().ofType(String.class);
        // Experimental browser login options.
        parser.accepts(LOGIN_BROWSER, "[EXPERIMENTAL] Obtain a tokenAuth via browser login (OAuth2 Device Authorization Grant) and exit");
        // Either browser-login flag also lifts the workingDir, sourceDir, companyId and
        // applicationId requirements, because run then performs only the login.
        parser.accepts(LOGIN_BROWSER_CODE, "[EXPERIMENTAL] Obtain a tokenAuth via browser login (OAuth2 Authorization Code + PKCE, loopback) and exit");
        // WORKING DIR
        parser.accepts(WORKING_DIR, "Working directory, will be used as root directory. Highlight temporary directory (HLTemporary) will be created inside it.").requiredUnless(PRINT_TECHNOS, CONFIG_FILEPATH, LOGIN_BROWSER, LOGIN_BROWSER_CODE).withRequiredArg().ofType(String.class);
        // SOURCE DIR
        parser.accepts(SOURCE_DIR, "Directory containing source.").requiredUnless(PRINT_TECHNOS , UPLOAD_ZIP, CONFIG_FILEPATH, DOCKER_IMAGE_NAME_TAG, LOGIN_BROWSER, LOGIN_BROWSER_CODE).availableUnless(UPLOAD_ZIP).withRequiredArg().ofType(String.class);
        parser.accepts(MAVEN_REPOSITORY_DIR, "Directory containing maven local repository.").withRequiredArg().ofType(String.class);
        parser.accepts(NUGET_REPOSITORY_DIR, "Directory containing nuget local package repository.").withRequiredArg().ofType(String.class);
        parser.accepts(PACKAGES_MANAGER, "Package manager to be used for discovering dependencies(<name>[@<optX>:<valueX>]*).").withRequiredArg().ofType(String.class);
        // Config logger
        parser.accepts(LOGFILE_NAME, "Logfile name.").withRequiredArg().ofType(String.class);
        // PERL (not mandatory)
        ArgumentAcceptingOptionSpec<String> perlExe = parser.accepts(PERL, "Perl executable command.").withOptionalArg().ofType(String.class);
        // ANALYZER DIR (default is "perl")
        ArgumentAcceptingOptionSpec<String> analyzerDirOption = parser.accepts(ANALYZER_DIR, "Alternate directory of perl scripts analyzer").withOptionalArg().ofType(String.class);
        // With this default the analyzer directory is never missing on the command line; it is a
        // path relative to the current directory.
        analyzerDirOption.defaultsTo("perl");
        // PERL_INSTALL_DIR for windows (Code Reader > %LOCALAPPDATA%\CAST Highlight Code Reader | Highlight Agent > %ProgramFiles%\CAST\HighlightAgent)
        ArgumentAcceptingOptionSpec<String> perlInstallDir = parser.accepts(PERL_INSTALL_DIR, "Directory of perl installation").withOptionalArg().ofType(String.class);
        // On Windows the defaults are sought in order: a strawberry\perl folder under a folder in
        // LOCALAPPDATA, then under a folder in ProgramFiles, then the last PATH entry containing
        // strawberry, then c:\Strawberry\perl. Each default is set only if its path exists.
        if(SystemUtils.IS_OS_WINDOWS) {
            String hlAgentDirectory = System.getenv("LOCALAPPDATA") + File.separatorChar + "CAST Highlight Code Reader";
            // If not found, process default value
            if (!new File(hlAgentDirectory + File.separatorChar + "strawberry" + File.separatorChar + "perl").exists()) {
                hlAgentDirectory = System.getenv("ProgramFiles") + File.separatorChar + "CAST" + File.separatorChar +"HighlightAgent";
            }
            // Example: if <dir>\strawberry\perl exists it becomes the install-dir default, and
            // <dir>\strawberry\perl\bin\perl.exe becomes the perl default only if that file exists
            // too.
            if (new File(hlAgentDirectory + File.separatorChar + "strawberry" + File.separatorChar + "perl").exists()) {
                perlInstallDir.defaultsTo(hlAgentDirectory + File.separatorChar + "strawberry" + File.separatorChar + "perl");
                if (new File(hlAgentDirectory + File.separatorChar + "strawberry" + File.separatorChar + "perl" + File.separatorChar + "bin" + File.separatorChar + "perl.exe").exists()) {
                    perlExe.defaultsTo(hlAgentDirectory + File.separatorChar + "strawberry" + File.separatorChar + "perl"+ File.separatorChar + "bin"+ File.separatorChar + "perl.exe");
                }
            // Try the path
            } else {
                String path = System.getenv("PATH");
                // Matches each semicolon-separated PATH entry containing lowercase strawberry, and
                // the loop keeps the last match. Example: PATH C:\a;C:\strawberry gives
                // C:\strawberry, so the install-dir default becomes C:\strawberry\perl and the
                // perl default C:\strawberry\bin\perl.exe when that file exists.
                String regex = "([^;]*strawberry[^;]*)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(path);
                String perlPathEnv = null;
                while (matcher.find()) {
                    perlPathEnv = matcher.group();
                }
                // Get the PERL_PATH
                if (perlPathEnv != null) {
                    // Set InstallDir
                    if (new File(perlPathEnv).exists()) {
                        perlInstallDir.defaultsTo(perlPathEnv + File.separatorChar + "perl");
                        // Set Perl command
                        if (new File(perlPathEnv + File.separatorChar + "bin" + File.separatorChar+ "perl.exe").exists()) {
                            perlExe.defaultsTo(perlPathEnv + File.separatorChar + "bin" + File.separatorChar + "perl.exe");
                        }
                    }
                // Not in the HL Agent path nor in the path, try the default C
                } else {
                    // Last fallback: a fixed folder on drive C, used as-is as the install-dir
                    // default when it exists.
                    perlPathEnv = "c:\\Strawberry\\perl";
                    if (perlPathEnv != null && new File(perlPathEnv).exists()) {
                        // Set InstallDir
                        perlInstallDir.defaultsTo(perlPathEnv);
                        // Set Perl command
                        if (new File(perlPathEnv + File.separatorChar + "bin" + File.separatorChar+ "perl.exe").exists()) {
                            perlExe.defaultsTo(perlPathEnv + File.separatorChar + "bin" + File.separatorChar + "perl.exe");
                        }
                    }
                }
            }
        }
        // Options not available organized regarding availableUnless parameter
        OptionSpecBuilder basicAuthOptionSpec = parser.accepts(BASICAUTH, "Basic Authorization: BASE64 encode for   user:password").availableUnless(PRINT_TECHNOS, SKIP_UPLOAD);
        // The three authentication options are refused together with --printTechnos or
        // --skipUpload; their string arguments are attached afterwards on the builders saved in
        // these variables.
        OptionSpecBuilder loginAuthOptionSpec = parser.accepts(LOGIN, "Login to Highlight portal").availableUnless(PRINT_TECHNOS, SKIP_UPLOAD);
        OptionSpecBuilder tokenAuthOptionSpec = parser.accepts(TOKENAUTH, "Token generated using HL portal").availableUnless(PRINT_TECHNOS, SKIP_UPLOAD);
        basicAuthOptionSpec.withRequiredArg().ofType(String.class);
        loginAuthOptionSpec.withRequiredArg().ofType(String.class);
        tokenAuthOptionSpec.withRequiredArg().ofType(String.class);
        // Accepted only next to --login or --basicAuth, matching resolveLongTermToken, which uses
        // it only when no tokenAuth is given.
        parser.accepts(OVERRIDE_EXISTING_TOKEN, "When used with --login/--password or --basicAuth, allow overwriting a long-term token already existing for this user. Without this flag, generation is refused (HTTP 409) if one already exists.").availableIf(LOGIN, BASICAUTH);
        // Experimental browser login (Device Authorization Grant) options.
        parser.accepts(LOGIN_BROWSER_ISSUER, "[EXPERIMENTAL] Keycloak realm issuer URL for --loginBrowser (e.g. https://host/auth/realms/hl-portal)").availableIf(LOGIN_BROWSER).requiredIf(LOGIN_BROWSER).withRequiredArg().ofType(String.class);
        // Of the two browser logins, only the device login has a default client id; the code-flow
        // client id must be given.
        parser.accepts(LOGIN_BROWSER_CLIENT_ID, "[EXPERIMENTAL] Keycloak client id for --loginBrowser").availableIf(LOGIN_BROWSER).withRequiredArg().ofType(String.class).defaultsTo("highlight-portal");
        parser.accepts(LOGIN_BROWSER_CLIENT_SECRET, "[EXPERIMENTAL] Keycloak client secret for --loginBrowser, only if the client is confidential").availableIf(LOGIN_BROWSER).withRequiredArg().ofType(String.class);
        // Experimental browser login (Authorization Code + PKCE) options.
        parser.accepts(LOGIN_BROWSER_CODE_ISSUER, "[EXPERIMENTAL] Keycloak realm issuer URL for --loginBrowserCode (e.g. https://host/auth/realms/hl-portal)").availableIf(LOGIN_BROWSER_CODE).requiredIf(LOGIN_BROWSER_CODE).withRequiredArg().ofType(String.class);
        parser.accepts(LOGIN_BROWSER_CODE_CLIENT_ID, "[EXPERIMENTAL] Keycloak PUBLIC client id for --loginBrowserCode (no client secret, PKCE S256)").availableIf(LOGIN_BROWSER_CODE).requiredIf(LOGIN_BROWSER_CODE).withRequiredArg().ofType(String.class);
        // Make mandatory "login" authentication
        parser.accepts(PASSWORD, "Password for indicated login").availableIf(LOGIN).requiredIf(LOGIN).withRequiredArg().ofType(String.class);
        // Make mandatory parameters unless printTechnos is asked
        parser.accepts(COMPANY_ID, "Identification for company").requiredUnless(PRINT_TECHNOS, SKIP_UPLOAD, CONFIG_FILEPATH, LOGIN_BROWSER, LOGIN_BROWSER_CODE).withRequiredArg().ofType(Integer.class);
        // Typed as Integer, so a non-numeric value fails in parse and leads to the help output.
        parser.accepts(APPLICATION_ID, "Identification for application").requiredUnless(PRINT_TECHNOS, SKIP_UPLOAD, CONFIG_FILEPATH, LOGIN_BROWSER, LOGIN_BROWSER_CODE).withRequiredArg().ofType(Integer.class);
        // Specific to application
        parser.accepts(SNAPSHOT_LABEL, "Label to use for uploaded application snapshot").withRequiredArg().ofType(String.class);
        // Parsed as a Long; buildAnalysis turns the text form back into a Long with Long.valueOf.
        parser.accepts(SNAPSHOT_TIME, "Time (epoch) to use for uploaded application snapshot").withRequiredArg().ofType(Long.class);
        parser.accepts(SERVER_URL).withRequiredArg().ofType(String.class);
        // Perl analysis options
        parser.accepts(TECHNOLOGIES, "Technology present in your sources. Separated by , and ordered by preferences").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
        // Comma-separated lists are split by the parser and joined back by the property source, so
        // buildAnalysis receives the same comma-separated text.
        parser.accepts(IGNORE_DIRECTORIES, "List of directories name to ignore. Separated by ,").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
        parser.accepts(IGNORE_FILES, "List of regular expression to ignore file names. Separated by ,").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
        parser.accepts(IGNORE_PATHS, "Regular expression to ignore paths.").availableUnless(UPLOAD_ZIP).withRequiredArg().ofType(String.class);
        parser.accepts(KEYWORD_SCAN, "List of xml files describing keywords to scan. Separated by ,").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
        parser.accepts(DBG_SOURCE_LIST, "Debugging information. Discovery export all files treated for discover").availableUnless(UPLOAD_ZIP).withRequiredArg().ofType(String.class);
        parser.accepts(DBG_MATCH_PATTERN_DETAIL);
        parser.accepts(DBG_FRAMEWORK);
        parser.accepts(ALLOW_GENERATED_CODE, "Force scan for generated code. By default generated code is skipped.").availableUnless(UPLOAD_ZIP);
        parser.accepts(INCLUDE_ALL_DEPENDENCIES, "Force scan to use node_modules parsing mode instead of package.json/lock. By default generated code is skipped.").availableUnless(UPLOAD_ZIP);
        parser.accepts(ANALYZE_BIG_FILES, "Allow to analyze files with size up to 3MB");
        parser.accepts(SKIP_SUBMIT, "Results submit will not be sent after upload process").availableUnless(SKIP_UPLOAD);
        parser.accepts(APPEND_RESULT, "Previously uploaded results for application/label/date will not be removed.").availableUnless(SKIP_UPLOAD);
        parser.accepts(FINGERPRINT, "Map all fingerprint from the result. Default is false, only librairies file will be mapped");
        parser.accepts(EXCLUDE_INFERRED_CVE, "Exclude inferred CVEs / Verified CVEs only");
        parser.accepts("testCmdLine");
        // Like serverUrl, testCmdLine and debugHttp, the timeouts have no description and are
        // named in the list given to the help formatter below.
        parser.accepts(READ_TIMEOUT).withRequiredArg().ofType(Integer.class);
        parser.accepts(CONNECT_TIMEOUT).withRequiredArg().ofType(Integer.class);
        parser.accepts(INCLUDE_ARCHIVE_CONTENT, "Maximum depth reachable during a scan inside jars, zips, war,ear or tar file.").withRequiredArg().ofType(Integer.class);

        // --gitUrl needs --sourceDir, the directory checkGitRepos downloads into; branch, token,
        // type and download URL are accepted only with --gitUrl.
        parser.accepts(GIT_URL, "Github or Gitlab url of the repository to scan").availableIf(SOURCE_DIR).withRequiredArg().ofType(String.class);

        parser.accepts(GIT_BRANCH, "The branch to download, if not included the default will be main").availableIf(GIT_URL).withRequiredArg().ofType(String.class);

        parser.accepts(GIT_TOKEN, "The token used to access the private repository, if the repository is public, the token is not needed").availableIf(GIT_URL).withRequiredArg().ofType(String.class);

        parser.accepts(GIT_TYPE, "The type used to specify the server used for local hosted git services, either github or gitlab").availableIf(GIT_URL).withOptionalArg().ofType(String.class);

        parser.accepts(DOWNLOAD_URL, "Url given by the User if they already have the complete url that download the repo format Zip").availableIf(GIT_URL).withOptionalArg().ofType(String.class);

        parser.accepts("debugHttp", "Activate special http log");

        HelpFormatter formatter = new CommandLineFormater(128, 10, new String[] { SERVER_URL, DBG_SOURCE_LIST, "testCmdLine", DBG_MATCH_PATTERN_DETAIL, CONNECT_TIMEOUT, READ_TIMEOUT, "debugHttp" });
        parser.formatHelpWith(formatter);

        return parser;
    }


    /**
     * display help
     * @param parser
     */
    private void displayHelp(OptionParser parser) throws IOException {
        System.out.println("Highlight Command Line");
        System.out.println("======================");

        displayVersion();

        parser.printHelpOn(System.out);
    }

    private void displayVersion(){
        // If the package has no Implementation-Version, the concatenation prints the word null.
        System.out.println("Version : " + Package.getPackage("com.brinorix.highlight").getImplementationVersion() + LINE_BREAK);
    }

    /**
     * Check configuration file if provided
     * @return true if propertiesPath sets, false otherwise
     */
    private static boolean isConfigurationFileProvided(CommandLinePropertySource ps) {
        // Called by almost every config lookup, so this path check and its error report repeat on
        // each call; an empty --propertiesPath counts as no file at all.
        if (ps.containsProperty(CONFIG_FILEPATH) && !ps.getProperty(CONFIG_FILEPATH).isEmpty()) {
            // isFile requires an existing regular file, so a directory path is reported as not
            // found.
            if (new File(ps.getProperty(CONFIG_FILEPATH)).isFile())
                return true;
            else
                consoleLogger.info("Configuration file not found");
                // Runs only when the path is not a regular file, because the true case has already
                // returned.
                RTExceptionWithStatus.errConfiguration();
        } else return false;
        // Reached only if errConfiguration returns.
        return false;
    }

    /**
     * Get value of a parameter from configuration file
     * @return related parameter value
     */
    private static String getParameterValueFromConfigFile(CommandLinePropertySource ps, String parameterKey){
        // Loads the whole file on each call and returns the value, or an empty string when the
        // file is missing, empty, unreadable or lacks the key; callers need
        // isParameterExistInConfigFile to tell an absent key from an empty one.
        if(isConfigurationFileProvided(ps)){
            String propertiesPath = ps.getProperty(CONFIG_FILEPATH);
            Properties propertyFile = new Properties();
            // Properties.load reads the stream as ISO 8859-1 and treats a backslash as an escape,
            // so a Windows path such as C:\work must be written C:\\work in the file.
            try(FileInputStream propsInput = new FileInputStream(propertiesPath)){
                propertyFile.load(propsInput);
                if (!propertyFile.isEmpty()){
                    // Checks for the key by loading the file a second time through
                    // isParameterExistInConfigFile.
                    if (isParameterExistInConfigFile(ps, parameterKey)){
                        return propertyFile.getProperty(parameterKey);
                    } else{
                        return "";
                    }
                } else{
                    return "";
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Check if a given parameter exist in the config file
     * @return true if the parameter exists, false if not
     */
    private static boolean isParameterExistInConfigFile(CommandLinePropertySource ps, String parameterKey){
        // Reports whether the key is present even with an empty value; an empty file or a read
        // error counts as absent after printing the stack trace.
        if(isConfigurationFileProvided(ps)){
            String propertiesPath = ps.getProperty(CONFIG_FILEPATH);
            Properties propertyFile = new Properties();
            try(FileInputStream propsInput = new FileInputStream(propertiesPath)){
                propertyFile.load(propsInput);
                if (!propertyFile.isEmpty()){
                    // containsKey treats a line such as key= as present, which is why callers also
                    // test the value for emptiness.
                    return propertyFile.containsKey(parameterKey);
                } else{
                    return false;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
    }
}
