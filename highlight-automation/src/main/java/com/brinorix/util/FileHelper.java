package com.brinorix.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.InputSource;

public class FileHelper
{
	private static final Logger logger = LoggerFactory.getLogger(FileHelper.class);

	public static final char PORTABLE_PATH_SEPARATOR_CHAR = '/';

	public static final String PORTABLE_PATH_SEPARATOR = String.valueOf(PORTABLE_PATH_SEPARATOR_CHAR);

	private static final int PREFERRED_IO_BUFFER_SIZE = 8192;

	/**
	 * The charset to convert {@link String} to {@link ByteBuffer}s or read / write text files.
	 * 
	 */
	private static Charset utf8Charset = Charset.forName("UTF-8");

	public final static Charset getUtf8Charset()
	{
		return utf8Charset;
	}

	/** Number of sub folders among which files are spread */
	private static int subFoldersNb = 1;

	/** Forbid the creation of instances */
	private FileHelper()
	{}

	/**
	 * Builds a file path by joining two different paths (the first one is the root of the second one).
	 * 
	 * @see #buildPortableFilePath(String, String)
	 * @param fileRootPath
	 * @param fileRelativePath
	 * @return
	 */
	public static String buildFilePath(String fileRootPath, String fileRelativePath)
	{
		String filePath;
		// An empty root returns the relative path unchanged, without a leading separator.
		if (StringHelper.isEmpty(fileRootPath))
		{
			filePath = fileRelativePath;
		}
		else
		{
			if (isCompleteFolderPath(fileRootPath))
			{
				// If the path already has a trailing separator, don't add one
				filePath = fileRootPath + fileRelativePath;
			}
			else
			{
				filePath = fileRootPath + File.separator + fileRelativePath;
			}
		}
		return filePath;
	}

	/**
	 * Builds a portable file path by joining two different paths (the first one is the root of the second one).
	 * <p>
	 * The portable path is built with only "/" used as path separator, even under Windows.
	 * 
	 * @param fileRootPath
	 * @param fileRelativePath
	 * @return a portable file path
	 */
	public static String buildPortableFilePath(String fileRootPath, String fileRelativePath)
	{
		return getPortablePath(buildFilePath(fileRootPath, fileRelativePath));
	}

	/**
	 * Determines if the specified folder path is already complete (eg has a trailing separator) -- that is, can be concatenated with a relative path using an empty string.
	 * 
	 * @param folderPath
	 *            a not <code>null</code> path string to test
	 * @return <code>true</code> if the path is already complete, <code>false</code> if a path separator is required between the path and the relative file path
	 */
	private static boolean isCompleteFolderPath(String folderPath)
	{
		// Callers must pass a non-empty path, since an empty string makes charAt(-1) throw.
		// buildFilePath calls this only after its empty check.
		char lastChar = folderPath.charAt(folderPath.length() - 1);
		return (lastChar == '/') || (lastChar == '\\');
	}

	/**
	 * Generate file path from the generate folder path, the generic file name and the file extension.
	 * 
	 * <p>
	 * When sub folders are used, the final path separator is "/"; otherwise it is the system file separator.
	 * <p>
	 * The file name is automatically "normalized": all forbidden characters (<code>/\?*:"&lt;&gt;|</code>) are replaced with "_".
	 * 
	 * @param folderPath
	 * @param fileName
	 * @param extension
	 * @return
	 * @see #normalizeFileName(String)
	 */
	public static String buildFilePath(String folderPath, String fileName, String extension)
	{
		fileName = normalizeFileName(fileName);
		if (subFoldersNb > 1)
		{
			// With more than one sub folder, each name goes to a numbered sub folder chosen by its
			// hash modulo subFoldersNb, and the name is joined with '/'. For example, with 4 sub
			// folders and a remainder of 2, "out" and "a:b" give "out" + separator + "2/a_b.ext".
			return buildSubFolderPath(folderPath, StringHelper.hashBytes(fileName) % subFoldersNb) + '/' + fileName + '.' + extension;
		}
		else
		{
			// The system separator is always added here; unlike the two-argument buildFilePath, a
			// trailing separator is not checked, so "out/" gives "out//name.ext" on Unix.
			return folderPath + File.separator + fileName + '.' + extension;
		}
	}

	/**
	 * Normalize the specified file name: the forbidden characters are replaced by "_".
	 * 
	 * <p>
	 * Forbidden character:
	 * <ul>
	 * <li>On Windows file system: / \ ? * : " &lt; &gt; |</li>
	 * <li>On MacOS X file system: /</li>
	 * <li>On Unix file system: /</li>
	 * </ul>
	 * 
	 * @param fileName
	 *            a not <code>null</code> file name
	 * @return the modified filename if it contains one of the forbidden characters, or the same file name (the same {@link String} object that was passed as an argument, and not a new {@link String}
	 *         object)
	 * @see #buildFilePath(String, String, String)
	 */
	public static String normalizeFileName(String fileName)
	{
		// Each of the nine characters is matched by its own escaped alternative; for example
		// "a/b:c?.txt" becomes "a_b_c_.txt".
		return fileName.replaceAll("\\/|\\\\|\\?|\\*|\\:|\\\"|\\<|\\>|\\|", "_"); //$NON-NLS-1$
	}

	/**
	 * Convert the specified file path into a portable path, by forcing the character "/" as the path separator, even on a Windows operating system.
	 * 
	 * @param filePath
	 * @return the "fixed" file path, with all "\\" path separators replaced with "/"
	 */
	public static String getPortablePath(String filePath)
	{
		return filePath.replace('\\', PORTABLE_PATH_SEPARATOR_CHAR);
	}

	/**
	 * Get the file name, that is the last segment of the specified path. Both "/" and "\\" are accepted as path separators.
	 * 
	 * @param filePath
	 * @return the part of the path after the last path separator, or the whole path if it has none
	 */
	public static String getFileName(String filePath)
	{
		filePath = getPortablePath(filePath);
		// A path ending with a separator yields an empty name, e.g. "dir/sub/" gives "".
		int slashPos = filePath.lastIndexOf('/');
		if (slashPos == -1)
		{
			return filePath;
		}
		else
		{
			return filePath.substring(slashPos + 1);
		}
	}

	private static String buildSubFolderPath(String folderPath, int subFolderIndex)
	{
		return buildFilePath(folderPath, Integer.toString(subFolderIndex));
	}

	/*
	 * Streams API
	 */

	/**
	 * Create a new {@link Reader} instance initialized with the given {@link InputStream}.
	 * <p>
	 * This method use the system default {@link Charset}, and thus may not read the correct text data if the stream has another charset encoding.
	 * 
	 * @see InputStreamReader
	 * @see #createUTF8Reader(InputStream)
	 * @deprecated Use {@link #createUTF8Reader(InputStream)} instead.
	 * @param inputStream
	 *            a not <code>null</code> and valid {@link InputStream} stream
	 * @return a new not <code>null</code> {@link Reader} instance
	 */
	@Deprecated
	public final static Reader createReader(InputStream inputStream)
	{
		return new BufferedReader(new InputStreamReader(inputStream));
	}

	/**
	 * Create a new {@link Writer} instance to write text into the given {@link OutputStream}.
	 * <p>
	 * This method use the system default {@link Charset}.
	 * 
	 * @see OutputStreamWriter
	 * @see #createUTF8Writer(OutputStream)
	 * @deprecated Use {@link #createUTF8Writer(OutputStream)} instead.
	 * @param outputStream
	 *            a not <code>null</code> and valid {@link OutputStream} stream
	 * @return a new not <code>null</code> {@link Writer} instance
	 */
	@Deprecated
	public final static Writer createWriter(OutputStream outputStream)
	{
		return new BufferedWriter(new OutputStreamWriter(outputStream));
	}

	/**
	 * Create a new UTF-8 {@link Reader} instance initialized with the given {@link InputStream}.
	 * 
	 * @see InputStreamReader
	 * @see #createReader(InputStream)
	 * @param inputStream
	 *            a not <code>null</code> and valid {@link InputStream} stream
	 * @return a new not <code>null</code> {@link Reader} instance
	 */
	public final static Reader createUTF8Reader(InputStream inputStream)
	{
		return new BufferedReader(new InputStreamReader(inputStream, utf8Charset));
	}

	/**
	 * Create a new UTF-8 {@link Writer} instance to write text into the given {@link OutputStream}.
	 * 
	 * @see OutputStreamWriter
	 * @see #createWriter(OutputStream)
	 * @param outputStream
	 *            a not <code>null</code> and valid {@link OutputStream} stream
	 * @return a new not <code>null</code> {@link Writer} instance
	 */
	public final static Writer createUTF8Writer(OutputStream outputStream)
	{
		return new BufferedWriter(new OutputStreamWriter(outputStream, utf8Charset));
	}

	/**
	 * Create a new {@link InputSource} from which SAX/DOM instances can read the data of the given {@link InputStream}. The Byte Order Mark, if any, is skipped and its encoding is set on the
	 * returned {@link InputSource}.
	 * 
	 * @param inputStream
	 *            a non-<code>null</code> stream to read from
	 * @param strict
	 *            if <code>false</code> and a Byte Order Mark is detected, then the returned InputSource also embeds a {@link Reader} that decodes the stream with the detected charset.
	 * @return a non-<code>null</code> {@link InputSource} instance built on the given input stream
	 * @throws IOException
	 *             if the data cannot be read on the stream
	 */
	public static InputSource createInputSource(InputStream inputStream, boolean strict) throws IOException
	{
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
		InputSource inputSource = new InputSource(bufferedInputStream);
		// Read the Bytes Order Mark to determine if data is encoded in various charsets
		bufferedInputStream.mark(4);
		// The mark/reset pair lets the first four bytes be inspected without consuming them.
		// Reading stops at the first -1, so a short stream is not read past its end; the missing
		// bytes stay -1 and match no mark.
		int byte1 = bufferedInputStream.read();
		int byte2 = byte1 == -1 ? -1 : bufferedInputStream.read();
		int byte3 = byte2 == -1 ? -1 : bufferedInputStream.read();
		int byte4 = byte3 == -1 ? -1 : bufferedInputStream.read();
		bufferedInputStream.reset();
		// The four-byte UTF-32 marks are tested before the two-byte UTF-16 ones because the
		// UTF-32LE mark FF FE 00 00 begins with the UTF-16LE mark FF FE. Swapping the order would
		// read UTF-32LE data as UTF-16LE. A stream with no recognised mark leaves the encoding
		// null, so the parser chooses it.
		if (byte1 == 0x00 && byte2 == 0x00 && byte3 == 0xFE && byte4 == 0xFF)
		{
			inputSource.setEncoding("UTF-32BE"); //$NON-NLS-1$
			// After reset the mark bytes are still in the stream, so they are skipped to keep the
			// parser from seeing them as content.
			bufferedInputStream.skip(4);
		}
		else if (byte1 == 0xFF && byte2 == 0xFE && byte3 == 0x00 && byte4 == 0x00)
		{
			inputSource.setEncoding("UTF-32LE"); //$NON-NLS-1$
			bufferedInputStream.skip(4);
		}
		else if (byte1 == 0xFF && byte2 == 0xFE)
		{
			inputSource.setEncoding("UTF-16LE"); //$NON-NLS-1$
			bufferedInputStream.skip(2);
		}
		else if (byte1 == 0xFE && byte2 == 0xFF)
		{
			inputSource.setEncoding("UTF-16BE"); //$NON-NLS-1$
			bufferedInputStream.skip(2);
		}
		else if (byte1 == 0xEF && byte2 == 0xBB && byte3 == 0xBF)
		{
			inputSource.setEncoding("UTF-8"); //$NON-NLS-1$
			bufferedInputStream.skip(3);
		}
		// In non-strict mode the parser gets a reader that already decodes with the detected
		// charset, and SAX uses it in preference to the byte stream. In strict mode only the
		// encoding name is set, and the parser decodes the mark-free byte stream itself.
		if (!strict && null != inputSource.getEncoding())
		{
			Reader reader = new InputStreamReader(bufferedInputStream, inputSource.getEncoding());
			inputSource.setCharacterStream(reader);
		}
		return inputSource;
	}

	/*
	 * URI
	 */

	/**
	 * Converts a file path into a URI. The path separator may be either '/' or '\'.
	 * <p>
	 * This method creates a "portable" URI, that only use the character '/' as path separator. That may be useful to generate syntactically correct XML text when computing XML file or folder paths on a
	 * Windows file system.
	 * 
	 * @param filePath
	 *            file path, from root folder for absolute paths
	 * @return the URI, or <code>null</code> if it cannot be built
	 */
	public static URI buildURI(String filePath)
	{
		try
		{
			return new URI("file:///" + filePath.replace('\\', PORTABLE_PATH_SEPARATOR_CHAR));
		}
		catch (URISyntaxException exception)
		{
			return null;
		}
	}

	/*
	 * URL
	 */

	/**
	 * Get the absolute local file path of a "file" URL. A URL host is kept as a UNC path prefix ("//host").
	 * 
	 * @param url
	 * @return the absolute file path, or <code>null</code> if the URL is not a "file" URL or cannot be decoded
	 */
	public static String getURLFilePath(URL url)
	{
		// Only "file" URLs map to a local path; other protocols are logged and yield null.
		if (!"file".equals(url.getProtocol())) //$NON-NLS-1$
		{
			logger.warn("cast.utilities.urlDecodeNotAFileUrl", new Object[] { "URL", url }); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		URI uri;
		try
		{
			uri = url.toURI();
		}
		catch (URISyntaxException exception)
		{
			String urlStr = url.getPath();
			// Cannot convert to a URI: extract the file path from the raw URL path
			if ((urlStr.length() > 3) && (urlStr.charAt(0) == '/') && (urlStr.charAt(2) == ':'))
			{
				// A raw path such as "/C:/dir/x y" loses its leading '/' so it is read as the
				// drive path "C:/dir/x y". The length check keeps charAt(2) in range.
				urlStr = urlStr.substring(1);
			}
			else if (!StringHelper.isEmpty(url.getHost()))
			{
				// A host is kept as a UNC prefix, e.g. host "srv" and path "/share/f" give
				// "//srv/share/f".
				urlStr = "//" + url.getHost() + url.getPath();
			}
			return new File(urlStr).getAbsolutePath();
		}
		try
		{
			if (StringHelper.isEmpty(uri.getHost()))
			{
				// File(URI) rejects a URI with an authority, so the host case below builds the
				// path by hand. Any other rejection is caught and logged.
				return new File(uri).getAbsolutePath();
			}
			else
			{
				return new File(("//" + uri.getHost() + uri.getPath())).getAbsolutePath();
			}
		}
		catch (IllegalArgumentException exception)
		{
			logger.warn("cast.utilities.urlDecodeFailure", "URL", url, exception); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/*
	 * File utilities: temporary directory
	 */

	/** The shutdown hook thread registered for temp folders */
	private static Thread tempDirectoryCleaner = null;

	/**
	 * Create a temporary directory using the method {@link File#createTempFile(String, String)} then {@link File#delete()} and {@link File#mkdirs()}.
	 * 
	 * @param suffix
	 * @param prefix
	 * @return the created directory, or <code>null</code> if it cannot be created
	 */
	public static File createTempDirectory(String suffix, String prefix)
	{
		File tempDir;
		try
		{
			// The temp file only reserves a unique name. It is deleted and recreated as a folder
			// under the same name, and if the name is taken again between delete and mkdirs, null
			// is returned.
			tempDir = File.createTempFile(prefix, suffix);
		}
		catch (IOException ioe)
		{
			return null;
		}
		if (tempDir.delete() && tempDir.mkdirs())
		{
			class Cleaner extends Thread
			{
				/** The registered temp folders */
				final LinkedList<File> folders = new LinkedList<>();

				synchronized void addFolder(File folder)
				{
					this.folders.add(folder);
				}

				@Override
				public synchronized void run()
				{
					FileHelper.recursiveDelete(this.folders.toArray(new File[0]));
				}
			}
			// Cleaner is a local class, so Cleaner.class is the same lock object on every call.
			// The lock makes the lazy hook registration happen once and serialises the list
			// updates.
			synchronized (Cleaner.class)
			{
				if (FileHelper.tempDirectoryCleaner == null)
				{
					// A single shutdown hook per JVM holds every folder created here.
					Runtime.getRuntime().addShutdownHook(FileHelper.tempDirectoryCleaner = new Cleaner());
				}
				((Cleaner) FileHelper.tempDirectoryCleaner).addFolder(tempDir);
			}
			return tempDir;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Deletes all files in the specified folder and its sub folders, keeping the folders themselves. If the folder does not exist, it is created.
	 * 
	 * @param folder
	 */
	public static void clearFolder(File folder)
	{
		if (!clearFileOrFolder(folder))
		{
			// Only a missing folder is created, and mkdir does not create missing parents.
			folder.mkdir();
		}
	}

	/**
	 * Delete the specified file. If the file is a folder, then the files it contains are recursively deleted; folders are not deleted.
	 * 
	 * @param file
	 * @return <code>false</code> if the argument file does not exists, <code>true</code> otherwise
	 */
	private static boolean clearFileOrFolder(File file)
	{
		if (!file.exists())
		{
			return false;
		}
		if (file.isFile())
		{
			file.delete();
		}
		else
		{
			File[] subFiles = file.listFiles();
			// Folders are only walked, never deleted, so the tree stays in place and only files
			// are removed. An unreadable folder lists nothing.
			for (File subFile : subFiles == null ? new File[0] : subFiles)
			{
				clearFileOrFolder(subFile);
			}
		}
		return true;
	}

	/*
	 * File utilities: file masks
	 */

	/**
	 * Building a regex pattern string from a specified file mask. Examples:
	 * <ul>
	 * <li><code>*</code><br>
	 * matches all characters</li>
	 * <li><code>*.zip</code><br>
	 * matches all filenames with .zip extension</li>
	 * <li><code>c?.txt</code><br>
	 * matches filenames like c0.txt, c1.txt, ca.txt</li>
	 * </ul>
	 * 
	 * @param fileMask
	 *            file mask
	 * @return pattern string
	 * @see #getPatternFromFileMask(String, boolean)
	 */
	public static String getPatternFromFileMask(String fileMask)
	{
		return getPatternFromFileMask(fileMask, true);
	}

	/**
	 * Building a regex pattern string from a specified file mask. If case-sensitive mode is turned off, additional code are added to the pattern string. Examples:
	 * <ul>
	 * <li><code>*</code><br>
	 * matches all characters</li>
	 * <li><code>*.zip</code><br>
	 * matches all filenames with .zip extension</li>
	 * <li><code>c?.txt</code><br>
	 * matches filenames like c0.txt, c1.txt, ca.txt</li>
	 * </ul>
	 * 
	 * @param fileMask
	 *            file mask
	 * @param isCaseSensitive
	 *            case-sensitive pattern specified
	 * @return pattern string
	 */
	public static String getPatternFromFileMask(String fileMask, boolean isCaseSensitive)
	{
		StringBuilder maskBuffer = new StringBuilder();
		if (!isCaseSensitive)
		{
			// A non-capturing "(?i:" group wraps the whole pattern, so case folding also covers
			// every alternative produced by ';'.
			maskBuffer.append("(?i:"); //$NON-NLS-1$
		}
		char c = 0;
		for (int i = 0; i < fileMask.length(); i++)
		{
			c = fileMask.charAt(i);
			switch (c)
			{
				case '.':
				case '^':
				case '$':
				case '+':
				case '{':
				case '[':
				case '\\':
				case '(':
				case ')':
				case '|':
					// Regex metacharacters are escaped so they match literally, e.g. "*.zip"
					// becomes ".*\.zip".
					maskBuffer.append('\\').append(c);
					continue;
				case '*':
					maskBuffer.append(".*"); //$NON-NLS-1$
					continue;
				case ';':
					// A ';' separates masks, so "*.zip;c?.txt" becomes ".*\.zip|c.\.txt". The
					// result carries no anchors, so it matches a whole name only with a
					// whole-input match such as Matcher.matches().
					maskBuffer.append("|"); //$NON-NLS-1$
					continue;
				case '?':
					maskBuffer.append("."); //$NON-NLS-1$
					continue;
			}
			maskBuffer.append(c);
		}
		if (!isCaseSensitive)
		{
			maskBuffer.append(")"); //$NON-NLS-1$
		}
		return maskBuffer.toString();
	}

	/**
	 * Computes the file / recursive file folder length or size in bytes.
	 * 
	 * @param root
	 *            a valid file or folder to compute the length
	 * @return the file length, or the sum of each file size of a folder, or -1 if <code>root</code> is <code>null</code> or does not exist
	 */
	public static long size(File root)
	{
		if ((root == null) || !root.exists())
		{
			// A null or missing root gives -1. A folder returns the sum of its files' lengths at
			// all levels, and 0 when it is empty.
			return -1;
		}
		else if (root.isFile())
		{
			return root.length();
		}
		else
		{
			long length = 0;
			for (File file : root.listFiles())
			{
				length += FileHelper.size(file);
			}
			return length;
		}
	}

	/*
	 * JAR file utilities
	 */

	/**
	 * Get the local file object of the JAR file (as given by
	 * {@link JarURLConnection#getJarFileURL()}) of a JAR URL e.g. <code>jar:file:samples/logger.jar!/com/brinorix/util/logger/Loggers.class</code> or
	 * <code>jar:file:///samples/logger.jar!/com/brinorix/util/logger/Loggers.class</code>.
	 * 
	 * @param jarUrl
	 *            the jar url resource
	 * @return the JAR file, or <code>null</code> if it cannot be determined
	 */
	public static File getJarFileFromURL(URL jarUrl)
	{
		URL url = FileHelper.getJarUrlFromURL(jarUrl);
		if (url == null)
		{
			return null;
		}
		String path = FileHelper.getURLFilePath(url);
		if (path == null)
		{
			return null;
		}
		return new File(path);
	}

	/**
	 * Get the JAR file URL (as given by {@link JarURLConnection#getJarFileURL()}) of a JAR URL e.g. <code>jar:file:samples/logger.jar!/com/brinorix/util/logger/Loggers.class</code>
	 * or <code>jar:file:///samples/logger.jar!/com/brinorix/util/logger/Loggers.class</code>
	 * 
	 * @param jarUrl
	 *            the jar url resource
	 * @return the JAR file URL, or <code>null</code> if the URL is not a JAR URL
	 */
	public static URL getJarUrlFromURL(URL jarUrl)
	{
		if (jarUrl == null)
		{
			return null;
		}
		try
		{
			// For a "jar:" URL, openConnection returns a JarURLConnection without reading the
			// archive; getJarFileURL comes from the URL text before "!/".
			URLConnection urlCon = jarUrl.openConnection();
			if (!(urlCon instanceof JarURLConnection))
			{
				return null;
			}
			else
			{
				return ((JarURLConnection) urlCon).getJarFileURL();
			}
		}
		catch (IOException ioe)
		{
			return null;
		}
	}

	/**
	 * Get the JAR file URL or relative folder URL from the specified class in the specified class loader.
	 * <p>
	 * If the specified class loader is <code>null</code>, then {@link Thread#currentThread()}.{@link Thread#getContextClassLoader()} class loader is used to load the class (the current thread is the calling
	 * thread).
	 * 
	 * @param classLoader
	 * @param className
	 *            (see {@link Class#getName()})
	 * @return
	 */
	public static URL getJarUrlFromClass(ClassLoader classLoader, String className)
	{
		try
		{
			if (classLoader == null)
			{
				classLoader = Thread.currentThread().getContextClassLoader();
			}
			Class<?> clazz = classLoader.loadClass(className);
			// The resource name is the binary name with '.' as '/', e.g.
			// "com.brinorix.util.FileHelper" gives "com/brinorix/util/FileHelper.class".
			URL jarUrl = classLoader.getResource(clazz.getName().replace('.', '/') + ".class"); //$NON-NLS-1$
			if (jarUrl == null)
			{
				return null;
			}
			Package pkg = clazz.getPackage();
			// Go up one level per package segment to reach the class path root
			String jarSpec = (pkg == null) ? "." : pkg.getName().replace('.', '/').replaceAll("\\w+", "..");
			// Each package segment becomes "..", so "com.brinorix.util" gives "../../..".
			// Resolved against ".../com/brinorix/util/FileHelper.class", this reaches the
			// class path root, which is either a folder or the "!/" root of a JAR URL. A null
			// package resolves "." to the class file's folder.
			jarUrl = new URL(jarUrl, jarSpec);
			URLConnection urlCon = jarUrl.openConnection();
			if (!(urlCon instanceof JarURLConnection))
			{
				// A folder root is returned as it is; a JAR root is replaced by the URL of the JAR
				// file itself.
				return jarUrl;
			}
			else
			{
				return ((JarURLConnection) urlCon).getJarFileURL();
			}
		}
		catch (IOException ioe)
		{
			return null;
		}
		catch (ClassNotFoundException exception)
		{
			return null;
		}
	}

	/**
	 * Get the JAR file or relative folder from the specified class in the specified class loader.
	 * <p>
	 * If the specified class loader is <code>null</code>, then {@link Thread#currentThread()}.{@link Thread#getContextClassLoader()} class loader is used to load the class (the current thread is the calling
	 * thread).
	 * 
	 * @param classLoader
	 * @param className
	 *            (see {@link Class#getName()})
	 * @return
	 */
	public static File getJarFileFromClass(ClassLoader classLoader, String className)
	{
		try
		{
			URL url = FileHelper.getJarUrlFromClass(classLoader, className);
			return url == null ? null : new File(url.toURI());
		}
		catch (URISyntaxException use)
		{
			return null;
		}
	}

	/**
	 * Return the directory of the wrapped .exe or the current Jar file
	 *  
	 * <p>
	 * Can be used to search dependency Jars.
	 * @return one of the following locations:
	 *          <li> the {@code launch4j.exefile} system property (if running a
	 *          wrapped EXE file); </li>
	 *          <li>the current JAR directory (if running from a JAR file); </li>
	 *          <li>the current working directory ({@code "."})</li>
	 */
	public static File getExeDirectory()
	{
		// Launch4j pass along the EXE file in "launch4j.exefile" property
		String exePath = System.getProperty("launch4j.exefile");
		if (exePath != null)
		{
			// getParentFile is null when the property holds a bare file name with no folder.
			return new File(exePath).getParentFile();
		}

		File jarPath = FileHelper.getJarFileFromClass(null, FileHelper.class.getName());
		// Only a JAR file counts here; when the class comes from a folder, the working directory
		// is returned.
		if (jarPath.isFile())
		{
			jarPath = jarPath.getAbsoluteFile().getParentFile();
			if (jarPath != null)
			{
				return jarPath;
			}
		}
			
		return new File("").getAbsoluteFile();
	}

	/*
	 * Misc file utilities
	 */

	/**
	 * Determines if the specified path / file name is the file name of the specified extension (ignoring case).
	 * 
	 * @param path
	 * @param extension
	 * @return <code>true</code> if <code>path</code> terminates with <code>extension</code>. Eg <code>true</code> for [file text.TXT] with extension [txt], and <code>false</code> for [file text.txtt] with
	 *         extension txt
	 * @see File#getName()
	 * @see File#getAbsolutePath()
	 * @see URL#getFile()
	 * @see URL#getPath()
	 */
	public static boolean isExtension(String path, String extension)
	{
		// Both sides are lower-cased with Locale.ROOT, so the result does not depend on the
		// default locale. The prepended "." keeps "text.txtt" and "xtxt" from matching "txt".
		return (path != null) && (extension != null) && path.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).endsWith("." + extension.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT)); //$NON-NLS-1$
	}

	/**
	 * Get the extension without the '.' separator of the specified path or file name.
	 * 
	 * @param path
	 *            a file name or a path
	 * @return the extension, in the source letter case
	 */
	public static String getExtension(String path)
	{
		return splitExtension(path)[1];
	}

	/**
	 * Remove the expected extensions from the path / file name.
	 * 
	 * @param path
	 * @param expectedExtensions
	 *            expected extensions, without the '.' separator. All others extensions are ignored
	 * @return the path / file name without its extension, in the source letter case
	 */
	public static String removeExtension(String path, String... expectedExtensions)
	{
		return splitExtension(path, expectedExtensions)[0];
	}

	/**
	 * Split the extension segment from path / file name.
	 * 
	 * @param path
	 * @param expectedExtensions
	 *            expected extensions, without the '.' separator. All others extensions are ignored. if none is specified, then all extensions are removed
	 * @return the path / file name and its extension without the '.' separator, from the source letter case
	 */
	public static String[] splitExtension(String path, String... expectedExtensions)
	{
		if (path == null)
		{
			return new String[] { null, null };
		}
		// The last '.' in the whole string is taken, including one in a folder name, so
		// "dir.v2/file" splits into "dir" and "v2/file". "a.tar.gz" gives "a.tar" and "gz", and
		// "file." gives "file" and "".
		int lastSeparatorIndex = path.lastIndexOf("."); //$NON-NLS-1$
		if (lastSeparatorIndex < 0)
		{
			return new String[] { path, null };
		}
		String suffix = path.substring(lastSeparatorIndex + 1); // Never null, may be empty
		String prefix = path.substring(0, lastSeparatorIndex); // Never null, may be empty
		if (expectedExtensions.length == 0) // All extensions are removed
		{
			return new String[] { prefix, suffix };
		}
		for (String expectedExtension : expectedExtensions)
		{
			// Expected extensions are compared case-sensitively, so "ZIP" does not match "zip".
			// With no match, the whole path is returned with a null extension.
			if ((expectedExtension != null) && expectedExtension.equals(suffix))
			{
				return new String[] { prefix, suffix };
			}
		}
		return new String[] { path, null };
	}

	/**
	 * Recursively delete the specified files and folders.
	 * <p>
	 * If a path is <code>null</code> or does not exist, then the argument is ignored
	 * 
	 * @param rootPaths
	 *            the files and folders to delete
	 */
	public static void recursiveDelete(File... rootPaths)
	{
		for (File rootPath : rootPaths)
		{
			if ((rootPath == null) || !rootPath.exists())
			{
				continue;
			}
			if (rootPath.isDirectory())
			{
				// Children are deleted first because File.delete fails on a non-empty folder.
				recursiveDelete(rootPath.listFiles());
			}
			rootPath.delete();
		}
	}

	/**
	 * Move a non-<code>null</code> source file to target.
	 * 
	 * @param source
	 *            A not-<code>null</code> file to be moved
	 * @param target
	 *            The new name of <code>source</code> (parent directories <strong>won't</strong> be created automatically)
	 * @throws IOException
	 *             If the <code>target</code> cannot be deleted or <code>source</code> cannot be renamed
	 */
	public static void move(File source, File target) throws IOException
	{
		if ((source == null) || (target == null))
		{
			return;
		}

		// An existing target is deleted first because File.renameTo may fail when the target
		// exists, depending on the platform.
		if (target.exists() && !target.delete())
		{
			throw new IOException("Failed to delete file " + target.getAbsolutePath()); //$NON-NLS-1$
		}

		if (!source.renameTo(target))
		{
			throw new IOException("Failed to rename file " + source.getAbsolutePath() + " in " + target.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		source.delete();
	}

	public static void main(String[] args) throws IOException
	{
		// args[0] is the base folder and args[1] the glob; fewer than two arguments throws
		// ArrayIndexOutOfBoundsException.
		String pattern = args[1];
		String baseDir = args[0];
		int maxDepth = 10;
		FileHelper.findByGlobPattern(baseDir, maxDepth, pattern, f -> System.out.println(f));
	}

	/**
	 * Finds the paths under <code>baseDir</code> matching the pattern, using the Java NIO "glob:" syntax.
	 * 
	 * @param baseDir
	 * @param maxDepth
	 * @param pattern
	 * @param pathConsumer
	 * @throws IOException
	 */
	public static void findByGlobPattern(String baseDir, int maxDepth, String pattern, Consumer<Path> pathConsumer) throws IOException
	{
		final PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
		try (Stream<Path> paths = Files.find(Paths.get(baseDir), maxDepth, (path, basicFileAttributes) -> pathMatcher.matches(path)))
		{
			paths.forEach(pathConsumer);
		}
	}
}
