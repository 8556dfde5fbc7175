/*
 * Exercises the utility library. It covers localized lookup with named parameters and a
 * command-line tool that turns language files into CSV rows or message lines. It also covers XML
 * writing with escaping and redirection to another writer, file masks, temporary folders and
 * paths, HTML and JavaScript escaping, number formatting, and lazy iterables. The localization
 * checks depend on class-path bundles holding the test.* ids, including a French translation. The
 * parser check depends on the tool writing to one fixed file, which is deleted afterwards.
 */
package com.brinorix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.util.iterables.ConcatIterable;
import com.brinorix.util.iterables.RecursiveIterator;
import com.brinorix.util.iterables.SmartIterable;
import com.brinorix.util.localization.LocalizationResourceBundle;
import com.brinorix.util.localization.LocalizationResourceParser;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilityLibraryTest {

    @Test
    void localizationFindsBundlesOnTheClassPathAndFormatsNamedParameters() throws Exception {
        LocalizationManager manager = LocalizationManager.getDefault();

        // Parameters come as name and value pairs, so "count", 3, "dir", "src" fill the named
        // placeholders.
        assertEquals("3 files found in src", manager.format("test.files.found", "count", 3, "dir", "src"));
        // callWithLocale runs the lambda under the French locale and returns its value, which is
        // the French text.
        assertEquals("3 fichiers dans src", manager.callWithLocale(Locale.FRANCE, () -> manager.format("test.files.found", "count", 3, "dir", "src")));
        assertTrue(manager.getDiscoveredLocales().contains(Locale.FRANCE));
        // An id with no translation gives a fallback naming the id, then each parameter on its own
        // line as tab, name, tab, value.
        assertEquals("No translation for: test.unknown\n\tcount\t3", manager.format("test.unknown", "count", 3));
        // Here the lookup of an unknown id simply returns the id.
        assertEquals("test.unknown", manager.getTranslationOrId("test.unknown"));
        LocalizationResourceBundle bundle = (LocalizationResourceBundle) manager.getTranslations();
        // The bundle behind getTranslations formats the same fallback as the manager.
        assertEquals("No translation for: test.unknown\n\tcount\t3", bundle.format("test.unknown", "count", 3));
    }

    @Test
    void localizationToolSkipsUnknownLanguagesAndMissingIds(@TempDir Path dir) throws Exception {
        Path base = dir.resolve("base.logmessages");
        // The base file holds a language the tool does not know, plain French with id a, and
        // French for France with id b; the override file has only the unknown language.
        Files.writeString(base, "<messages><language name=\"Klingon\"><message id=\"a\" format=\"x\"/></language>"
                + "<language name=\"French\"><message id=\"a\" format=\"un\"/></language>"
                + "<language name=\"French\" country=\"France\"><message id=\"b\" format=\"deux\"/></language></messages>");
        Path override = dir.resolve("override.logmessages");
        Files.writeString(override, "<messages><language name=\"Klingon\"><message id=\"a\" format=\"y\"/></language></messages>");
        // The tool writes to this fixed path; the finally block deletes it so a later run starts
        // without it.
        Path output = Path.of("c:\\temp\\test.csv");
        try {
            LocalizationResourceParser.main(new String[] {base.toString()});
            // With one argument each id becomes one row: id, plain French, French for France,
            // every field followed by a tab and each line ending in CR LF. A missing translation
            // shows as null, and the unknown language gets no column.
            assertEquals("a\tun\tnull\t\r\nb\tnull\tdeux\t\r\n", Files.readString(output));
            // With base, override and "fr", each id gives one message element per French column, a
            // missing one written with an empty format, so a yields un then empty and b yields
            // empty then deux.
            LocalizationResourceParser.main(new String[] {base.toString(), override.toString(), "fr"});
            assertEquals("<message id=\"a\" format=\"un\"/><message id=\"a\" format=\"\"/>\r\n"
                    + "<message id=\"b\" format=\"\"/><message id=\"b\" format=\"deux\"/>\r\n", Files.readString(output));
        } finally {
            Files.deleteIfExists(output);
        }
    }

    @Test
    void xmlFormatterWritesAnIndentedDocumentWithEscapedAttributes() {
        XMLFormatter formatter = new XMLFormatter();
        // With these arguments the output starts with the XML declaration and a root report
        // element carrying the id r1.
        formatter.startDocument(true, true, "report", "1.0", "UTF-8", "r1", null, null);
        formatter.startElement("file");
        // The value holds <, >, & and double quotes, which must come out as &lt;, &gt;, &amp; and
        // &quot;.
        formatter.addAttribute("name", "a<b>&\"c\"");
        formatter.addAttribute("lines", 12);
        // endElement(true) closes the element in short form, and the child is indented by one
        // space under the root.
        formatter.endElement(true);
        formatter.endDocument();

        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report id=\"r1\">\n"
                + " <file name=\"a&lt;b&gt;&amp;&quot;c&quot;\" lines=\"12\"/>\n</report>\n", formatter.getDocument());
    }

    @Test
    void dataFormatterWritesOnlyTheGivenLengthOfACharArray() {
        DataFormatter formatter = new XMLFormatter();
        formatter.startDocument(false);
        formatter.startElement("e");
        // Only the first 3 characters of the array are written, so "abcdef" gives abc.
        formatter.addSafeAttribute("v", null, "abcdef".toCharArray(), 3);
        formatter.endElement(true);
        formatter.endDocument();
        assertEquals("<e v=\"abc\"/>\n", formatter.getDocument());

        StringWriter writer = new StringWriter();
        // After setWriter the next document goes to the StringWriter, and its text is already
        // there before endDocument is called.
        formatter.setWriter(writer);
        formatter.startDocument(false);
        formatter.startElement("x");
        formatter.addSafeAttribute("v", null, "abcdef".toCharArray(), 2);
        formatter.endElement(true);
        assertEquals("<x v=\"ab\"/>\n", writer.toString());

        java.io.CharArrayWriter chars = new java.io.CharArrayWriter();
        formatter.setWriter(chars);
        // A null timestamp is written as the text null followed by a newline.
        formatter.emitData((java.sql.Timestamp) null);
        assertEquals("null\n", chars.toString());
    }

    @Test
    void fileHelperMasksTempFoldersAndPaths() throws Exception {
        // The two masks are split on the semicolon. Parentheses stay literal, * matches a run of
        // characters and ? a single one. c1.txt still matches c?.TXT, so case is ignored for this
        // call.
        Pattern mask = Pattern.compile(FileHelper.getPatternFromFileMask("report (1)*.csv;c?.TXT", false));
        assertTrue(mask.matcher("report (1) final.csv").matches());
        assertTrue(mask.matcher("c1.txt").matches());
        assertFalse(mask.matcher("report 1.csv").matches());

        // The suffix comes first and the prefix second; the folder name starts with scan- and ends
        // with .work.
        File temp = FileHelper.createTempDirectory(".work", "scan-");
        assertTrue(temp.isDirectory());
        assertTrue(temp.getName().startsWith("scan-") && temp.getName().endsWith(".work"), temp.getName());
        // The cleaner is a private static Thread; calling run directly executes its deletion on
        // the test thread, so the check below sees the folder gone without waiting.
        java.lang.reflect.Field cleaner = FileHelper.class.getDeclaredField("tempDirectoryCleaner");
        cleaner.setAccessible(true);
        ((Thread) cleaner.get(null)).run();
        assertFalse(temp.exists());

        // Backslashes become forward slashes, and the extension comes back without its dot.
        assertEquals("a/b/c.txt", FileHelper.getPortablePath("a\\b\\c.txt"));
        assertEquals("txt", FileHelper.getExtension("dir/c.txt"));
    }

    @Test
    void encodingHelperEscapesHtmlAndJavaScript() {
        assertEquals("a &lt; b &amp; c", EncodingHelper.encodeHTMLText("a < b & c"));
        // The JavaScript form is wrapped in single quotes with both quote kinds and the newline
        // escaped, while null gives the bare word null without quotes.
        assertEquals("'it\\'s \\\"x\\\"\\n'", EncodingHelper.encodeJavaScript("it's \"x\"\n"));
        assertEquals("null", EncodingHelper.encodeJavaScript((String) null));
    }

    @Test
    void numberHelperScalesSizesAtTheEdges() {
        // 45,000 scales to 45k, and 2e15 stays at the T unit as 2,000T with a thousands separator;
        // zero is plain 0.
        assertEquals("0", NumberHelper.formatSize(0));
        assertEquals("45k", NumberHelper.formatSize(45_000));
        assertEquals("2,000T", NumberHelper.formatSize(2e15));
        // formatPersonDay turns 960.0 into 2 and 100.0 into 0.
        assertEquals("2", NumberHelper.formatPersonDay(960.0));
        assertEquals("0", NumberHelper.formatPersonDay(100.0));
        assertEquals("23.4", NumberHelper.formatOneDecimal(23.4));
    }

    @Test
    void iterablesChainAndFilterLazily() {
        // The empty middle list adds nothing, and toString joins the elements with a semicolon and
        // a space.
        ConcatIterable<List<Integer>, Integer> concat = new ConcatIterable<List<Integer>, Integer>(List.of(List.of(1, 2), List.of(), List.of(3))) {
            @Override
            protected java.util.Iterator<Integer> flatMap(List<Integer> root) {
                return root.iterator();
            }
        };
        assertEquals("[1; 2; 3]", concat.toString());

        SmartIterable<Integer, String> odd = new SmartIterable<Integer, String>(List.of(1, 2, 3)) {
            @Override
            protected String process(Integer value) {
                // Returning null from process drops the value, so 2 is skipped and only n1 and n3
                // remain.
                return value % 2 == 1 ? "n" + value : null;
            }
        };
        assertEquals(List.of("n1", "n3"), com.brinorix.util.iterables.IteratorsHelper.asList(odd));

        RecursiveIterator<String, String> leaf = new RecursiveIterator<String, String>("leaf", false) {
            @Override
            protected Iterable<String> children(String node) {
                return null;
            }

            @Override
            protected String process(String value) {
                return value;
            }
        };
        // With false as the second argument and children returning null, nothing is produced, not
        // even the root leaf.
        assertFalse(leaf.hasNext());
    }
}
