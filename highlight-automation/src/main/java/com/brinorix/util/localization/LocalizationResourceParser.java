/*
 * Streams an XML messages document through SAX and turns its language and message elements into
 * three callbacks that subclasses implement. startLanguage receives a Locale resolved from the
 * element's display-name attributes, processMessage receives each id and format, and endLanguage
 * is called when the section closes. The bundle uses this to fill its translations. main uses two
 * anonymous subclasses as a command-line tool that either prints a tab-separated table of all
 * languages or rewrites one language's message elements with overrides from a second file. Element
 * names are matched case-insensitively, and any other element is ignored.
 */
package com.brinorix.util.localization;

import com.brinorix.util.StringHelper;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a localization messages XML document to extract localized values.
 * 
 */
public abstract class LocalizationResourceParser extends DefaultHandler
{
	// ----------------------------------------------------------------------------------------------
	// CONSTANTS
	// ----------------------------------------------------------------------------------------------

	/** Logger. */
	private static Logger logger = LoggerFactory.getLogger(LocalizationResourceParser.class);

    /**
     * Maps language_country_variant keys, built from display names rendered for Locale.ROOT, to
     * the available Locale; when two locales produce the same key, the one put last is kept.
     */
    private static final Map<String, Locale> localesMatching = new HashMap<String, Locale>();
	// ----------------------------------------------------------------------------------------------
	// CONSTANTS
	// ----------------------------------------------------------------------------------------------

	/** XML document: root tag name: value= "{@value}". **/
	private static final String MESSAGES = "messages";

	/** XML document: language tag. **/
	private static final String LANGUAGE = "language";

	/** XML document: language tag attribute. **/
	private static final String COUNTRY = "country";

	/** XML document: language tag attribute. **/
	private static final String VARIANT = "variant";

	/** XML document: language tag attribute. **/
	private static final String NAME = "name";

	/** XML document: message tag. **/
	private static final String MESSAGE = "message";

	/** XML document: message tag attribute. **/
	private static final String ID = "id";

	/** XML document: message tag attribute. **/
	private static final String FORMAT = "format";

    
    /** Initializes the locales matching map **/
    static {
        // For fr_FR the key is built from the display language and display country with an empty
        // variant, such as French_France_, so the XML attributes must carry these display names
        // rather than ISO codes.
        for (Locale locale : Locale.getAvailableLocales()) {
            String language = locale.getDisplayLanguage(Locale.ROOT);
            String country = locale.getDisplayCountry(Locale.ROOT);
            String variant = locale.getDisplayVariant(Locale.ROOT);
            localesMatching.put(language + "_" + country + "_" + variant, locale);
        }
    }

	/**
	 * Load the messages of this reader.
	 * 
	 * @param messagesReader
	 *            file reader.
	 * @return true if no error occurred
	 */
	boolean loadMessages(Reader messagesReader)
	{
		// Validation is off and external entities and DTDs are disabled, so only the given reader
		// is parsed.
		final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setValidating(false);
		int errorsNb = 0;
		try
		{
			// no external entities nor external DTD
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.setContentHandler(this);

			// Parsing drives startElement and endElement on this handler in document order.
			xmlReader.parse(new InputSource(messagesReader));

		}
		catch (SAXParseException pe)
		{
			// Each failure is logged, parsing stops, and the method returns false; callbacks may
			// already have run for the part read before the error. SAXParseException must be
			// caught before SAXException because it is a subclass of it.
			logger.error("cast.utilities.localization.xmlParseError", pe);
			errorsNb++;
		}
		catch (ParserConfigurationException e)
		{
			logger.error("cast.utilities.localization.xmlConfigurationError", e);
			errorsNb++;
		}
		catch (SAXException e)
		{
			logger.error("cast.utilities.localization.xmlSaxError", e);
			errorsNb++;
		}
		catch (IOException e)
		{
			logger.error("cast.utilities.localization.ioError", e);
			errorsNb++;
		}

		return errorsNb == 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if (!LocalizationResourceParser.MESSAGES.equalsIgnoreCase(qName))
		{
			if (LocalizationResourceParser.LANGUAGE.equalsIgnoreCase(qName))
			{
				// Each attribute value passes through StringHelper.getString with an empty default
				// before the lookup key is built.
				final String language = StringHelper.getString(attributes.getValue(NAME), "");
				final String country = StringHelper.getString(attributes.getValue(COUNTRY), "");
				final String variant = StringHelper.getString(attributes.getValue(VARIANT), "");
				logger.debug("cast.utilities.localization.xmlAddLanguage", "LANGUAGE", language, "COUNTRY", country, "VARIANT", variant);
                // A combination with no match gives a null locale, which each subclass must
                // handle.
                Locale locale = localesMatching.get(language + "_" + country + "_" + variant);
                this.startLanguage(locale);
			}
			else if (LocalizationResourceParser.MESSAGE.equalsIgnoreCase(qName))
			{
				// Messages are reported wherever they appear; the subclass decides from its
				// current language state whether to keep them.
				final String messageId = StringHelper.getString(attributes.getValue(ID), "");
				final String messageFormat = StringHelper.getString(attributes.getValue(FORMAT), "");
				logger.debug("cast.utilities.localization.xmlAddTranslation", "ID", messageId, "TRANSLATION", messageFormat);
				this.processMessage(messageId, messageFormat);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (!LocalizationResourceParser.MESSAGES.equalsIgnoreCase(qName))
		{
			if (LocalizationResourceParser.LANGUAGE.equalsIgnoreCase(qName))
			{
				// Only closing a language element ends a section; closing a message needs no
				// action, since all its data came from the start tag's attributes.
				this.endLanguage();
			}
			else if (LocalizationResourceParser.MESSAGE.equalsIgnoreCase(qName))
			{
			}
		}
	}

	/**
	 * Call when starting a new language parsing.
	 * 
	 * @param locale
	 */
	protected abstract void startLanguage(Locale locale);

	/**
	 * Called once per message element with its id and format attribute values.
	 */
	protected abstract void processMessage(String messageId, String messageFormat);

	/**
	 * Called when a language element closes; subclasses reset their per-section state here.
	 */
	protected abstract void endLanguage();

	public static void main(String[] args) throws IOException, XMLStreamException, FactoryConfigurationError
	{
		
		// One argument prints a table of all languages. Three arguments (base file, override file,
		// language code) write message elements for that language. With two arguments, the second
		// is ignored.
		if(args==null || args.length==0 ){
			logger.error("Use <resourcePath> or <resourcePath> <newRessourcePath> <lang>");
			return;
		}
		Map<String, Message> messagesOverride = new HashMap<String, Message>();
		String targetLanguage=(args.length == 3)? args[2] : null;
		// In override mode the target is a language code compared with Locale.getLanguage, so fr
		// matches both fr_FR and fr_CA sections.
		boolean importOverideMode = (targetLanguage== null)?false:true;
		
		if(importOverideMode){
			// The override file is read first so that its formats are ready while the base file is
			// written out.
			FileReader overrideReader = new FileReader(args[1]);
			new LocalizationResourceParser()
		{
	
				private boolean isTargetLanguage = false;
	
				@Override
				protected void startLanguage(Locale locale)
				{
					// An unknown language element (null locale) is not the target.
					isTargetLanguage = locale != null && locale.getLanguage().equals(targetLanguage);
				}
	
				@Override
				protected void processMessage(String messageId, String messageFormat)
				{
					if (!isTargetLanguage){
						return;
					}
					Message message = messagesOverride.get(messageId);
					if (message == null)	{
						message = new Message(messageId);
						messagesOverride.put(messageId, message);
					}
					// Overrides are keyed by the bare language code, while base formats are keyed
					// by the full locale string.
					message.addMessageFormat(targetLanguage,messageFormat);
				}
	
				@Override
				protected void endLanguage()
				{
				}
			}.loadMessages(overrideReader);
			overrideReader.close();
		
		}
		
		FileReader baseReader = new FileReader(args[0]);
		// Insertion order keeps the output rows in the order the ids first appear in the base
		// file.
		Map<String, Message> messages = new LinkedHashMap<String, Message>();
		List<String> languages = new ArrayList<String>();

		new LocalizationResourceParser()
		{

			private String language;
			private boolean isTargetLanguage;
			
			@Override
			protected void startLanguage(Locale locale)
			{
				// An unknown language element (null locale) adds no column and no message.
				if (importOverideMode)
				{
					isTargetLanguage = locale != null && locale.getLanguage().equals(targetLanguage);
					if (isTargetLanguage)
					{
						// The column key is the full locale, for example fr_FR, so two sections of
						// the same language give two columns.
						this.language =  locale.toString();
						languages.add(this.language);
					}
				}
				else
				{
					isTargetLanguage = locale != null;
					if (isTargetLanguage)
					{
						this.language = locale.toString();
						languages.add(this.language);
					}
				}
			}

			@Override
			protected void processMessage(String messageId, String messageFormat)
			{
				if (!isTargetLanguage){
					return;
				}
				Message message = messages.get(messageId);
				if (message == null)
				{
					messages.put(messageId, new Message(messageId));
					message = messages.get(messageId);
				}
				// A repeated id within the same language replaces the earlier format.
				message.addMessageFormat(this.language, messageFormat);
			}

			@Override
			protected void endLanguage()
			{
			}
		}.loadMessages(baseReader);
		baseReader.close();
		
		StringBuilder sb = new StringBuilder();
		for (Message msg : messages.values())
		{
			// In table mode each row is the id followed by one tab-separated format per language
			// column; a language lacking the id prints the text null.
			if(targetLanguage == null)
			sb.append(msg.messageId).append("\t");
			
			for (String language : languages)
			{
				if(targetLanguage != null){
					sb.append("<message id=\"");
					sb.append(msg.messageId);
					sb.append("\" format=\"");
					String modified = (Optional.ofNullable(messagesOverride.get(msg.messageId))).map(m -> m.getMessageFormat().get(targetLanguage)).orElse(null);
					// An override that is missing, empty or the text null is ignored, and the base
					// format is used instead.
					if (modified == null || modified.isEmpty() || "null".equals(modified))				{
						// '&' is escaped first so the entities added after it are not escaped
						// twice. An id missing from this language section gets an empty format.
						sb.append(msg.messageLanguageFormat.getOrDefault(language, "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
					}else{
						sb.append(modified.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
					}
					sb.append("\"/>");

				
			}else{
				sb.append(msg.messageLanguageFormat.get(language)).append("\t");
			}
		}
			sb.append("\r\n");
	}
	// Override ids absent from the base file are appended after all base rows as extra message
	// elements.
	for (Message msg : messagesOverride.values())
	{
			if (messages.get(msg.messageId) == null)
			{
				sb.append("<message id=\"");
				sb.append(msg.messageId);
				sb.append("\" format=\"");
				// Every override entry holds a format under the target language, since
				// processMessage adds formats only under that key.
				sb.append(msg.messageLanguageFormat.get(targetLanguage).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
				sb.append("\"/>");
				sb.append("\r\n");
			}
		}
	
		// The file is written once the whole output is built.
		try (FileWriter writer = new FileWriter("c:\\temp\\test.csv"))
		{
			writer.append(sb.toString());
		}


}

	
	

}
