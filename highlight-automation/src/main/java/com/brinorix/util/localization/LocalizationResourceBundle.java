/*
 * Builds one resource bundle per base name from every matching XML resource that the class loader
 * finds, and keeps only the messages whose language section matches the requested locale, either
 * exactly or by language. The control's newBundle creates the bundle with an optional parent and
 * then calls fill once per resource URL. fill runs a parser subclass whose callbacks write into
 * the translations map and the discovered-locale set. Lookups read translations first and fall
 * back to the parent. format turns a looked-up pattern and alternating name/value arguments into
 * text through StringHelper.
 */
package com.brinorix.util.localization;

import com.brinorix.util.StringHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A resource bundle that merges all the matching logmessages resources found by the class loader.
 * 
 */
public final class LocalizationResourceBundle extends ResourceBundle
{
	// --------------------------------------------------
	// ATTRIBUTES
	// --------------------------------------------------

	/** Baseline associated localization. */
	private final ResourceBundle resourceBundle;
	/** Constains the loaded localisation translations. */
	private final Map<String, String> translations = new HashMap<String, String>();

	/**
	 * Every locale named by a recognised language section in any filled resource, whether or not
	 * the messages of that section were kept.
	 */
	private final Set<Locale> discoveredLocales = new HashSet<Locale>();

	// --------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------

	/**
	 * Constructor.
	 * 
	 * @param resourceBundle
	 *            baseline localisation
	 */
	LocalizationResourceBundle(ResourceBundle resourceBundle)
	{
		super();
		// The parent may be null; handleGetObject and getKeys then use only this bundle's own
		// translations.
		this.resourceBundle = resourceBundle;
	}

	// ==================================================
	// PROCESSORS
	// ==================================================

	public Collection<Locale> getDiscoveredLocales()
	{
		final Collection<Locale> locales;
		// Locales are gathered up the parent chain: a parent that is itself a
		// LocalizationResourceBundle returns a set built at the end of its chain, and this
		// bundle's locales are added to it, so the result is the union for the whole chain.
		if (resourceBundle != null && resourceBundle instanceof LocalizationResourceBundle)
		{
			locales = ((LocalizationResourceBundle) resourceBundle).getDiscoveredLocales();
		}
		else
		{
			locales = new HashSet<Locale>();
		}
		locales.addAll(discoveredLocales);
		return locales;
	}

	@Override
	protected Object handleGetObject(String key)
	{
		final Object value = translations.get(key);
		// A key absent here is looked up in the parent; the parent's MissingResourceException
		// becomes null so that ResourceBundle.getObject reports the missing key itself.
		if (value == null && resourceBundle != null)
		{
			try
			{
				return resourceBundle.getObject(key);
			}
			catch (final MissingResourceException mre)
			{
				return null;
			}
		}
		return value;
	}

	@Override
	public Enumeration<String> getKeys()
	{
		// Own keys come first from the translations iterator, then the parent's keys, skipping any
		// that the translations also hold, so a key overridden here is listed once.
		final LinkedList<Enumeration<String>> enumerations = new LinkedList<Enumeration<String>>();
		if (resourceBundle != null)
		{
			enumerations.add(resourceBundle.getKeys());
		}
		return new Enumeration<String>()
		{
			String next = null;
			Iterator<String> iterator = translations.keySet().iterator();
			Enumeration<String> enumeration = Collections.enumeration(Collections.<String> emptyList());

			private Enumeration<String> enumeration()
			{
				// Moves to the next queued enumeration only once the current one is used up; the
				// initial empty enumeration makes the first call pull in the parent's keys.
				while (!enumeration.hasMoreElements() && !enumerations.isEmpty())
				{
					enumeration = enumerations.pollFirst();
				}
				return enumeration;
			}

			@Override
			public boolean hasMoreElements()
			{
				// next buffers one key ahead, so repeated hasMoreElements calls do not consume
				// keys.
				if (next == null)
				{
					if (iterator.hasNext())
					{
						next = iterator.next();
					}
					else
					{
						while (next == null && enumeration().hasMoreElements())
						{
							next = enumeration().nextElement();
							if (translations.containsKey(next))
							{
								next = null;
							}
						}
					}
				}
				return next != null;
			}

			@Override
			public String nextElement()
			{
				if (hasMoreElements())
				{
					final String result = next;
					next = null;
					return result;
				}
				throw new NoSuchElementException();
			}
		};
	}

	/**
	 * With reload set, URL caching is turned off so a changed resource is read afresh; the stream
	 * is closed even when parsing fails.
	 */
	void fill(URL url, boolean reload, Locale loadedLocale) throws IOException
	{
		final URLConnection urlCon = url.openConnection();
		urlCon.setUseCaches(!reload);
		final InputStream is = urlCon.getInputStream();
		try
		{
			fill(is, loadedLocale);
		}
		finally
		{
			is.close();
		}
	}

	void fill(InputStream is, final Locale loadedLocale)
	{
		new LocalizationResourceParser()
		{
			boolean processLanguage = false;

			@Override
			protected void startLanguage(Locale locale)
			{
				if (locale != null)
				{
					discoveredLocales.add(locale);
					// Matches an exact locale or the same language: loading fr_FR keeps the
					// sections for both fr_FR and fr_CA. A null locale leaves the flag false, as
					// set at the start or by the previous endLanguage, so an unrecognised section
					// is skipped.
					processLanguage = loadedLocale.equals(locale)
							|| loadedLocale.getLanguage().equals(locale.getLanguage());
				}
			}

			@Override
			protected void processMessage(String messageId, String messageFormat)
			{
				if (processLanguage)
				{
					// A later matching section or resource file overwrites an earlier format for
					// the same id.
					translations.put(messageId, messageFormat);
				}
			}

			@Override
			protected void endLanguage()
			{
				processLanguage = false;
			}
		}.loadMessages(new InputStreamReader(is, Charset.forName("UTF8")));
	}

	public String format(String translationId, final Object... values)
	{
		// values holds alternating parameter names and values, for example "COUNT", 3.
		return format(true, translationId, values);
	}

	public synchronized void format(StringBuilder builder, String translationId, Object... values)
	{
		builder.append(format(translationId, values));
	}

	/**
	 * With withLog false a missing translation gives null. Both public callers pass true, so a
	 * missing id yields the default text followed by the id and then each name/value pair on its
	 * own tabbed line.
	 */
	private synchronized String format(boolean withLog, String translationId, final Object... values)
	{
		String messageFormat;
		try
		{
			messageFormat = getString(translationId);
		}
		catch (final MissingResourceException mre)
		{
			messageFormat = null;
		}
		if (!withLog && messageFormat == null)
		{
			return null;
		}
        if (messageFormat == null)
        {
            StringBuilder builder = new StringBuilder().append(getString("cast.utilities.localization.missingTranslationDefaultText")).append(translationId);
            // append the parameters with their values
            for (int i = 0; i + 1 < values.length; i += 2)
            {
                // The loop stops before an unpaired trailing name: with five values, the pairs at
                // indexes 0–1 and 2–3 are written and index 4 is dropped.
                builder.append("\n\t").append(values[i + 0]).append("\t").append(values[i + 1]);
            }
            return builder.toString();
        }
        return StringHelper.format(messageFormat, new StringHelper.IStringParameters()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public String getParameter(String parameterName)
			{
				// Returns the value after the first name equal to parameterName; a matching name
				// in last position with no value after it is passed over, and an unknown name
				// gives null.
				for (int i = 0; i < values.length; i += 2)
				{
					if (values[i].equals(parameterName))
					{
						if (i + 1 < values.length)
						{
							return String.valueOf(values[i + 1]);
						}
					}
				}
				return null;
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public Iterable<String> getParameters(String parameterName)
			{
				return null;
			}
		});
	}

}
