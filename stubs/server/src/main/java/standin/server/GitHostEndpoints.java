/*
 * Serves folders as GitHub and GitLab repository archives and a few API lookups through
 * StandInServer routes, checking access per repository with allowed and taking each branch's
 * commit id from sha.
 */
package standin.server;

import static standin.server.StandInServer.send;
import static standin.server.StandInServer.sendBytes;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the server stand-in: a GitHub-like and GitLab-like host serving repositories as ZIP
 * archives, each made from a folder per branch under the single top folder those hosts use. A
 * repository with a token answers only requests that carry it.
 */
public class GitHostEndpoints {
    /** A repository: its path ("owner/name"), its GitLab project id, a token or null, folders by branch. */
    public record Repository(String path, long id, String token, Map<String, Path> branches) {
    }

    private final StandInServer server;
    public final Map<String, Repository> repositories = new ConcurrentHashMap<>();

    GitHostEndpoints(StandInServer server) {
        this.server = server;
    }

    /** Serves the folder as the branch of the repository at path "owner/name". */
    public GitHostEndpoints repository(String path, String token, String branch, Path folder) {
        repositories.computeIfAbsent(path, p -> new Repository(p, server.nextId(), token, new ConcurrentHashMap<>())).branches().put(branch, folder);
        return this;
    }

    void register() {
        // GitLab API, by project id first, so that the lookup by path below does not take them.
        server.route("GET", "/api/v4/projects/(\\d+)/repository/branches/(.+)", false, (exchange, path) -> {
            Repository repository = byId(path.group(1));
            Path folder = allowed(exchange, repository) ? repository.branches().get(path.group(2)) : null;
            if (folder == null) {
                send(exchange, 404, Map.of("message", "404 Branch Not Found"));
            } else {
                // GitLab answers a branch lookup with many more fields; here there are only the
                // name and a commit id that is a hash of the folder, not a git commit.
                send(exchange, 200, Map.of("name", path.group(2), "commit", Map.of("id", sha(folder))));
            }
        });
        server.route("GET", "/api/v4/projects/(\\d+)/repository/archive.zip", false, (exchange, path) -> {
            Repository repository = byId(path.group(1));
            // GitLab also takes a branch or tag as sha and uses the default branch when sha is
            // absent; here only a folder's hash matches, and anything else gives 404.
            String sha = StandInServer.query(exchange).get("sha");
            Path folder = !allowed(exchange, repository) ? null : repository.branches().values().stream()
                    .filter(f -> sha(f).equals(sha)).findFirst().orElse(null);
            archive(exchange, folder, name(repository) + "-" + sha + "-" + sha);
        });
        server.route("GET", "/api/v4/projects/(.+)", false, (exchange, path) -> {
            Repository repository = repositories.get(path.group(1));
            if (!allowed(exchange, repository)) {
                send(exchange, 404, Map.of("message", "404 Project Not Found"));
            } else {
                send(exchange, 200, Map.of("id", repository.id(), "path_with_namespace", repository.path()));
            }
        });
        // GitHub API and archives.
        server.route("GET", "/repos/([^/]+/[^/]+)/zipball/(.+)", false, (exchange, path) -> {
            Repository repository = repositories.get(path.group(1));
            Path folder = allowed(exchange, repository) ? repository.branches().get(path.group(2)) : null;
            // GitHub's API answers a zipball request with a redirect to the archive; this serves
            // the ZIP directly.
            archive(exchange, folder, folder == null ? "" : path.group(1).replace('/', '-') + "-" + sha(folder).substring(0, 7));
        });
        server.route("GET", "/([^/]+/[^/]+)/archive/refs/heads/(.+)\\.zip", false, (exchange, path) -> {
            Repository repository = repositories.get(path.group(1));
            Path folder = allowed(exchange, repository) ? repository.branches().get(path.group(2)) : null;
            archive(exchange, folder, name(repository) + "-" + path.group(2));
        });
        // GitLab public archive.
        server.route("GET", "/(.+)/-/archive/([^/]+)/([^/]+)\\.zip", false, (exchange, path) -> {
            Repository repository = repositories.get(path.group(1));
            Path folder = allowed(exchange, repository) ? repository.branches().get(path.group(2)) : null;
            archive(exchange, folder, path.group(3));
        });
    }

    private Repository byId(String id) {
        return repositories.values().stream().filter(r -> r.id() == Long.parseLong(id)).findFirst().orElse(null);
    }

    private static String name(Repository repository) {
        return repository == null ? "" : repository.path().substring(repository.path().lastIndexOf('/') + 1);
    }

    /** A known repository, public or asked for with its token (Bearer or PRIVATE-TOKEN). */
    private static boolean allowed(HttpExchange exchange, Repository repository) {
        if (repository == null) {
            return false;
        }
        if (repository.token() == null) {
            return true;
        }
        String bearer = exchange.getRequestHeaders().getFirst("Authorization");
        return ("Bearer " + repository.token()).equals(bearer)
                || repository.token().equals(exchange.getRequestHeaders().getFirst("PRIVATE-TOKEN"));
    }

    private static void archive(HttpExchange exchange, Path folder, String topFolder) throws IOException {
        if (folder == null) {
            send(exchange, 404, Map.of("message", "Not Found"));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files(folder)) {
                zip.putNextEntry(new ZipEntry(topFolder + "/" + folder.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        sendBytes(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static List<Path> files(Path folder) {
        try (Stream<Path> walk = Files.walk(folder)) {
            return walk.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The "commit" of a branch: a SHA-1 over the paths and contents of its files. */
    static String sha(Path folder) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            for (Path file : files(folder)) {
                digest.update(folder.relativize(file).toString().getBytes(StandardCharsets.UTF_8));
                digest.update(Files.readAllBytes(file));
            }
            return HexFormat.of().formatHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
