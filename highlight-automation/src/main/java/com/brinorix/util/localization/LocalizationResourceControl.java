/*
 * Plugs the XML message format into ResourceBundle.getBundle. Every locale shares one resource
 * name, and the locale is chosen while parsing rather than by file name. newBundle resolves an
 * optional parent named after a semicolon, then merges every matching resource from the class
 * loader into one LocalizationResourceBundle. needsReload applies the same parent rule and
 * compares resource timestamps with the load time. Fallback goes from any locale straight to the
 * configured default locale.
 */
package com.brinorix.util.localization;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;

/**
 * Define the control class.
 * 
 */
public class LocalizationResourceControl extends ResourceBundle.Control
{
	/**
	 * This is the only format; newBundle and needsReload use it as the resource suffix, so the
	 * base name a.b gives the resource a/b.logmessages.
	 */
	private static final List<String> FORMAT_DEFAULT = Collections.unmodifiableList(Arrays.asList("logmessages"));

	private final Locale defaultLocale;
	
	public LocalizationResourceControl(Locale defaultLocale)
	{
		super();
		this.defaultLocale = defaultLocale;
	}
	
	public final Locale getDefaultLocale()
	{
		return defaultLocale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<String> getFormats(String baseName)
	{
		return LocalizationResourceControl.FORMAT_DEFAULT;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Locale getFallbackLocale(String baseName, Locale locale)
	{
		if (baseName == null)
		{
			throw new NullPointerException();
		}
		// Returning null for the default locale ends the fallback chain; any other locale falls
		// back straight to the default.
		return locale.equals(defaultLocale) ? null : defaultLocale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toBundleName(String baseName, Locale locale)
	{
		// Ignoring the locale makes every locale load the same resources; fill then keeps only the
		// matching language sections.
		return baseName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ResourceBundle newBundle(String baseName, final Locale locale, String format, final ClassLoader classLoader,
			final boolean reloadFlag) throws IllegalAccessException, InstantiationException, IOException
	{
		// A base name of the form "child;parent" gives the bundle a parent bundle
		final String bundleName;
		final ResourceBundle parentBundle;
		// For "app.msgs;common.msgs" the parent bundle common.msgs is loaded first through this
		// same control, then the child's app.msgs resources are read.
		final int sepIdx = baseName.indexOf(';');
		if (sepIdx >= 0)
		{
			parentBundle = ResourceBundle.getBundle(baseName.substring(sepIdx + 1), locale, classLoader, this);
			bundleName = toBundleName(baseName.substring(0, sepIdx), locale);
		}
		else
		{
			parentBundle = null;
			bundleName = toBundleName(baseName, locale);
		}

		try
		{
			return AccessController.doPrivileged(new PrivilegedExceptionAction<LocalizationResourceBundle>()
			{
				/**
				 * {@inheritDoc}
				 */
				@Override
				public LocalizationResourceBundle run() throws IOException
				{
					final LocalizationResourceBundle bundle = new LocalizationResourceBundle(parentBundle);
					// getResources returns every matching copy on the class path; each is filled
					// in turn, so later ones override earlier formats for the same id.
					final Enumeration<URL> urls = classLoader
							.getResources(toResourceName(bundleName, LocalizationResourceControl.FORMAT_DEFAULT.get(0)));
					while (urls.hasMoreElements())
					{
						bundle.fill(urls.nextElement(), reloadFlag, locale);
					}
					return bundle;
				}
			});
		}
		catch (final PrivilegedActionException e)
		{
			// run declares only IOException, so the wrapped exception can be cast back to it.
			throw (IOException) e.getException();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean needsReload(String baseName, Locale locale, String format, ClassLoader classLoader,
			ResourceBundle bundle, long loadTime)
	{
		if (bundle == null)
		{
			throw new NullPointerException();
		}

		// A base name of the form "child;parent": the parent bundle is checked first
		final String bundleName;
		final int sepIdx = baseName.indexOf(';');
		if (sepIdx >= 0)
		{
			final String parentName = baseName.substring(sepIdx + 1);
			final ResourceBundle parentBundle = ResourceBundle.getBundle(parentName, locale, classLoader, this);
			// The parent check recurses through its own semicolon chain, and a changed parent
			// forces this bundle to reload too.
			if (needsReload(parentName, locale, format, classLoader, parentBundle, loadTime))
			{
				return true;
			}
			bundleName = toBundleName(baseName.substring(0, sepIdx), locale);
		}
		else
		{
			bundleName = toBundleName(baseName, locale);
		}

		try
		{
			final Enumeration<URL> urls = classLoader.getResources(toResourceName(bundleName, FORMAT_DEFAULT.get(0)));
			while (urls.hasMoreElements())
			{
				final URLConnection connection = urls.nextElement().openConnection();
				if (connection == null)
				{
					continue;
				}
				connection.setUseCaches(false);
				// Jar resources use the time of the jar entry; other resources use the
				// connection's last-modified value, which is 0 when unknown.
				if (connection instanceof JarURLConnection)
				{
					final JarEntry ent = ((JarURLConnection) connection).getJarEntry();
					if (ent != null && ent.getTime() > loadTime)
					{
						return true;
					}
				}
				else
				{
					if (connection.getLastModified() > loadTime)
					{
						return true;
					}
				}
			}
		}
		catch (final NullPointerException npe)
		{
			// A NullPointerException is rethrown, while any other failure is swallowed and treated
			// as no change, so the method returns false.
			throw npe;
		}
		catch (final Exception e)
		{
		}

		return false;
	}
}
