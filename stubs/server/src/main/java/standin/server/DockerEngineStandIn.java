/*
 * Serves a small part of the Docker engine HTTP API on a Unix socket, one thread per connection,
 * answering each request from the images map; save builds the image tarball in memory from the
 * image's folder.
 */
package standin.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.URLDecoder;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * Stand-in for a Docker engine, which does not run here. It answers the three calls the CLI makes
 * (list images, pull, save) over HTTP on a Unix socket. Each image it knows is built from a folder:
 * save streams a real image tarball (manifest, config, one layer tar holding the folder's files).
 * Pulling an image it does not know fails as a registry refusal does.
 *
 * <pre>
 * java -cp server-standin-exec.jar -Dloader.main=standin.server.DockerEngineStandIn \
 *     org.springframework.boot.loader.launch.PropertiesLauncher /var/run/docker.sock NAME:TAG=FOLDER...
 * </pre>
 */
public class DockerEngineStandIn {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern REQUEST = Pattern.compile("(\\w+) (?:/v[\\d.]+)?(/[^? ]*)(?:\\?(\\S*))? HTTP/1\\.1");

    private final Path socket;
    /** name:tag to the folder the image holds. */
    public final Map<String, Path> images = new ConcurrentHashMap<>();
    private ServerSocketChannel server;

    public DockerEngineStandIn(Path socket) {
        this.socket = socket;
    }

    public DockerEngineStandIn image(String nameAndTag, Path folder) {
        images.put(nameAndTag, folder);
        return this;
    }

    public DockerEngineStandIn start() throws IOException {
        Files.deleteIfExists(socket);
        server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        server.bind(UnixDomainSocketAddress.of(socket));
        Thread accept = new Thread(() -> {
            while (server.isOpen()) {
                try {
                    SocketChannel channel = server.accept();
                    Thread connection = new Thread(() -> serve(channel));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        Files.deleteIfExists(socket);
    }

    /** Answers the requests of one connection until the client closes it. */
    private void serve(SocketChannel channel) {
        try (channel; InputStream in = new BufferedInputStream(Channels.newInputStream(channel));
             OutputStream out = Channels.newOutputStream(channel)) {
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                long length = 0;
                String header;
                while ((header = readLine(in)) != null && !header.isEmpty()) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Long.parseLong(header.substring(15).trim());
                    }
                }
                // Only Content-Length bodies are skipped, so a chunked request body, which the
                // Docker engine accepts, would be read here as further request lines.
                in.skipNBytes(length);
                answer(requestLine, out);
            }
        } catch (IOException e) {
            // The client went away.
        }
    }

    private void answer(String requestLine, OutputStream out) throws IOException {
        Matcher request = REQUEST.matcher(requestLine);
        if (!request.matches()) {
            respond(out, 400, "application/json", JSON.writeValueAsBytes(Map.of("message", "bad request")));
            return;
        }
        String method = request.group(1);
        String path = URLDecoder.decode(request.group(2), StandardCharsets.UTF_8);
        Map<String, String> query = StandInServer.parameters(request.group(3));
        if (path.equals("/_ping")) {
            respond(out, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && path.equals("/images/json")) {
            List<Map<String, Object>> list = images.keySet().stream()
                    .map(name -> Map.<String, Object>of("Id", "sha256:" + GitHostEndpoints.sha(images.get(name)), "RepoTags", List.of(name)))
                    .toList();
            respond(out, 200, "application/json", JSON.writeValueAsBytes(list));
        } else if (method.equals("POST") && path.equals("/images/create")) {
            String name = query.get("fromImage") + ":" + query.getOrDefault("tag", "latest");
            // Unlike a real pull, nothing is fetched: a known name, with or without its tag, gets
            // one status object.
            if (images.containsKey(name) || images.containsKey(query.get("fromImage"))) {
                respond(out, 200, "application/json", JSON.writeValueAsBytes(Map.of("status", "Status: Image is up to date for " + name)));
            } else {
                respond(out, 404, "application/json", JSON.writeValueAsBytes(Map.of("message", "pull access denied for " + name + ", repository does not exist")));
            }
        } else if (method.equals("GET") && path.startsWith("/images/") && path.endsWith("/get")) {
            // The engine also accepts an image id here; this finds only an exact name:tag key.
            Path folder = images.get(path.substring(8, path.length() - 4));
            if (folder == null) {
                respond(out, 404, "application/json", JSON.writeValueAsBytes(Map.of("message", "No such image")));
            } else {
                respond(out, 200, "application/x-tar", imageTarball(path.substring(8, path.length() - 4), folder));
            }
        } else {
            respond(out, 404, "application/json", JSON.writeValueAsBytes(Map.of("message", "page not found")));
        }
    }

    private static void respond(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    /** The image as "docker save" writes it: manifest.json, the config, one layer tar. */
    static byte[] imageTarball(String name, Path folder) throws IOException {
        String layerId = GitHostEndpoints.sha(folder);
        String config = layerId.substring(0, 12) + ".json";
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(image)) {
            add(tar, "manifest.json", JSON.writeValueAsBytes(List.of(Map.of("Config", config, "RepoTags", List.of(name),
                    "Layers", List.of(layerId + "/layer.tar")))));
            // The config holds only rootfs, and its diff id is the folder's SHA-1, not the SHA-256
            // of the layer tar that Docker writes.
            add(tar, config, JSON.writeValueAsBytes(Map.of("rootfs", Map.of("type", "layers", "diff_ids", List.of("sha256:" + layerId)))));
            add(tar, layerId + "/layer.tar", layer(folder));
        }
        return image.toByteArray();
    }

    private static byte[] layer(Path folder) throws IOException {
        ByteArrayOutputStream layer = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(layer); Stream<Path> files = Files.walk(folder)) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                add(tar, folder.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
        }
        return layer.toByteArray();
    }

    private static void add(TarArchiveOutputStream tar, String name, byte[] content) throws IOException {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setSize(content.length);
        tar.putArchiveEntry(entry);
        tar.write(content);
        tar.closeArchiveEntry();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        DockerEngineStandIn engine = new DockerEngineStandIn(Path.of(args[0]));
        for (int i = 1; i < args.length; i++) {
            engine.image(args[i].substring(0, args[i].indexOf('=')), Path.of(args[i].substring(args[i].indexOf('=') + 1)));
        }
        engine.start();
        System.out.println("Stand-in Docker engine listening on " + args[0]);
        Thread.currentThread().join();
    }
}
