/*
 * Catalogue of transferability categories describing services that tie an application to one cloud
 * platform. Each constant holds a display name, a list of reference addresses, a description and,
 * per RulePlatform, the product names that fall into the category. Jackson writes a constant as a
 * JSON object built from its getters rather than as its bare name, so getId is what carries the
 * constant name inside that object. All state lives in the shared constants and can be replaced
 * through the setters.
 */
package com.brinorix.highlight.common.cloud;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OBJECT shape makes Jackson emit the public getter properties id, display, references,
 * description and products; adding a public getter adds a JSON field for every constant.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TransferabilityCategory {

    /**
     * Arguments follow the constructor: display name, references, description, products. Map.of
     * throws on a repeated platform key or a null, and because this runs while the enum class
     * initialises, such an error would leave the whole enum unusable. Copying into a HashMap makes
     * the map mutable, but its iteration order is not fixed, so JSON output may list the platforms
     * in any order.
     */
    proprietaryFormatDatabase(
            "Proprietary Format Database",
            Arrays.asList("https://www.alexdebrie.com/posts/dynamodb-migrate-global-table",
                    "https://www.codementor.io/@beeceej/dynamo-db-data-migrations-ondpyggcu"),
            "Proprietary database formats can require significant technical effort to migrate to multiple clouds and incremental costs to transfer data.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("DynamoDB"),
                    RulePlatform.Azure, Arrays.asList("CosmosDB"),
                    RulePlatform.GCP, Arrays.asList("BigTable","Cloud Spanner")
            ))
    ),
    functionAsAService(
            "Function as a Service",
            Arrays.asList("https://www.iaas.uni-stuttgart.de/publications/Yussupov2019_FaaSPortability.pdf",
                    "https://ieeexplore.ieee.org/document/9307673"),
            "FaaS are small event-triggered programs that work with endpoints, which are often cloud platform specific. Migrating these services to multiple clouds would impact all processes utilizing these event triggers and endpoints resulting in significant modification effort.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("Lambda"),
                    RulePlatform.Azure, Arrays.asList("Azure Functions"),
                    RulePlatform.GCP, Arrays.asList("Cloud Functions")
            ))
    ),
    storage("Storage",
            Arrays.asList("https://cloud.google.com/storage-transfer-service",
                    "https://www.cloudsfer.com/",
                    "https://www.multcloud.com/tutorials/cloud-to-cloud-migration-1234.html"
            ),
            "Storage services are common for logging, archiving, or saving critical information for applications. However, migrating this data to multiple clouds can result in significant data transfer and egress fees along with a time-consuming export process.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("Amazon Elastic File system (EFS)", "AWS Backup", "S3 Glacier"),
                    RulePlatform.Azure, Arrays.asList("Azure Files", "Archive Storage", "Azure backup"),
                    RulePlatform.GCP, Arrays.asList("Filestore")
            ))
    ),
    etl("ETL",
            Arrays.asList("https://www.impetus.com/blog/cloud-engineering-data-flow-ml-platform/key-considerations-moving-etl-workloads-and-enabling-self-service-etl-cloud",
                    "https://www.organisation-performante.com/talend-invite-l-etl-cloud-chez-azure-et-aws/"),
            "ETL (Extract Transform Load) services are common in cloud middleware implementations. However, they can often become difficult to move across multiple clouds if not implemented in a multi-cloud manner.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("AppFlow", "Glue"),
                    RulePlatform.Azure, Arrays.asList("Azure Data Factory"),
                    RulePlatform.GCP, Arrays.asList("Cloud Data Fusion")
            ))
    ),
    devOpsAutomationAndIaC("Devops automation and IaC (Infrastructure as Code)",
            Arrays.asList("https://aws.amazon.com/getting-started/projects/set-up-ci-cd-pipeline/?nc1=h_ls",
                    "https://www.openshift.com/learn/topics/ci-cd",
                    "https://blog.gruntwork.io/why-we-use-terraform-and-not-chef-puppet-ansible-saltstack-or-cloudformation-7989dad2865c"),
            " Most cloud vendors offer DevOps and CI/CD pipeline tools that are highly integrated within their cloud environments. These tools can make it harder to deploy the software across multiple clouds. The alternative is to utilize platform-agnostic tools from third-party sources.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("CloudFormation (IaC)","CodeBuild","AWS CodeDeploy","AWS CodePipeline","DataPipeline"),
                    RulePlatform.Azure, Arrays.asList("Azure Deployment Manager (IaC)","Azure Pipelines"),
                    RulePlatform.GCP, Arrays.asList("Cloud Deployment Manager (IaC)","Cloud Build","Cloud Composer")
            ))
    ),
    realtimeAndDataStream("Real time data streams treatment",
            Arrays.asList("https://dzone.com/articles/multi-cloud-for-iot",
                    "https://www.cloudwatchhub.eu/ikaas-integrate-iot-big-data-and-cloud-computing-innovative-multi-cloud-environment-0"),
            "Real-time data stream services are commonly used in Big Data and Internet of Things (IoT) applications. However, using these cloud provider specific services will require more effort to make the application multi-cloud.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("Kinesis","EventBridge"),
                    RulePlatform.Azure, Arrays.asList("Stream Analytics","Event Hub","Event Grid"),
                    RulePlatform.GCP, Arrays.asList("Dataflow","Events and triggers")
            ))
    ),
    loadBalancing("Load Balancing",
            Arrays.asList("https://www.a10networks.com/blog/how-do-you-load-balance-in-a-hybrid-or-multi-cloud-world/",
                    "https://blog.scaleway.com/multicloud-load-balancer/",
                    "https://blog.avinetworks.com/multi-cloud-load-balancing-separating-fact-from-fiction"),
            "Load balancing services help distribute global and local network traffic across several cloud servers for better performance and reduced latency. However, cloud platform specific load balancer services will need to be replaced to move an application to multiple-clouds.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("Elastic Load Balancing"),
                    RulePlatform.Azure, Arrays.asList("Azure Load Balancer"),
                    RulePlatform.GCP, Arrays.asList("Cloud Load Balancing CDN (BackendService)")
            ))
    ),
    /**
     * The two literals join without an added separator, so the trailing space of the first is what
     * keeps the sentences apart.
     */
    monitoringService("Monitoring service",
            Arrays.asList(
                    "https://clustr.co.in/how-to-avoid-vendor-lockin-within-cloud-environment/",
                    "https://sciencelogic.com/multi-cloud-monitoring",
                    "https://www.uila.com/solutions/multi-cloud-monitoring"
                    ),
            "Most monitoring services provided by cloud providers are unique to their specific platform. " +
                    "If multi-cloud is the plan, a platform-agnostic monitoring services from a third party is recommended.",
            new HashMap<>(Map.of(
                    RulePlatform.AWS, Arrays.asList("CloudWatch"),
                    RulePlatform.Azure, Arrays.asList("Azure Monitor"),
                    RulePlatform.GCP, Arrays.asList("Cloud Monitoring")
            ))
    );

    /**
     * Stores the given objects directly without copying, so the lists and maps built in each
     * constant declaration are the very ones the getters hand out.
     */
    TransferabilityCategory(String display, List<String> references, String description, Map<RulePlatform, List<String>> products) {
        this.references = references;
        this.description = description;
        this.products = products;
        this.display = display;
    }

    /**
     * Enum toString is not overridden here, so this returns the constant name: etl gives "etl",
     * not the display text "ETL".
     */
    public String getId() {
        return this.toString();
    }

    /**
     * Human-readable label, e.g. "Devops automation and IaC (Infrastructure as Code)" for
     * devOpsAutomationAndIaC; distinct from the getId value.
     */
    private String display;
    /**
     * Fixed-size list from Arrays.asList: replacing an element works, but add or remove throws
     * UnsupportedOperationException.
     */
    private List<String> references;
    private String description;
    /**
     * Maps a platform to product names; the outer HashMap accepts put and remove, while each inner
     * list is fixed-size like references.
     */
    private Map<RulePlatform, List<String>> products;

    public String getDisplay() {
        return display;
    }

    /**
     * Constants are single JVM-wide instances, so any setter here changes what every caller and
     * every later JSON serialization sees.
     */
    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Returns the stored list itself, so a caller calling set on it edits the constant's state.
     */
    public List<String> getReferences() {
        return references;
    }

    public void setReferences(List<String> references) {
        this.references = references;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live map. Every constant maps only AWS, Azure and GCP, so
     * get(RulePlatform.CloudFoundry) returns null rather than an empty list; callers must handle
     * that.
     */
    public Map<RulePlatform, List<String>> getProducts() {
        return products;
    }

    /**
     * Replaces the whole map; a null argument is stored as given, and getProducts then returns
     * null.
     */
    public void setProducts(Map<RulePlatform, List<String>> products) {
        this.products = products;
    }
}
