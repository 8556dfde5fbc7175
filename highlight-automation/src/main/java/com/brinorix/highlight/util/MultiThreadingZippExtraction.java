package com.brinorix.highlight.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unpacks a ZIP archive, its entries written in parallel.
 */
public class MultiThreadingZippExtraction {
    private static final Logger consoleLogger = LoggerFactory.getLogger("console");

    private MultiThreadingZippExtraction() {
    }

    /**
     * @param zip the archive
     * @param destDir where it is unpacked
     * @param renameRootFolder the archive's top folder (hosts put one around a repository) is
     *            written as customDirName instead
     * @param flatten every file is written straight into destDir, its folders dropped
     * @param customDirName name of the top folder when renameRootFolder is set
     */
    public static void quickUnzip(Path zip, Path destDir, boolean renameRootFolder, boolean flatten, String customDirName) {
        Path root = destDir.toAbsolutePath().normalize();
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            zipFile.stream().parallel().filter(entry -> !entry.isDirectory()).forEach(entry -> {
                String name = entry.getName();
                if (flatten) {
                    name = name.substring(name.lastIndexOf('/') + 1);
                } else if (renameRootFolder && name.indexOf('/') > 0) {
                    name = customDirName + name.substring(name.indexOf('/'));
                }
                Path target = root.resolve(name).normalize();
                if (!target.startsWith(root)) {
                    consoleLogger.error("Entry outside the destination skipped: {}", entry.getName());
                    return;
                }
                extract(zipFile, entry, target);
            });
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void extract(ZipFile zipFile, ZipEntry entry, Path target) {
        try (InputStream in = zipFile.getInputStream(entry)) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
