package com.brinorix.util;

import com.brinorix.util.localization.LocalizationResourceBundle;
import com.brinorix.util.localization.LocalizationResourceControl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalizationManager
{

	private static final Logger logger = LoggerFactory.getLogger(LocalizationManager.class);

	private final ClassLoader resourceClassLoader;

	private final String resourceNames;

	private final Collection<Locale> resourceLocales;

	private final LocalizationResourceControl resourceControl;

	private static void fillDefaultResourcesFromJar(Collection<String> result, File filePath, Set<File> loadedJarFiles)
	{
		// The set of visited JARs stops endless recursion when Class-Path manifests refer to each
		// other, directly or in a cycle.
		if (!loadedJarFiles.add(filePath)) // Already loaded
		{
			return;
		}
		String subEntriesStr = null;
		try
		{
			JarFile jarFile = new JarFile(filePath);
			try
			{
				Manifest man = jarFile.getManifest();
				if (man != null)
				{
					Attributes attr = man.getMainAttributes();
					if (attr != null)
					{
						// Inspect sub-jar files for further log messages
						subEntriesStr = attr.getValue(Attributes.Name.CLASS_PATH);
					}
				}
				Enumeration<JarEntry> entries = jarFile.entries();
				while (entries.hasMoreElements())
				{
					JarEntry entry = entries.nextElement();
					String entryPath = entry.getName();
					if (entryPath.endsWith(".logmessages")) //$NON-NLS-1$
					{
						result.add(entryPath);
					}
				}
			}
			finally
			{
				// Closing in finally releases the archive even when reading entries fails. A
				// Class-Path value read before an I/O error is still followed.
				jarFile.close();
			}
		}
		catch (FileNotFoundException e)
		{
			logger.error("File not found", new Object[] { e }); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			logger.error("Failed to close jar file stream", new Object[] { e }); //$NON-NLS-1$
		}
		// Sub-jar-file qualified
		if (subEntriesStr != null)
		{
			// Class-Path entries are separated by whitespace and resolved against the folder of
			// the JAR that names them. The recursion runs after this JAR is closed, so only one
			// JAR is open at a time.
			File parentDir = filePath.getAbsoluteFile().getParentFile();
			StringTokenizer st = new StringTokenizer(subEntriesStr);
			while (st.hasMoreTokens())
			{
				fillDefaultResourcesFromJar(result, new File(parentDir, st.nextToken()), loadedJarFiles);
			}
		}
	}

	private static URL[] getClassPathURLs()
	{
		String[] entries = System.getProperty("java.class.path", "").split(File.pathSeparator);
		List<URL> urls = new ArrayList<URL>();
		for (String entry : entries)
		{
			try
			{
				urls.add(new File(entry).toURI().toURL());
			}
			catch (MalformedURLException e)
			{
				logger.error("Invalid class path entry", e);
			}
		}
		return urls.toArray(new URL[0]);
	}

	/**
	 * A localization manager that is loaded with all resource bundles (log messages) found by {@link Thread#currentThread()}.{@link Thread#getContextClassLoader()} and its parents
	 * 
	 * @return the default localization manager
	 */
	public static LocalizationManager getDefault()
	{
		HashSet<String> logMessageResourcePaths = new HashSet<String>();
		// URLClassLoader instances along the parent chain contribute their URLs, and the system class
		// loader, which is no URLClassLoader since Java 9, its class path; loaders of other types
		// are skipped.
		for (ClassLoader classLoader = Thread.currentThread().getContextClassLoader(); classLoader != null; classLoader = classLoader.getParent())
		{
			if (classLoader instanceof URLClassLoader || classLoader == ClassLoader.getSystemClassLoader())
			{
				URL[] urls = classLoader instanceof URLClassLoader ? ((URLClassLoader) classLoader).getURLs() : getClassPathURLs();
				for (URL url : urls)
				{
					String path = FileHelper.getURLFilePath(url);
					if (path == null)
					{
						continue;
					}
					File classpathElementFile = new File(path);
					if (classpathElementFile.isFile())
					{
						// Each class path JAR gets a fresh visited set, so a JAR reached from two
						// elements is scanned twice; the HashSet result drops the duplicate paths.
						fillDefaultResourcesFromJar(logMessageResourcePaths, classpathElementFile, new HashSet<File>());
					}
					else
					{
						String[] files = classpathElementFile.list(new FilenameFilter()
						{
							@Override
							public boolean accept(File dir, String name)
							{
								// Only direct children of a folder are listed, and they are added
								// by bare file name, whereas JAR entries keep their full entry
								// path.
								return name.endsWith(".logmessages"); //$NON-NLS-1$
							}

						});
						if (files != null)
						{
							for( String file : files)
								logMessageResourcePaths.add(file); // Merge data, not replace it
						}
					}
				}
			}
		}
		StringBuilder sb = new StringBuilder(100);
		String sep = ""; //$NON-NLS-1$
		for (String logMessageResourcePath : logMessageResourcePaths)
		{
			// The ".logmessages" suffix is cut and the names are joined with ';', e.g.
			// "com/x/app.logmessages" and "b.logmessages" give "com/x/app;b" in set order. With
			// none found, the string is empty.
			sb.append(sep).append(logMessageResourcePath, 0, logMessageResourcePath.indexOf(".logmessages")); //$NON-NLS-1$
			sep = ";"; //$NON-NLS-1$
		}
		return new LocalizationManager(Locale.US, sb.toString(), Thread.currentThread().getContextClassLoader());
	}

	/**
	 * The current translation bundle of each thread, initialized with the bundle of the default locale.
	 */
	private final ThreadLocal<ResourceBundle> translations = new ThreadLocal<ResourceBundle>() {

		@Override
		protected ResourceBundle initialValue()
		{
			return getBundle(resourceControl.getDefaultLocale());
		}
	};

	/**
	 * Loads the resource bundle of the specified locale.
	 */
	private ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle(resourceNames, locale, resourceClassLoader, resourceControl);
	}

	/**
	 * Use the {@link ResourceBundle} of the given locale as the current translations for the given {@link Callable}.
	 * 
	 * @param locale
	 * @param callable
	 * @throws Exception
	 *             any exception
	 */
	public <T> T callWithLocale(Locale locale, Callable<T> callable) throws Exception
	{
		return callWithBundle(getBundle(locale), callable);
	}

	public <T> T callWithBundle(ResourceBundle bundle, Callable<T> callable) throws Exception
	{
		// The previous bundle is restored in finally, so nested calls and exceptions leave the
		// thread's bundle as it was.
		ResourceBundle oldBundle = this.translations.get();
		this.translations.set(bundle);
		try
		{
			return callable.call();
		}
		finally
		{
			this.translations.set(oldBundle);
		}
	}

	public void runWithLocale(Locale locale, Runnable runnable)
	{
		runWithBundle(getBundle(locale), runnable);
	}

	public void runWithBundle(ResourceBundle bundle, Runnable runnable)
	{
		ResourceBundle oldBundle = this.translations.get();
		this.translations.set(bundle);
		try
		{
			runnable.run();
		}
		finally
		{
			this.translations.set(oldBundle);
		}
	}

	/**
	 * Build a localization manager with the specified resources.
	 * 
	 * @param defaultLocale
	 *            the default locale
	 * @param resourceNames
	 * @param classLoader
	 */
	public LocalizationManager(Locale defaultLocale, String resourceNames, ClassLoader classLoader)
	{
		this(defaultLocale, resourceNames, classLoader, new LocalizationResourceControl(defaultLocale));
	}

	/**
	 * Build a localization manager with the specified resources.
	 * 
	 * @param defaultLocale
	 *            the default locale
	 * @param resourceNames
	 * @param classLoader
	 * @param resourceControl
	 */
	public LocalizationManager(Locale defaultLocale, String resourceNames, ClassLoader classLoader, LocalizationResourceControl resourceControl)
	{
		// The two base bundle names are always appended after the caller's names.
		this.resourceNames = resourceNames + ";CAST-Utilities;CAST"; //$NON-NLS-1$
		this.resourceClassLoader = classLoader;
		this.resourceControl = resourceControl;
		// This call must stay after the three assignments, since getBundle reads them. The cast
		// requires the control to produce a LocalizationResourceBundle; otherwise construction
		// throws ClassCastException.
		this.resourceLocales = Collections.unmodifiableCollection(((LocalizationResourceBundle) getBundle(defaultLocale)).getDiscoveredLocales());
	}

	public final Collection<Locale> getDiscoveredLocales()
	{
		return this.resourceLocales;
	}

	/**
	 * Determines if the specified locale matches the discovered locales, either on tags or on languages. if tags comparison matches, then it is returned, otherwise the discovered locale that has the
	 * specified language is returned. If none of discovered locales is matched, then <code>null</code> is returned.
	 * 
	 * @param locale
	 * @return
	 */
	public Locale discoveredLocalesHasLocale(Locale locale)
	{
		Locale presentLocale = null;
		if (this.resourceLocales != null)
		{
			// An exact language tag match, ignoring case, wins; otherwise any locale with the same
			// language is returned, so "en-GB" may yield "en-US". With several candidates, findAny
			// picks one in no guaranteed order.
			presentLocale = this.resourceLocales.stream().filter(l -> l.toLanguageTag().toLowerCase().equals(locale.toLanguageTag().toLowerCase())).findAny().orElse(null);
			if (presentLocale == null)
			{
				presentLocale = this.resourceLocales.stream().filter(l -> l.getLanguage().toLowerCase().equals(locale.getLanguage().toLowerCase())).findAny().orElse(null);
			}
		}
		return presentLocale;
	}

	/**
	 * The translation of the specified id in the current thread's bundle.
	 * <p>
	 * This method has the same effect than {@link java.util.ResourceBundle#getString(String) getString(id)} on the current bundle but it returns a <code>null</code> translation if none is found.
	 * 
	 * @param id
	 *            the translation id key
	 * @return the corresponding translation for the current locale, or <code>null</code> if none if found
	 */
	public final String getTranslation(String id)
	{
		try
		{
			return this.translations.get().getString(id);
		}
		catch (MissingResourceException mre)
		{
			return null;
		}
	}

	/**
	 * Gets the localized message for the given code in the current language, decorated with specified formatting arguments
	 *
	 * @param code
	 *            - id
	 * @param arguments
	 *            - arguments
	 *
	 * @return the formatted message
	 * @see #format(String, Object...)
	 */
	public String getTranslation(String code, Object[] arguments)
	{
		return this.format(code, arguments);
	}

	/**
	 * The local translation, or a copy of the input message identifier (if no non-blank translation is found).
	 * 
	 * @see #getTranslation(String)
	 * @param id
	 *            an internationalization message id
	 * @return the corresponding text of the message in the current locale, or <code>id</code>
	 */
	public final String getTranslationOrId(String id)
	{
		String translated = getTranslation(id);
		return StringUtils.isNotBlank(translated) ? translated : id;
	}

	/**
	 * Returns the current translation bundle.
	 * 
	 * @return the current locale message bundle for the current thread
	 */
	public final ResourceBundle getTranslations()
	{
		return this.translations.get();
	}

	/**
	 * Formats the message of the specified id with named parameters.
	 *
	 * @param id
	 *            localization identifier
	 * @param values
	 *            alternating parameter names and values
	 * @return formatted message
	 */
	public String format(String id, Object... values)
	{
		return format(new StringBuilder(), id, values).toString();
	}

	/**
	 * Formats the message of the specified id with named parameters and appends it to the given builder.
	 *
	 * @param builder
	 *            the builder to append to
	 * @param id
	 *            localization identifier
	 * @param values
	 *            alternating parameter names and values
	 * @return the given builder
	 */
	public StringBuilder format(StringBuilder builder, String id, Object... values)
	{
		try
		{
			return appendTo(builder, id, values);
		}
		catch (IOException ioe)
		{
			return builder; /* Should never happen with a StringBuilder */
		}
	}

	/**
	 * Formats the message of the specified id with named parameters and appends it to the given {@link Appendable}. If no translation is found, the id and the parameters are appended instead.
	 * 
	 * @param <App>
	 *            the expected {@link Appendable} subtype
	 * @param builder
	 *            the appendable to append to
	 * @param id
	 *            localization identifier
	 * @param values
	 *            alternating parameter names and values
	 * @return the given appendable
	 * @throws IOException
	 *             if the builder throws it during append (method)
	 */
	public <App extends Appendable> App appendTo(App builder, String id, Object... values) throws IOException
	{
		String messageFormat = getTranslation(id);
		if (messageFormat == null)
		{
			// With no translation, the output is a fixed lead text and the id, then one
			// tab-separated name/value line per pair; an odd trailing value is dropped. The lead
			// text key must itself exist, or MissingResourceException escapes.
			builder.append(this.translations.get().getString("cast.utilities.localization.missingTranslationDefaultText")).append(id); //$NON-NLS-1$
			for (int i = 0; i + 1 < values.length; i += 2)
			{
				builder.append("\n\t").append(String.valueOf(values[i + 0])).append("\t").append(String.valueOf(values[i + 1])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return builder;
		}

		StringHelper.format(builder, messageFormat, new StringHelper.IStringFormatter() {
			@Override
			public int addParameters(Appendable appendable, int startPos, String parameterName, StringHelper.IParametersListener parametersListener) throws IOException
			{
				// Parameter lists are not supported: nothing is appended and 0 is returned.
				return 0;
			}

			@Override
			public int addParameter(Appendable appendable, int startPos, String parameterName) throws IOException
			{
				// The values alternate name and value. The first matching name wins, a name with
				// no following value is skipped, and a null name throws NullPointerException. The
				// returned count is the number of characters appended.
				for (int i = 0; i < values.length; i += 2)
				{
					if (values[i].equals(parameterName) && i + 1 < values.length)
					{
						String value = String.valueOf(values[i + 1]);
						appendable.append(value);
						return value.length();
					}
				}
				return 0;
			}
		});
		return builder;
	}

}
