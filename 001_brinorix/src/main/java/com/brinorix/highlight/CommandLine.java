package com.brinorix.highlight;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.brinorix.highlight.util.CommandLineFormater;
import com.brinorix.highlight.util.ConsoleListenerToLog;
import com.brinorix.highlight.util.PerlEnv;
import com.brinorix.highlight.util.ProcessCaller;
import com.brinorix.highlight.util.ProcessEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import joptsimple.ArgumentAcceptingOptionSpec;
import joptsimple.HelpFormatter;
import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSpecBuilder;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.CommandLinePropertySource;
import org.springframework.core.env.JOptCommandLinePropertySource;

public class CommandLine {

  private static final Logger consoleLogger = LoggerFactory.getLogger("console");
  private final static String LINE_BREAK = System.getProperty("line.separator");

  private static final String WORKING_DIR = "workingDir";
  private static final String SOURCE_DIR = "sourceDir";
  private static final String HELP = "help";
  private static final String PERL = "perl";
  private static final String PERL_INSTALL_DIR = "perlInstallDir";
  private static final String ANALYZER_DIR = "analyzerDir";
  private static final String PRINT_TECHNOS = "printTechnos";
  private static final String TECHNOLOGIES = "technologies";
  private static final String IGNORE_DIRECTORIES = "ignoreDirectories";
  private static final String IGNORE_FILES = "ignoreFiles";
  private static final String IGNORE_PATHS = "ignorePaths";
  private static final String ANALYZE_BIG_FILES = "analyzeBigFiles";
  private static final String KEYWORD_SCAN = "keywordScan";
  private static final String SKIP_UPLOAD = "skipUpload";
  private static final String ZIP_RESULT = "zipResult";
  private static final String UPLOAD_ZIP = "uploadZipFile";
  private static final String SERVER_URL = "serverUrl";
  private static final String LOGIN = "login";
  private static final String PASSWORD = "password";
  private static final String BASICAUTH = "basicAuth";
  private static final String TOKENAUTH = "tokenAuth";
  private static final String COMPANY_ID = "companyId";
  private static final String APPLICATION_ID = "applicationId";
  private static final String SNAPSHOT_LABEL = "snapshotLabel";
  private static final String SNAPSHOT_TIME = "snapshotDatetime";
  private static final String APPEND_RESULT = "appendResult";
  private static final String SKIP_SUBMIT = "skipSubmit";
  private static final String DBG_MATCH_PATTERN_DETAIL = "dbgMatchPatternDetail";
  private static final String ALLOW_GENERATED_CODE = "allowGeneratedCode";
  private static final String INCLUDE_ALL_DEPENDENCIES = "includeAllDependencies";
  private static final String DBG_SOURCE_LIST = "dbgSourceList";
  private static final String LOGFILE_NAME = "logfile.name";
  private static final String DEFAULT_LOGFILE = "HLAutomation.log";
  private static final String CONNECT_TIMEOUT = "connectTimeout";
  private static final String READ_TIMEOUT = "readTimeout";
  private static final String CONFIG_FILEPATH = "propertiesPath";
  private static final String INCLUDE_ARCHIVE_CONTENT = "includeArchiveContent";

  /**
   * Builds the Analysis from either the config file or the command line, never a mix. Once
   * propertiesPath names a file, the analysis settings are read only from that file.
   */
  private static Analysis buildAnalysis(CommandLinePropertySource ps) {
    Analysis analysis = new Analysis();
    // With a config file, analyzerDir must be present and non-empty there, while the perl command
    // is optional. Without one, analyzerDir falls back to the parser default "perl".
    if(isConfigurationFileProvided(ps)) {
      // Lines below allow to ensure to load the proper paths entered by user
      if(isParameterExistInConfigFile(ps,ANALYZER_DIR) && !getParameterValueFromConfigFile(ps,ANALYZER_DIR).isEmpty())
        analysis.setPerlAnalyzerDir(new File(getParameterValueFromConfigFile(ps, ANALYZER_DIR))); // Proper path loading
      else {
        consoleLogger.info("Analyzer installation directory not found");
        RTExceptionWithStatus.errConfiguration();
      }
      if(isParameterExistInConfigFile(ps,PERL) && !getParameterValueFromConfigFile(ps, PERL).isEmpty())
        analysis.setPerlCmd(getParameterValueFromConfigFile(ps, PERL));
    }
    else {
      analysis.setPerlAnalyzerDir(new File(ps.getProperty(ANALYZER_DIR)));
      analysis.setPerlCmd(ps.getProperty(PERL));
    }

    // printTechnos switches off all analysis settings. On the command line its presence is enough.
    // In the config file it must be "true".
    if(!ps.containsProperty(PRINT_TECHNOS) &&
            !(isParameterExistInConfigFile(ps,PRINT_TECHNOS) && Boolean.valueOf(getParameterValueFromConfigFile(ps,PRINT_TECHNOS)))) {
      if(isConfigurationFileProvided(ps)) {
        analysis.setWorkingDirectory(new File(getParameterValueFromConfigFile(ps,WORKING_DIR)));
        // The source directory is read only when no zip upload is requested, matching
        // availableUnless(UPLOAD_ZIP) for sourceDir on the command line. A missing key still
        // reaches new File as "".
        if (!isParameterExistInConfigFile(ps,UPLOAD_ZIP)
                || (isParameterExistInConfigFile(ps,UPLOAD_ZIP) && getParameterValueFromConfigFile(ps,UPLOAD_ZIP).isEmpty())) {
          analysis.setSourceDirectory(new File(getParameterValueFromConfigFile(ps,SOURCE_DIR)));
        }
        if (isParameterExistInConfigFile(ps,TECHNOLOGIES) && !getParameterValueFromConfigFile(ps,TECHNOLOGIES).isEmpty()) {
          // Values are split on bare commas with no trimming. "Java, Python" gives "Java" and "
          // Python", with the leading space kept. The order is kept because the list expresses
          // preference.
          String technos = getParameterValueFromConfigFile(ps,TECHNOLOGIES);
          Collections.addAll(analysis.getDefaultTechnosPreferences(), technos.split(","));  // Source config /!\ do not erase
          analysis.setTechnos(technos);  // Values for HL technos
        }

        if (isParameterExistInConfigFile(ps,IGNORE_DIRECTORIES) && !getParameterValueFromConfigFile(ps,IGNORE_DIRECTORIES).isEmpty())
          analysis.setIgnoreDirectories(getParameterValueFromConfigFile(ps,IGNORE_DIRECTORIES));
        if (isParameterExistInConfigFile(ps,IGNORE_FILES) && !getParameterValueFromConfigFile(ps,IGNORE_FILES).isEmpty())
          analysis.setIgnoreFiles(getParameterValueFromConfigFile(ps,IGNORE_FILES));
        if (isParameterExistInConfigFile(ps,IGNORE_PATHS) && !getParameterValueFromConfigFile(ps,IGNORE_PATHS).isEmpty())
          analysis.setIgnorePaths(getParameterValueFromConfigFile(ps,IGNORE_PATHS));

        if(isParameterExistInConfigFile(ps,ANALYZE_BIG_FILES) && Boolean.valueOf(getParameterValueFromConfigFile(ps,ANALYZE_BIG_FILES)))
          analysis.setAnalyzeBigFiles();

        if (isParameterExistInConfigFile(ps,KEYWORD_SCAN) && !getParameterValueFromConfigFile(ps,KEYWORD_SCAN).isEmpty())
          analysis.setKeywordsFiles(getParameterValueFromConfigFile(ps,KEYWORD_SCAN).split(","));

        // The process type is set in priority order, and each later match overrides the earlier
        // one: uploadZipFile, then zipResult, then skipUpload, then the default. For example,
        // skipUpload=true together with zipResult=out.zip ends as AnalysisAndZip.
        analysis.setProcessType(Analysis.ProcessType.AnalysisAndUpload);
        // Boolean.valueOf accepts only "true", in any case. "yes", "1" or an empty value all leave
        // the flag off.
        if (isParameterExistInConfigFile(ps,SKIP_UPLOAD) && Boolean.valueOf(getParameterValueFromConfigFile(ps,SKIP_UPLOAD)))
          analysis.setProcessType(Analysis.ProcessType.Analysis);
        if (isParameterExistInConfigFile(ps,ZIP_RESULT) && !getParameterValueFromConfigFile(ps,ZIP_RESULT).isEmpty())
          analysis.setProcessType(Analysis.ProcessType.AnalysisAndZip);
        if (isParameterExistInConfigFile(ps,UPLOAD_ZIP) && !getParameterValueFromConfigFile(ps,UPLOAD_ZIP).isEmpty())
          analysis.setProcessType(Analysis.ProcessType.UploadAnalysisZip);

        if (isParameterExistInConfigFile(ps,DBG_MATCH_PATTERN_DETAIL)
                && Boolean.valueOf(getParameterValueFromConfigFile(ps,DBG_MATCH_PATTERN_DETAIL)))
          analysis.setDbgMatchPatternDetail(true);


        if (isParameterExistInConfigFile(ps,ALLOW_GENERATED_CODE)
                && Boolean.valueOf(getParameterValueFromConfigFile(ps,ALLOW_GENERATED_CODE)))
          analysis.setAllowGeneratedCode(true);
        if (isParameterExistInConfigFile(ps,INCLUDE_ALL_DEPENDENCIES)
                && Boolean.valueOf(getParameterValueFromConfigFile(ps,INCLUDE_ALL_DEPENDENCIES)))
          analysis.setIncludeAllDependencies(true);

        // The zip must already exist as a regular file. A directory or a missing path is a
        // configuration error.
        if (isParameterExistInConfigFile(ps,UPLOAD_ZIP) && !getParameterValueFromConfigFile(ps,UPLOAD_ZIP).isEmpty()) {
          File file = new File(getParameterValueFromConfigFile(ps,UPLOAD_ZIP));
          if(file.isFile())
            analysis.setUploadZipFile(getParameterValueFromConfigFile(ps,UPLOAD_ZIP));
          else {
            consoleLogger.info("Zip file to upload not found");
            RTExceptionWithStatus.errConfiguration();
          }
        }

        if(isParameterExistInConfigFile(ps,INCLUDE_ARCHIVE_CONTENT) && !getParameterValueFromConfigFile(ps, INCLUDE_ARCHIVE_CONTENT).isEmpty()) {
          // Integer.valueOf throws NumberFormatException on a non-numeric value such as "two". On
          // the command line the parser has already checked the type.
          analysis.setJarsScanDepth(Integer.valueOf(getParameterValueFromConfigFile(ps,INCLUDE_ARCHIVE_CONTENT)));
        }

        // Server and credential settings are read only when an upload can happen. Otherwise only
        // the zip output path is taken.
        if (!isParameterExistInConfigFile(ps,SKIP_UPLOAD)
                || (isParameterExistInConfigFile(ps,SKIP_UPLOAD) && !Boolean.valueOf(getParameterValueFromConfigFile(ps,SKIP_UPLOAD)))) {
          // Credentials are chosen in this order: token, then basic auth, then login with
          // password. Only the first non-empty one is applied.
          if (isParameterExistInConfigFile(ps,TOKENAUTH) && !getParameterValueFromConfigFile(ps,TOKENAUTH).isEmpty())
            analysis.setTokenAuth(getParameterValueFromConfigFile(ps,TOKENAUTH));
          else if (isParameterExistInConfigFile(ps,BASICAUTH) && !getParameterValueFromConfigFile(ps,BASICAUTH).isEmpty())
            analysis.setBasicAuth(getParameterValueFromConfigFile(ps,BASICAUTH));
          else {
            analysis.setLogin(getParameterValueFromConfigFile(ps,LOGIN));
            analysis.setPassword(getParameterValueFromConfigFile(ps,PASSWORD));
          }

          analysis.setCompanyId(getParameterValueFromConfigFile(ps,COMPANY_ID));
          analysis.setApplicationId(getParameterValueFromConfigFile(ps,APPLICATION_ID));
          if (isParameterExistInConfigFile(ps,SNAPSHOT_LABEL) && !getParameterValueFromConfigFile(ps,SNAPSHOT_LABEL).isEmpty())
            analysis.setSnapshotLabel(getParameterValueFromConfigFile(ps,SNAPSHOT_LABEL));
          // The snapshot time is epoch-based and must parse as a long.
          if (isParameterExistInConfigFile(ps,SNAPSHOT_TIME) && !getParameterValueFromConfigFile(ps,SNAPSHOT_TIME).isEmpty())
            analysis.setSnapshotTime(Long.valueOf(getParameterValueFromConfigFile(ps,SNAPSHOT_TIME)));

          if (isParameterExistInConfigFile(ps,SERVER_URL) && !getParameterValueFromConfigFile(ps,SERVER_URL).isEmpty())
            analysis.setServerUrl(getParameterValueFromConfigFile(ps,SERVER_URL));
          if (isParameterExistInConfigFile(ps,DBG_SOURCE_LIST) && !getParameterValueFromConfigFile(ps,DBG_SOURCE_LIST).isEmpty()) // Hidden parameters
            analysis.setDbgSourceList(getParameterValueFromConfigFile(ps,DBG_SOURCE_LIST));
          if (isParameterExistInConfigFile(ps,SKIP_SUBMIT) && Boolean.valueOf(getParameterValueFromConfigFile(ps,SKIP_SUBMIT)))
            analysis.setSkipSubmit(true);
          if (isParameterExistInConfigFile(ps,APPEND_RESULT) && Boolean.valueOf(getParameterValueFromConfigFile(ps,APPEND_RESULT)))
            analysis.setAppendResult(true);
          if (isParameterExistInConfigFile(ps,CONNECT_TIMEOUT) && !getParameterValueFromConfigFile(ps,CONNECT_TIMEOUT).isEmpty())
            analysis.setConnectTimeout(Integer.valueOf(getParameterValueFromConfigFile(ps,CONNECT_TIMEOUT)));
          if (isParameterExistInConfigFile(ps,READ_TIMEOUT) && !getParameterValueFromConfigFile(ps,READ_TIMEOUT).isEmpty())
            analysis.setReadTimeout(Integer.valueOf(getParameterValueFromConfigFile(ps,READ_TIMEOUT)));
        } else {
          if (isParameterExistInConfigFile(ps,ZIP_RESULT) && !getParameterValueFromConfigFile(ps,ZIP_RESULT).isEmpty())
            analysis.setZipFilePath(getParameterValueFromConfigFile(ps,ZIP_RESULT));
        }
      }
      else{ // No configuration file described
        analysis.setWorkingDirectory(new File(ps.getProperty(WORKING_DIR)));
        if (!ps.containsProperty(UPLOAD_ZIP))
          analysis.setSourceDirectory(new File(ps.getProperty(SOURCE_DIR)));
        if (ps.containsProperty(TECHNOLOGIES)) {
          // For an option declared withValuesSeparatedBy, the property source joins the parsed
          // values back with commas. So "--technologies=A,B" comes back here as "A,B".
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
        if (ps.containsProperty(ANALYZE_BIG_FILES))
          analysis.setAnalyzeBigFiles();
        if (ps.containsProperty(KEYWORD_SCAN))
          analysis.setKeywordsFiles(ps.getProperty(KEYWORD_SCAN).split(","));

        //  * Process type aka. what and where to proceed after analysis is done
        //   Default is analysis and upload. Other should be manually set (lines below override)
        analysis.setProcessType(Analysis.ProcessType.AnalysisAndUpload);
        if (ps.containsProperty(SKIP_UPLOAD))
          analysis.setProcessType(Analysis.ProcessType.Analysis);
        if (ps.containsProperty(ZIP_RESULT))
          analysis.setProcessType(Analysis.ProcessType.AnalysisAndZip);
        if (ps.containsProperty(UPLOAD_ZIP))
          analysis.setProcessType(Analysis.ProcessType.UploadAnalysisZip);
        if (ps.containsProperty(DBG_MATCH_PATTERN_DETAIL))
          analysis.setDbgMatchPatternDetail(true);
        if (ps.containsProperty(ALLOW_GENERATED_CODE))
          analysis.setAllowGeneratedCode(true);
        if (ps.containsProperty(INCLUDE_ALL_DEPENDENCIES))
          analysis.setIncludeAllDependencies(true);
        if (ps.containsProperty(UPLOAD_ZIP)) {
          File file = new File(ps.getProperty(UPLOAD_ZIP));
          if(file.isFile())
          analysis.setUploadZipFile(ps.getProperty(UPLOAD_ZIP));
          else {
            consoleLogger.info("Zip file to upload not found");
            RTExceptionWithStatus.errConfiguration();
          }
        }

        if(ps.containsProperty(INCLUDE_ARCHIVE_CONTENT)) {
          analysis.setJarsScanDepth(Integer.valueOf(ps.getProperty(INCLUDE_ARCHIVE_CONTENT)));
        }

        if (!ps.containsProperty(SKIP_UPLOAD)) {
          if (ps.containsProperty(TOKENAUTH))
            analysis.setTokenAuth(ps.getProperty(TOKENAUTH));
          else if(ps.containsProperty(BASICAUTH))
            analysis.setBasicAuth(ps.getProperty(BASICAUTH));
          else {
            analysis.setLogin(ps.getProperty(LOGIN));
            analysis.setPassword(ps.getProperty(PASSWORD));
          }
          analysis.setCompanyId(ps.getProperty(COMPANY_ID));
          analysis.setApplicationId(ps.getProperty(APPLICATION_ID));
          if (ps.containsProperty(SNAPSHOT_LABEL))
            analysis.setSnapshotLabel(ps.getProperty(SNAPSHOT_LABEL));
          if (ps.containsProperty(SNAPSHOT_TIME))
            analysis.setSnapshotTime(Long.valueOf(ps.getProperty(SNAPSHOT_TIME)));

          // Hidden parameters
          if (ps.containsProperty(SERVER_URL))
            analysis.setServerUrl(ps.getProperty(SERVER_URL));
          if (ps.containsProperty(DBG_SOURCE_LIST))
            analysis.setDbgSourceList(ps.getProperty(DBG_SOURCE_LIST));
          if (ps.containsProperty(SKIP_SUBMIT))
            analysis.setSkipSubmit(true);
          if (ps.containsProperty(APPEND_RESULT))
            analysis.setAppendResult(true);
          if (ps.containsProperty(CONNECT_TIMEOUT))
            analysis.setConnectTimeout(Integer.valueOf(ps.getProperty(CONNECT_TIMEOUT)));
          if (ps.containsProperty(READ_TIMEOUT))
            analysis.setReadTimeout(Integer.valueOf(ps.getProperty(READ_TIMEOUT)));
        } else {
          if (ps.containsProperty(ZIP_RESULT))
            analysis.setZipFilePath(ps.getProperty(ZIP_RESULT));
        }
      }
    } else{
      // Only list the available technologies
      analysis.setPrintAvailableTechnos();
    }
    return analysis;
  }

  public void run(String... args) throws IOException {

    OptionParser parser = makeCmdLineParser();
    JOptCommandLinePropertySource ps = null;
    try {
      // Constraints declared in makeCmdLineParser, such as required, availableIf and
      // availableUnless, are enforced here. A violation raises OptionException.
      ps = new JOptCommandLinePropertySource(parser.parse(args));
    } catch (OptionException e) {
      System.out.println(e.getMessage());
      displayHelp(parser);
      RTExceptionWithStatus.errParse(e);
    }

    // Help request
    if (ps.containsProperty(HELP) || (isParameterExistInConfigFile(ps, HELP) && Boolean.valueOf(getParameterValueFromConfigFile(ps, HELP)))) {
      // Help is shown for the command-line flag or for help=true in the config file.
      displayHelp(parser);
    } else {
      // Logging is configured only after the help check, and before the analysis settings are read
      // and checked.
      configureLogger(ps);
      // Invalid configuration => No execution
      Analysis analysis = buildAnalysis(ps);
      if (!analysis.checkConfiguration()) {
        RTExceptionWithStatus.errConfiguration();
      }
      else {
        ProcessEnv perlEnv = getProcessEnv(ps);

        // Process output is logged only when running an analysis
        ProcessCaller.IConsoleListener consoleListener = null;
        if (!analysis.isPrintAvailableTechnos()) consoleListener = new ConsoleListenerToLog();
        ProcessCaller perlProcessCaller = new ProcessCaller(perlEnv, consoleListener);

        boolean doUpload;
        if(isConfigurationFileProvided(ps)) {
          // This reduces to "not (skipUpload key present and its value is true)". So
          // skipUpload=true gives false, skipUpload=false gives true, and a missing key gives
          // true. It matches the test that guards the upload settings in buildAnalysis.
          doUpload = !(isParameterExistInConfigFile(ps, SKIP_UPLOAD) &&
                  (!isParameterExistInConfigFile(ps, SKIP_UPLOAD) || Boolean.valueOf(getParameterValueFromConfigFile(ps, SKIP_UPLOAD))));
        }
        else {
          // A flag given without a value still yields an empty string from the property source.
          // Only a missing flag yields null, so any use of skipUpload turns upload off.
          doUpload = ps.getProperty(SKIP_UPLOAD) == null;
        }
        AnalysisPipeline analysisPipeline =
            new AnalysisPipeline(analysis, doUpload, perlProcessCaller);
        analysisPipeline.process();
      }
    }
  }

  private ProcessEnv getProcessEnv(JOptCommandLinePropertySource ps) {
    // In config mode both perlInstallDir and analyzerDir are required and non-empty. analyzerDir
    // also serves as the Perl library path.
    if(isConfigurationFileProvided(ps)) {
      PerlEnv perlEnv = new PerlEnv();
      if(isParameterExistInConfigFile(ps, PERL_INSTALL_DIR) && !getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR).isEmpty())
        perlEnv.withPerlInstallDir(getParameterValueFromConfigFile(ps, PERL_INSTALL_DIR));
      else {
        consoleLogger.info("Perl installation directory not found");
        RTExceptionWithStatus.errConfiguration();
      }
      if(isParameterExistInConfigFile(ps, PERL) && !getParameterValueFromConfigFile(ps, PERL).isEmpty())
        perlEnv.withPerlCommand(getParameterValueFromConfigFile(ps, PERL));
      if(isParameterExistInConfigFile(ps, ANALYZER_DIR) && !getParameterValueFromConfigFile(ps, ANALYZER_DIR).isEmpty())
        perlEnv.withPerl5lib(getParameterValueFromConfigFile(ps, ANALYZER_DIR));
      else {
        consoleLogger.info("Analyzer installation directory not found");
        RTExceptionWithStatus.errConfiguration();
      }
      return perlEnv;
    }
    // Without a config file, perlInstallDir has a default only on Windows. On other systems it
    // stays null unless it is passed explicitly.
    return new PerlEnv().withPerlInstallDir(ps.getProperty(PERL_INSTALL_DIR))
            .withPerlCommand(ps.getProperty(PERL)).withPerl5lib(ps.getProperty(ANALYZER_DIR));
  }


  private void configureLogger(JOptCommandLinePropertySource ps) {
    String logfile = null;
    // An empty logfile.name in the config file counts as unset, so the default name is used.
    if(isConfigurationFileProvided(ps) && isParameterExistInConfigFile(ps, LOGFILE_NAME)) {
      logfile = getParameterValueFromConfigFile(ps, LOGFILE_NAME);
      if (logfile.equals(""))
        logfile = null;
    }
    else
      logfile = ps.getProperty(LOGFILE_NAME);
    if (null == logfile) {
      if(isConfigurationFileProvided(ps)){
        // The default log file sits in the working directory. For example, workingDir /data/w
        // gives /data/w/HLAutomation.log.
        logfile = new File(getParameterValueFromConfigFile(ps,WORKING_DIR),DEFAULT_LOGFILE).
                getAbsolutePath();
      }
      else {
        logfile = new File(ps.getProperty(WORKING_DIR), DEFAULT_LOGFILE).
                getAbsolutePath();
      }
    }
    LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
    try {
      JoranConfigurator configurator = new JoranConfigurator();
      configurator.setContext(context);
      // reset() drops the existing appenders and context properties. The log file property is
      // therefore put after the reset and before doConfigure, so the configuration read from
      // logback-hl.xml can use it.
      context.reset();
      context.putProperty(LOGFILE_NAME, logfile);
      configurator.doConfigure(getClass().getResource("/logback-hl.xml"));
    } catch (JoranException je) {
      // Logging setup failures are only printed, and the run continues.
      je.printStackTrace();
    }
  }

  protected OptionParser makeCmdLineParser() {
    OptionParser parser = new OptionParser();
    parser.accepts(HELP).forHelp();
    parser.accepts(PRINT_TECHNOS, "Print available technos");
    parser.accepts(CONFIG_FILEPATH, "Path to the configuration file").withRequiredArg().ofType(String.class);
    parser.accepts(SKIP_UPLOAD, "Only CSV generation. No upload performed");
    parser.accepts(ZIP_RESULT, "Combined with skipUpload, create a zip file with all CSV results").
            availableIf(SKIP_UPLOAD).withRequiredArg().ofType(String.class);
    parser.accepts(UPLOAD_ZIP, "Upload given result zip file to the server").withRequiredArg().ofType(String.class);
    parser.accepts(WORKING_DIR, "Working directory, will be used as root directory." +
            " Highlight temporary directory (HLTemporary) will be created inside it.").requiredUnless(PRINT_TECHNOS, CONFIG_FILEPATH).withRequiredArg().ofType(String.class);
    parser.accepts(SOURCE_DIR, "Directory containing source.").
            requiredUnless(PRINT_TECHNOS,UPLOAD_ZIP,CONFIG_FILEPATH).availableUnless(UPLOAD_ZIP).withRequiredArg().ofType(String.class);
    parser.accepts(LOGFILE_NAME, "Logfile name.").withRequiredArg().ofType(String.class);
    parser.accepts(PERL, "Perl executable command.").availableUnless(UPLOAD_ZIP).withOptionalArg().ofType(String.class);

    ArgumentAcceptingOptionSpec<String> analyzerDirOption = parser.accepts(ANALYZER_DIR, "Alternate directory of perl scripts analyzer").availableUnless(UPLOAD_ZIP).withOptionalArg().ofType(String.class);
    // The default is used whenever analyzerDir is omitted or given without a value. The property
    // source returns defaults through getProperty.
    analyzerDirOption.defaultsTo("perl");
    ArgumentAcceptingOptionSpec<String> perlInstallDir = parser.accepts(PERL_INSTALL_DIR,
            "Directory of perl installation").availableUnless(UPLOAD_ZIP).withOptionalArg().ofType(String.class);
    if (SystemUtils.IS_OS_WINDOWS) {
      String hlAgentDirectory = System.getenv("ProgramFiles") + File.separatorChar + "CAST" + File.separatorChar + "HighlightAgent";;
      perlInstallDir.defaultsTo(hlAgentDirectory + File.separatorChar + "strawberry" + File.separatorChar + "perl");
    }

    // Server options
    OptionSpecBuilder basicAuthOptionSpec = parser.accepts(BASICAUTH, "Basic Authorization: BASE64 encode for "
            + "  user:password").availableUnless(PRINT_TECHNOS, SKIP_UPLOAD);
    OptionSpecBuilder loginAuthOptionSpec = parser.accepts(LOGIN, "Login to Highlight portal").availableUnless(PRINT_TECHNOS, SKIP_UPLOAD);
    OptionSpecBuilder tokenAuthOptionSpec = parser.accepts(TOKENAUTH, "Token generated using HL portal").availableUnless(PRINT_TECHNOS,
            SKIP_UPLOAD);

    basicAuthOptionSpec.withRequiredArg().ofType(String.class);
    loginAuthOptionSpec.withRequiredArg().ofType(String.class);
    tokenAuthOptionSpec.withRequiredArg().ofType(String.class);
    // password is accepted only with login, and is then mandatory.
    parser.accepts(PASSWORD, "Password for indicated login").availableIf(LOGIN).requiredIf(LOGIN).withRequiredArg().ofType(String.class);
    parser.accepts(COMPANY_ID, "Identification for company").requiredUnless(PRINT_TECHNOS, SKIP_UPLOAD, CONFIG_FILEPATH).withRequiredArg().ofType(Integer.class);
    parser.accepts(APPLICATION_ID, "Identification for application").requiredUnless(PRINT_TECHNOS, SKIP_UPLOAD, CONFIG_FILEPATH).withRequiredArg().ofType(Integer.class);
    parser.accepts(SNAPSHOT_LABEL, "Label to use for uploaded application snapshot").withRequiredArg().ofType(String.class);
    parser.accepts(SNAPSHOT_TIME, "Time (epoch) to use for uploaded application snapshot").withRequiredArg().ofType(Long.class);

    // HIDDEN
    parser.accepts(SERVER_URL).withRequiredArg().ofType(String.class);
    parser.accepts(TECHNOLOGIES, "Technology present in your sources." +
            " Separated by " +
            "," +
            " and ordered by preferences").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");

    parser.accepts(IGNORE_DIRECTORIES, "List of directories name to ignore. Separated by ,").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
    parser.accepts(IGNORE_FILES, "List of regular expression to ignore file names. Separated by ,").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
    parser.accepts(IGNORE_PATHS, "Regular expression to ignore paths.").availableUnless(UPLOAD_ZIP).withRequiredArg().ofType(String.class);

    parser.accepts(KEYWORD_SCAN, "List of xml files describing keywords to scan. Separated by ,").availableUnless(UPLOAD_ZIP).withRequiredArg().withValuesSeparatedBy(",");
    parser.accepts(DBG_SOURCE_LIST, "Debugging information. Discovery export all files treated for discover").availableUnless(UPLOAD_ZIP).withRequiredArg().ofType(String.class);
    parser.accepts(DBG_MATCH_PATTERN_DETAIL);
    parser.accepts(ALLOW_GENERATED_CODE, "Force scan for generated code. By default generated code is skipped.").availableUnless(UPLOAD_ZIP);
    parser.accepts(INCLUDE_ALL_DEPENDENCIES, "Force scan to use node_modules parsing mode instead of package.json/lock." +
            " By default generated code is skipped.").availableUnless(UPLOAD_ZIP);
    parser.accepts(ANALYZE_BIG_FILES, "Allow to analyze files with size up to 3MB");
    parser.accepts(SKIP_SUBMIT, "Results submit will not be sent after upload process").availableUnless(SKIP_UPLOAD);
    parser.accepts(APPEND_RESULT, "Previously uploaded results for application/label/date will not be removed.").availableUnless(SKIP_UPLOAD);
    parser.accepts("testCmdLine");
    parser.accepts(READ_TIMEOUT).withRequiredArg().ofType(Integer.class);
    parser.accepts(CONNECT_TIMEOUT).withRequiredArg().ofType(Integer.class);
    parser.accepts(INCLUDE_ARCHIVE_CONTENT, "Maximum depth reachable during a scan inside jars or zips.").withRequiredArg().ofType(Integer.class);

    // The names listed here match the options marked hidden above.
    HelpFormatter formatter = new CommandLineFormater(128, 10, new String[]{SERVER_URL, DBG_SOURCE_LIST, "testCmdLine", DBG_MATCH_PATTERN_DETAIL,
            CONNECT_TIMEOUT, READ_TIMEOUT});

    parser.formatHelpWith(formatter);

    return parser;
  }

  private void displayHelp(OptionParser parser) throws IOException {

    // Intended to be displayed to user
    System.out.println("Highlight Command Line");
    System.out.println("======================");
    displayVersion();
    parser.printHelpOn(System.out);
  }

  private void displayVersion() {
    System.out.println("Version : "
                               + Package.getPackage("com.brinorix.highlight").getImplementationVersion()
                               + LINE_BREAK);
  }

  private static boolean isConfigurationFileProvided(CommandLinePropertySource ps) {
    // An empty propertiesPath counts as no config file. A path that is given but is not a regular
    // file is a configuration error, not a fallback to command-line options.
    if(ps.containsProperty(CONFIG_FILEPATH) && !ps.getProperty(CONFIG_FILEPATH).isEmpty()) {
      File file = new File(ps.getProperty(CONFIG_FILEPATH));
      if(file.isFile())
        return true;
      else {
        consoleLogger.info("Configuration file not found");
        RTExceptionWithStatus.errConfiguration();
        return false;
      }
    }
    return false;
  }

  // Reads the value of a parameter from the configuration file; empty string when unavailable
  private static String getParameterValueFromConfigFile(CommandLinePropertySource ps, String parameterKey){
    // Returns "" when no config file is given, the file is empty, the key is absent, or reading
    // fails. Callers cannot tell these cases from a key that is present with an empty value.
    if(isConfigurationFileProvided(ps)) { // if a configuration file has been entered
      String propertiesPath = ps.getProperty(CONFIG_FILEPATH);
      Properties propertyFile = new Properties();
      // The stream is closed by try-with-resources even when load fails.
      try(FileInputStream propsInput = new FileInputStream(propertiesPath)){
        propertyFile.load(propsInput);
        if(!propertyFile.isEmpty() && isParameterExistInConfigFile(ps,parameterKey))  // if there is something inside
          return propertyFile.getProperty(parameterKey);
        else
          return "";
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return "";
  }

  // Checks whether the configuration file defines the given parameter key
  private static boolean isParameterExistInConfigFile(CommandLinePropertySource ps, String parameterKey){
    // The properties file is opened and parsed again on every call, and
    // getParameterValueFromConfigFile calls this method as well. Each config lookup therefore
    // reads the file at least twice. A missing or unreadable file is reported through
    // isConfigurationFileProvided each time.
    if(isConfigurationFileProvided(ps)) { // if a configuration file has been entered
      String propertiesPath = ps.getProperty(CONFIG_FILEPATH);
      Properties propertyFile = new Properties();
      try(FileInputStream propsInput = new FileInputStream(propertiesPath)){
        // Properties.load reads the file as ISO-8859-1 and treats backslash as an escape
        // character. Windows paths in the file need doubled backslashes, or forward slashes.
        propertyFile.load(propsInput);
        if(!propertyFile.isEmpty())  // if there is something inside
          return propertyFile.containsKey(parameterKey);
        else
          return false;
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }
}
