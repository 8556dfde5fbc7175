package com.brinorix.highlight.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.ResponseExtractor;

/**
 * Downloads a GitHub or GitLab repository as a ZIP archive and extracts it. Every failure path
 * logs and ends the JVM with status 1, so callers never get an exception back.
 */
public class GitDownloader {

    private static final Logger consoleLogger = LoggerFactory.getLogger("console");
    private static final String DEFAULT_BRANCH = "main";
    private static final String DEFAULT_GITLAB_BRANCH = "master";
    /**
     * A non-empty downloadUrl is used as is and skips URL building. The archive is saved as
     * "<branch>.zip" in outputDirectory, extracted under a folder named from the repository path
     * and branch, and then deleted.
     */
    public static void downloadGitRepository(String repoUrl, String token, String branch, String outputDirectory, String gitType, String downloadUrl) {

        final long startTime = System.nanoTime();
        // The host in repoUrl takes precedence over gitType. The process exits here when neither
        // github.com nor gitlab.com appears and gitType is null, so gitType is non-null from here
        // on.
        gitType = validateUrl(repoUrl, gitType);
        if (branch == null || branch.isEmpty()) {
            // The default branch is "main" for GitHub and "master" for any other type.
            branch = gitType.equalsIgnoreCase("github") ? DEFAULT_BRANCH : DEFAULT_GITLAB_BRANCH;
        }
        String zipUrl = transformUrl(repoUrl, branch, token, gitType, downloadUrl);
        consoleLogger.info( "Url Format is Valid {}",zipUrl);
        String fileName = customDirName(repoUrl, branch);
        String outputFileName = branch+".zip";
        try {

            if(zipUrl.contains("github.com") || (gitType != null && gitType.equalsIgnoreCase("github"))) {
                downloadZip(zipUrl, outputDirectory, token, outputFileName,"github");
            }
            else if (zipUrl.contains("gitlab.com") || (gitType != null && gitType.equalsIgnoreCase("gitlab"))) {

                // With a token, the archive is resolved through the GitLab API (project id, then
                // commit SHA). Without one, the public archive path is used.
                if (token != null && !token.isEmpty()) {
                    downloadGitLabZip(zipUrl, outputDirectory, token, outputFileName, branch);
                } else {
                    downloadPublicGitlabRepo(zipUrl,outputDirectory,outputFileName, branch,fileName);
                }

            }
            // Reached only after a successful download, because download errors call handleError,
            // which exits.
            unzipFile(outputDirectory, outputFileName,fileName);
            consoleLogger.info( "Project downloaded successfully to {}",outputDirectory);
        } catch (IOException e) {
            handleError(e);
        }
        final long durationInMillis = (System.nanoTime() - startTime) / 1_000_000;
        consoleLogger.info( "Download and unzipping process took: {} ms", durationInMillis);
    }

    /**
     * Returns "github" or "gitlab" when the URL names that host, whatever gitType says. For any
     * other host, gitType is returned unchanged.
     */
    private static String validateUrl(String repoUrl, String gitType) {
        if (gitType == null && !(repoUrl.contains("github.com") || repoUrl.contains("gitlab.com"))) {
            consoleLogger.error( "Git service is self hosted, please specify the type of git using gitType: {}",repoUrl);
            System.exit(1);
        }
        if (repoUrl.contains("github.com")) {
            return "github";
        }
        if (repoUrl.contains("gitlab.com")) {
            return "gitlab";
        }
        return gitType;
    }

    private static String validateBranch(String url, String branch)
    {

        if (branch != null && !branch.isEmpty()) {
            return branch;
        }

        return url.contains("github.com") ? DEFAULT_BRANCH : DEFAULT_GITLAB_BRANCH;
    }

    private static void downloadPublicGitlabRepo(String zipUrl, String outputDirectory, String outputFileName, String branch, String customDirName) throws IOException {
        zipUrl = zipUrl + "/-/archive/" + branch + "/" + customDirName + ".zip";
        downloadZip(zipUrl, outputDirectory, null, outputFileName, "gitlab");
    }

    private static String customDirName(String repoUrl ,String branch){

        // Remove the protocol and host (https://host/, git@host:) to get the repository path
        String cleanedUrl = repoUrl.replaceFirst("^(https?://[^/]+/)", ""); // For HTTP(S)
        // Both patterns are anchored at the start, so only a leading scheme and host, or an SSH
        // prefix, are stripped.
        cleanedUrl = cleanedUrl.replaceFirst("^(git@[^:]+:)", ""); // For SSH

        // Replace slashes with dashes and remove the .git suffix
        String repos = cleanedUrl.replace("/", "-").replaceFirst("\\.git$", "");
        return repos + "-" + branch; // Append branch name to the folder
    }
    /**
     * For GitLab, only the project web URL is returned here; the archive part is added later,
     * either by downloadPublicGitlabRepo or through the API. Any other type ends the process.
     */
    private static String transformUrl(String repoUrl, String branch, String token, String gitType, String downloadUrl) {

        if (downloadUrl != null && !downloadUrl.isEmpty()) {
            return downloadUrl;
        }
        // A trailing ".git" is removed before the host prefixes are checked.
        repoUrl = repoUrl.replaceFirst("\\.git$", "");
        if (repoUrl.startsWith("https://github.com/") || repoUrl.startsWith("git@github.com:") || gitType.equalsIgnoreCase("github")) {

            return token != null && !token.isEmpty() ? getApiZipballUrl(repoUrl, branch) : repoUrl.replace("git@github.com:", "https://github.com/") + "/archive/refs/heads/" + branch + ".zip";

        }
        else if (repoUrl.startsWith("https://gitlab.com/") || repoUrl.startsWith("git@gitlab.com:")) {

            return repoUrl.replace("git@gitlab.com:", "https://gitlab.com/");

        } else if (gitType.equalsIgnoreCase("gitlab")) {
            return repoUrl;
        } else {
            consoleLogger.error( "Unsupported URL format: {}",repoUrl);
            System.exit(1);
            // Never reached after System.exit, but the compiler still requires a return value.
            return null;
        }
    }

    private static String getApiZipballUrl(String repoUrl, String branch) {
        // Handle SSH git URLs
        if (repoUrl.startsWith("git@")) {
            // Every ':' is replaced, not only the one that separates host and path.
            repoUrl = repoUrl.replace(":", "/").replaceFirst("git@", "https://");
        }

        // Remove trailing .git if present
        if (repoUrl.endsWith(".git")) {
            repoUrl = repoUrl.substring(0, repoUrl.length() - 4);
        }

        // Check if the URL is HTTP or HTTPS
        String protocol;
        if (repoUrl.startsWith("http://")) {
            protocol = "http://";
        } else {
            protocol = "https://";
        }

        // Remove the protocol from the URL and split the rest of the URL by "/"
        String[] urlParts = repoUrl.replaceFirst("https?://", "").split("/");

        // Ensure we have at least 3 parts (host, owner, repo)
        if (urlParts.length < 3) {
            throw new IllegalArgumentException("Invalid repository URL");
        }

        // Extract the host (which may be github.com or a self-hosted domain), owner, and repo name
        String host = urlParts[0];
        String owner = urlParts[1];
        String repo = urlParts[2];

        // Return the API zipball URL for both github.com and self-hosted GitHub APIs
        return protocol + "api." + host + "/repos/" + owner + "/" + repo + "/zipball/" + branch;
    }

    /**
     * The archive is requested by commit SHA instead of by branch name, so it matches the branch
     * head read just before. Any failure, including a missing JSON field, reaches handleError and
     * exits.
     */
    private static void downloadGitLabZip(String repoUrl, String outputDirectory, String accessToken, String outputFileName, String branch) {

        // Fetch the project ID and the branch's latest commit using the GitLab API

        try {

            // Extract base URL and project path with namespace
            URL urlObj = new URL(repoUrl);
            String baseUrl = urlObj.getProtocol() + "://" + urlObj.getAuthority(); // Get base URL (http/https + host and port)
            String projectPath = repoUrl.replace(baseUrl + "/", ""); // Extract the path after the base URL (e.g., group/project)

            // URL-encode the project path with namespace
            String encodedProjectPath = URLEncoder.encode(projectPath, StandardCharsets.UTF_8);

            // Fetch project ID using the encoded project path
            String projectId = getProjectId(baseUrl, encodedProjectPath, accessToken);

            // Fetch the latest commit SHA of the branch using the dynamic base URL
            String commitSha = getCommitSha(baseUrl, projectId, branch, accessToken);

            // Construct the ZIP download URL with the commit SHA
            String apiUrl = baseUrl + "/api/v4/projects/" + projectId + "/repository/archive.zip?sha=" + commitSha;

            // Download the ZIP file
            downloadZip(apiUrl, outputDirectory, accessToken, outputFileName, "gitlab");

        } catch (Exception e) {
            handleError(e);
        }
    }


    /**
     * Only the first line of the response body is parsed, so the JSON must arrive on one line. A
     * response without "id" throws NullPointerException.
     */
    private static String getProjectId(String baseUrl, String encodedProjectPath, String accessToken) throws IOException {

        String url = baseUrl + "/api/v4/projects/" + encodedProjectPath;

        URL object = new URL(url);

        HttpURLConnection con = (HttpURLConnection) object.openConnection();

        con.setRequestMethod("GET");

        // Set the PRIVATE-TOKEN header
        con.setRequestProperty("PRIVATE-TOKEN", accessToken);

        try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {

            String response = in.readLine();
            ObjectMapper mapper = new ObjectMapper();

            // Convert JSON string to JsonNode
            JsonNode jsonResponse = mapper.readTree(response);

            // Access the "id" field
            return jsonResponse.get("id").asText();

        } finally {
            con.disconnect();
        }
    }

    /**
     * Reads commit.id from the branch endpoint. The branch name is inserted into the path as
     * given.
     */
    private static String getCommitSha(String baseUrl, String projectId, String branchName, String accessToken) throws IOException {
        // Construct the API URL using the base URL, project ID, and branch name
        String url = baseUrl + "/api/v4/projects/" + projectId + "/repository/branches/" + branchName;

        RestTemplateSSL restTemplateSSL = new RestTemplateSSL(RestTemplateSSL.CredentialType.Token,accessToken,null,null,null,null);
            // Create headers with the PRIVATE-TOKEN header for authentication
        HttpHeaders headers = new HttpHeaders();
        headers.set("PRIVATE-TOKEN", accessToken);


// Use ResponseExtractor to process the connection result
        ResponseExtractor<String> responseExtractor = response -> {
            // Read the response body and parse it with Jackson
            ObjectMapper mapper = new ObjectMapper();

            JsonNode jsonResponse = mapper.readTree(response.getBody());

            // Extract and return the commit SHA from the response
            return jsonResponse.get("commit").get("id").asText();
        };


        // The PRIVATE-TOKEN header is added to the request inside the request callback before it
        // is sent.
        return  restTemplateSSL.getRestTemplate().execute(url,HttpMethod.GET, request ->request.getHeaders().addAll(headers),responseExtractor);

    }


    /**
     * GitHub tokens are sent as "Authorization: Bearer", all other types as PRIVATE-TOKEN. A null
     * or empty token sends no auth header.
     */
    private static void downloadZip(String repoUrl, String outputDirectory, String token, String name, String gitType) throws IOException {

        RestTemplateSSL restTemplate = new RestTemplateSSL(token != null ? RestTemplateSSL.CredentialType.Token : RestTemplateSSL.CredentialType.none,token,null,null,null,null);

        HttpHeaders headers = new HttpHeaders();

        if(token != null && !token.isEmpty()){
            if(gitType.equalsIgnoreCase("github")){
                headers.set("Authorization", "Bearer " + token);
            }
            else{
                headers.set("PRIVATE-TOKEN", token);
            }
        }
        consoleLogger.info("Starting downloading Zip file.");

        ResponseExtractor<Void> responseExtractor = response -> {

            Path outputPath = Paths.get(outputDirectory, name);
            // Files.newOutputStream does not create missing directories, so the parent is created
            // first.
            Files.createDirectories(outputPath.getParent());

                try (InputStream inputStream = response.getBody();
                     OutputStream outputStream = Files.newOutputStream(outputPath)) {

                    // Copy the response body to the file in 8KB chunks
                    byte[] buffer = new byte[8192];
                    int bytesRead;

                    // The body is streamed to disk in chunks, so the whole archive is never held
                    // in memory.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                return null;

        };
        try {
            restTemplate.getRestTemplate().execute(repoUrl,HttpMethod.GET, request ->request.getHeaders().addAll(headers),responseExtractor);
            consoleLogger.info("ZIP file downloaded successfully!");
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Extracts next to the archive and then deletes it. A failed delete is only logged and leaves
     * the ZIP file in place.
     */
    public static void unzipFile(String zipFilePath, String zipFileName, String customDirName) {
        Path zipPath = Paths.get(zipFilePath, zipFileName);
        Path destDirectory = zipPath.getParent();
        consoleLogger.info("Starting Extracting File.");
        MultiThreadingZippExtraction.quickUnzip(zipPath,destDirectory,true,false,customDirName);
        consoleLogger.info("ZIP file Extracted successfully!");

                try {
                    Files.delete(zipPath); // Delete the ZIP file after extraction
                    consoleLogger.info("ZIP file deleted successfully!");
                } catch (IOException e) {
                    consoleLogger.error("Failed to delete ZIP file.", e);
                }

    }

    /**
     * Never returns: System.exit ends the JVM with status 1.
     */
    private static void  handleError(Exception e){
        consoleLogger.error( "Error downloading project: {}",e.getMessage());
        consoleLogger.error("please check if the url of the repository and the branch are correct");
        consoleLogger.error( "Or check the access token if it is a private repository");

        System.exit(1);
    }

}
