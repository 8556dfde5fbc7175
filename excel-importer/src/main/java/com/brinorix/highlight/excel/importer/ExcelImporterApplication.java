/*
 * Command-line entry point that either imports a workbook into a remote REST API or exports data
 * from it into a workbook, selected by a bare import or export word among the arguments. main
 * prints usage and does not start Spring when neither word is present; otherwise the context is
 * built and run dispatches to the importer or exporter service. The bean methods wire one REST
 * client and one metadata object per entity into matching importer and exporter pairs, which the
 * two services then receive.
 */
package com.brinorix.highlight.excel.importer;

import com.brinorix.highlight.excel.importer.application.ApplicationMetadata;
import com.brinorix.highlight.excel.importer.application.ApplicationsExporter;
import com.brinorix.highlight.excel.importer.application.ApplicationsImporter;
import com.brinorix.highlight.excel.importer.domain.DomainMetadata;
import com.brinorix.highlight.excel.importer.domain.DomainsExporter;
import com.brinorix.highlight.excel.importer.domain.DomainsImporter;
import com.brinorix.highlight.excel.importer.service.ExporterService;
import com.brinorix.highlight.excel.importer.service.ExporterServiceImpl;
import com.brinorix.highlight.excel.importer.service.ImporterService;
import com.brinorix.highlight.excel.importer.service.ImporterServiceImpl;
import com.brinorix.highlight.excel.importer.user.UserMetadata;
import com.brinorix.highlight.excel.importer.user.UsersExporter;
import com.brinorix.highlight.excel.importer.user.UsersImporter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class ExcelImporterApplication implements ApplicationRunner {

    private final static Logger logger = LogManager.getLogger(ExcelImporterApplication.class);

    @Autowired
    private CommandLineProperties commandLineProperties;

    /**
     * Resolved at startup from the app.version property; if the property is missing, context
     * creation fails.
     */
    @Value("${app.version}")
    private String version;

    public static void main(String[] args) {

        List<String> argsList = Arrays.asList(args);
        // List.contains compares whole arguments, so only an exact import or export word counts;
        // an option such as --file=import does not.
        if (!argsList.contains("import") && !argsList.contains("export")) {
            System.out.println("To export data from Highlight");
            System.out.println("\t java -jar excel-importer.jar export --host=... --login=... --password=... --file=...");
            System.out.println();
            System.out.println("To import data to Highlight");
            System.out.println("\t java -jar excel-importer.jar import --host=... --login=... --password=... --file=...");
        } else {
            SpringApplication.run(ExcelImporterApplication.class, args);
        }
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {

        logger.debug("Application version: {}", version);
        logger.debug("Parameter host: {}", commandLineProperties.getHost());
        logger.debug("Parameter file: {}", commandLineProperties.getFilePath());

        // Non-option arguments are those not starting with two dashes. Both words may be given:
        // import then runs before export, and both use the same file path.
        if (args.getNonOptionArgs().contains("import")) {
            File excelFile = new File(commandLineProperties.getFilePath());
            // importerService() goes through the configuration proxy, so the container's singleton
            // bean is used here rather than a new service.
            importerService().importData(excelFile);
        }
        if (args.getNonOptionArgs().contains("export")) {
            File exportFile = new File(commandLineProperties.getFilePath());
            exporterService().exportData(exportFile);
        }
    }

    @Bean
    public RestApiClient restApiClient() {
        return new RestApiClient(commandLineProperties);
    }

    @Bean
    public DomainMetadata domainMetadata() throws IOException {
        return new DomainMetadata();
    }

    @Bean
    public UserMetadata userMetadata() throws IOException {
        return new UserMetadata();
    }

    @Bean
    public ApplicationMetadata applicationMetadata() throws IOException {
        return new ApplicationMetadata();
    }

    @Bean
    public DomainsImporter domainsImporter() throws IOException {
        return new DomainsImporter(restApiClient(), domainMetadata());
    }

    @Bean
    public UsersImporter usersImporter() throws IOException {
        return new UsersImporter(restApiClient(), userMetadata());
    }

    @Bean
    public ApplicationsImporter applicationsImporter() throws IOException {
        return new ApplicationsImporter(restApiClient(), applicationMetadata());
    }

    @Bean
    public ImporterService importerService() throws IOException {
        return new ImporterServiceImpl(domainsImporter(), usersImporter(), applicationsImporter());
    }

    @Bean
    public DomainsExporter domainsExporter() throws IOException {
        return new DomainsExporter(restApiClient(), domainMetadata());
    }

    @Bean
    public UsersExporter usersExporter() throws IOException {
        return new UsersExporter(restApiClient(), userMetadata());
    }

    @Bean
    public ApplicationsExporter applicationsExporter() throws IOException {
        return new ApplicationsExporter(restApiClient(), applicationMetadata());
    }

    @Bean
    public ExporterService exporterService() throws IOException {
        return new ExporterServiceImpl(domainsExporter(), usersExporter(), applicationsExporter());
    }
}
