/*
 * Parses an XHTML-like page with the StAX cursor reader into a Document of blocks. load moves the
 * reader to the body start tag, then walks a BlockIterator that reads each top-level element and
 * passes it to the matching loader: paragraph, heading, table, rule or div. Each loader starts
 * with the reader on its own start tag and returns once it has consumed the matching end tag, so
 * the caller resumes right after the element. Unsupported elements are logged and skipped whole
 * through skipFullElement, which Word2003DocumentFactory also uses, together with location.
 */
package org.xx.armory.docs.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.Location;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.Validators;
import org.xx.armory.docs.Block;
import org.xx.armory.docs.Breaker;
import org.xx.armory.docs.Document;
import org.xx.armory.docs.DocumentFactory;
import org.xx.armory.docs.HyperLink;
import org.xx.armory.docs.PageBreaker;
import org.xx.armory.docs.Paragraph;
import org.xx.armory.docs.Table;
import org.xx.armory.docs.TableCell;
import org.xx.armory.docs.TableRow;
import org.xx.armory.docs.Text;

public final
class HtmlDocumentFactory
  extends DocumentFactory
{ //class HtmlDocumentFactory

    /**
     * Shared by the static loaders and the iterator: warn marks skipped elements, and trace marks
     * the start of each block with its position.
     */
    private static final Logger LOGGER =
            LoggerFactory.getLogger (HtmlDocumentFactory.class);

    /**
     * Compared ignoring case, so BODY or Body also opens the content.
     */
    private static final String BODY_TAG_NAME = "body";

    private static
    Iterable<Block> loadBlocks (final XMLStreamReader reader)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");
        // Each call to iterator() builds a fresh BlockIterator over the same reader, so a second
        // pass goes on from wherever the reader now stands instead of starting again at body.
        return () -> new BlockIterator(reader);
    } //loadBlocks

    private static
    Paragraph loadParagraph (final XMLStreamReader reader)
            throws XMLStreamException

    {
        // A plain p gets an empty default class, so only its own class attribute can style it.
        return loadParagraph (reader,
                              "");
    } //loadParagraph

    private static
    PageBreaker loadPageBreaker (final XMLStreamReader reader)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        reader.getLocalName();
        // An hr yields a page break with no content; the reader stays on its start tag, and the
        // iterator's next hasNext call moves past it.
        final PageBreaker pb = new PageBreaker();

        LOGGER.trace ("[PageBreaker] at {}",
                      location (reader));

        return pb;
    } //loadPageBreaker

    private static
    Table loadTable (final XMLStreamReader reader)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        // Top-level tables fall back to an empty class name.
        return loadTable (reader,
                          "");
    } //loadTable

    /**
     * Reads a paragraph-like element (p or h1 to h5) up to its own end tag, turning text, br, span
     * and a children into inline items; defaultClassName is used only when the class attribute is
     * blank, so an h2 without a class gives "[H2]".
     */
    private static
    Paragraph loadParagraph (final XMLStreamReader reader,
                             final String defaultClassName)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        // The start tag's name is kept so the loop can stop at the matching end tag; that
        // comparison is case-sensitive.
        final String tag = reader.getLocalName();
        final String className = loadClassName (reader);
        final Paragraph p = new Paragraph (StringUtils.isBlank (className)
                                           ? defaultClassName
                                           : className);
        LOGGER.trace ("[P] at {}",
                      location (reader));

        // Set between strong and /strong; text, spans and links read in the meantime get the
        // "strong" class, and the tag itself adds no item.
        boolean strong = false; // todo: support other inline styles.

        while (reader.hasNext())
        {
            reader.next();
            // Whitespace-only text events are dropped, so the lone space in "<strong>a</strong>
            // <span>b</span>" never reaches the paragraph.
            if (reader.isWhiteSpace())
            {
                // do nothing
            } //if

            else if (reader.isCharacters())
            {
                // p.isEmpty() marks the first item: "<p>  Hello <strong>big</strong> world</p>"
                // gives the texts "Hello ", then "big" with class strong, then " world".
                final Text plainText = loadText (reader,
                                                 strong,
                                                 p.isEmpty());
                // A text reported empty is not added, so p stays empty and the next text is again
                // treated as the first.
                if (!plainText.isEmpty())
                {
                    p.add (plainText);
                } //if
            } //if

            else if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();
                if ("strong".equalsIgnoreCase (localName))
                {
                    strong = true;
                } //if
                else if ("br".equalsIgnoreCase (localName))
                {
                    p.add (new Breaker());
                } //else if
                else if ("span".equals (localName))
                {
                    // loadSpan reads only one event past the start tag; the span's end tag then
                    // comes back here as an end element that matches none of the cases and is
                    // ignored.
                    p.add (loadSpan (reader,
                                     strong));
                } //else if
                else if ("a".equals (localName))
                {
                    // loadHyperLink consumes everything through /a, so the loop resumes after the
                    // link.
                    p.add (loadHyperLink (reader,
                                          strong));
                } //else if
                else
                {
                    LOGGER.warn ("invalid inline element: <{}> at {}",
                                 localName,
                                 location (reader));
                    // Any other inline tag, such as em or img, is logged and skipped together with
                    // its content, its text included.
                    skipFullElement (reader);
                } //else
            } //else if

            else if (reader.isEndElement())
            {
                final String localName = reader.getLocalName();
                if ("strong".equalsIgnoreCase (localName))
                {
                    strong = false;
                } //if
                else if (localName.equals (tag))
                {
                    // close tag of this paragraph, done.
                    break;
                } //else if
            } //else if
        } //while

        return p;
    } //loadParagraph

    /**
     * Reads a table up to its own end tag. Only tr children directly under the table become rows;
     * any other child, thead or tbody for instance, is skipped with everything inside it.
     */
    private static
    Table loadTable (final XMLStreamReader reader,
                     final String defaultClassName)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        final String className = loadClassName (reader);
        final String tagName = reader.getLocalName();
        // A blank class attribute falls back to defaultClassName.
        final Table t = new Table (StringUtils.isBlank (className)
                                   ? defaultClassName
                                   : className);

        LOGGER.trace ("[TABLE] at {}",
                      location (reader));

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                if ("tr".equalsIgnoreCase (localName))
                {
                    // Rows always get an empty default class.
                    t.add (loadTableRow (reader,
                                         ""));
                } //if
                else
                {
                    skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement())
            {
                // Only the table's own end tag stops the loop, because the end tags of rows and
                // skipped children have already been consumed by loadTableRow or skipFullElement.
                if (tagName.equalsIgnoreCase (reader.getLocalName()))
                {
                    // close tag of this table, done.
                    break;
                } //if
            } //else if
        } //while

        return t;
    } //loadTable

    /**
     * Reads one table row: td and th children become cells, anything else is skipped whole, and
     * the loop ends at the row's own end tag, matched ignoring case.
     */
    private static
    TableRow loadTableRow (final XMLStreamReader reader,
                           final String defaultClassName)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        final String className = loadClassName (reader);
        final String tagName = reader.getLocalName();
        // loadClassName has already trimmed, so a zero length means the class attribute was absent
        // or blank.
        final TableRow r = new TableRow (className.length() == 0
                                         ? defaultClassName
                                         : className);
        LOGGER.trace ("[TABLE ROW] at {}",
                      location (reader));

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                if ("td".equalsIgnoreCase (localName) ||
                    "th".equalsIgnoreCase (localName))
                {
                    r.add (loadTableCell (reader,
                                          ""));
                } //if
                else
                {
                    skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement())
            {
                if (tagName.equalsIgnoreCase (reader.getLocalName()))
                {
                    // close tag of this row, done.
                    break;
                } //if
            } //else if
        } //while

        return r;
    } //loadTableRow

    /**
     * Reads one td or th cell with its span and width attributes; only p children become content,
     * each parsed as a paragraph.
     */
    private static
    TableCell loadTableCell (final XMLStreamReader reader,
                             final String defaultClassName)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        final String className = loadClassName (reader);
        final String tagName = reader.getLocalName();
        // Attribute names are matched ignoring case, so colspan and rowspan are found as well.
        final String colSpan = loadAttribute (reader,
                                              "colSpan");
        final String rowSpan = loadAttribute (reader,
                                              "rowSpan");
        final String width = loadAttribute (reader,
                                            "width");
        // NumberUtils.toInt turns a missing or non-numeric value into 0, so colspan="2" gives 2
        // and colspan="x" gives 0.
        final TableCell c = new TableCell (className.isEmpty() ?
                                           defaultClassName : className,
                                           NumberUtils.toInt (colSpan,
                                                              0),
                                           NumberUtils.toInt (rowSpan,
                                                              0),
                                           NumberUtils.toInt (width,
                                                              0));

        LOGGER.trace ("[TABLE CELL] at {}",
                      location (reader));

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                // Paragraphs in a cell default to the class "[TH]" only when the cell tag is
                // exactly lowercase th; td, and TH in capitals, give "[TD]".
                if ("p".equalsIgnoreCase (localName))
                {
                    // accept only <p> in table cell.
                    c.add (loadParagraph (reader,
                                          "th".equals (tagName) ? "[TH]" : "[TD]"));
                } //if
                else
                {
                    skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement())
            {
                if (tagName.equalsIgnoreCase (reader.getLocalName()))
                {
                    // close tag of this cell, done.
                    break;
                } //if
            } //else if
        } //while

        return c;
    } //loadTableCell

    /**
     * Builds a text item from the current characters event: runs of whitespace collapse to one
     * space, the strong flag becomes the class "strong", and first removes leading whitespace.
     */
    private static
    Text loadText (final XMLStreamReader reader,
                   final boolean strong,
                   final boolean first)

    {
        String className = "";

        if (strong)
        {
            className = "strong";
        } //if

        // For example, "a \n\t b" becomes "a b".
        final String text = reduceWhitespace (reader.getText());

        // only the first text of a paragraph loses its leading whitespace.
        return new Text(className,
                        first ? text.replaceFirst ("^\\s+",
                                                   "")
                              : text);
    } //loadText

    /**
     * Reads a span as one text item: its class attribute, with " strong" added inside a strong
     * run, and the collapsed text of the single event after the start tag, or "" when that event
     * is not characters, as with an empty span or one that opens with a child element.
     */
    private static
    Text loadSpan (final XMLStreamReader reader,
                   final boolean strong)
            throws XMLStreamException

    {
        String className = loadClassName (reader);

        if (strong)
        {
            // With a blank class this gives " strong" with a leading space; PdfTemplate.props
            // trims before it splits class names.
            className = className + " strong";
        } //if

        // Moves off the start tag and stays on that one event, so the span's end tag is seen by
        // the paragraph loop.
        reader.next();

        return new Text(className,
                        reduceWhitespace (reader.isCharacters() ? reader.getText() : ""));
    } //loadSpan

    /**
     * Reads an a element into a link: its class (plus " strong" inside a strong run), its href
     * attribute, and the collapsed text of everything inside it.
     */
    private static
    HyperLink loadHyperLink (final XMLStreamReader reader,
                             final boolean strong)
            throws XMLStreamException

    {
        String className = loadClassName (reader);

        if (strong) {
            className = className + " strong";
        } //if

        final String href = loadAttribute (reader,
                                           "href");
        final StringBuilder text = new StringBuilder();
        // Depth of the elements nested in the link; the loop stops once it drops below zero, right
        // after /a. For <a href="x">go <em>now</em></a>: "go " is appended, em raises depth to 1,
        // "now" is appended, /em brings it back to 0, /a takes it to -1, and the text is "go now".
        int depth = 0;

        // the text of nested inline elements belongs to the link too.
        while (depth >= 0 &&
               reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                depth++;
            } //if
            else if (reader.isEndElement())
            {
                depth--;
            } //else if
            else if (reader.isCharacters())
            {
                text.append (reader.getText());
            } //else if
        } //while

        return new HyperLink(className,
                             reduceWhitespace (text.toString()),
                             href);
    } //loadHyperLink

    /**
     * Gives the trimmed class attribute, or "" when it is absent.
     */
    private static
    String loadClassName (final XMLStreamReader reader)

    {
        return loadAttribute (reader,
                              "class").trim();
    } //loadClassName

    // Loads the given attribute for the currently pointed element.
    private static
    String loadAttribute (final XMLStreamReader reader,
                          String name)

    {
        // The name must not be blank; it is trimmed and compared with each attribute's local name,
        // ignoring case and any prefix. The first match wins, and "" is returned when none
        // matches.
        name = Validators.notBlank (name,
                                    "name")
                .trim();

        final int n = reader.getAttributeCount();

        for (int i = 0;
             i < n;
             i++)
        {
            final String localName = reader.getAttributeLocalName (i);

            if (name.equalsIgnoreCase (localName))
            {
                return reader.getAttributeValue (i);
            } //if
        } //for

        return "";
    } //loadAttribute

    /**
     * Moves the reader from a start tag to its matching end tag, counting nested start tags so
     * that inner end tags are passed over: for <div><p/></div> the p start raises depth to 1, its
     * end lowers it to 0, and the div end stops the loop. If the closing name differs, the
     * mismatch is logged but reading still stops there.
     */
    static
    void skipFullElement (final XMLStreamReader reader)
            throws XMLStreamException

    {
        Validators.notNull (reader,
                            "reader");

        final String tagName = reader.getLocalName();
        int depth = 0;

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                depth++;
            } //if
            else if (reader.isEndElement())
            {
                if (depth == 0)
                {
                    // should check tag names.
                    if (!tagName.equalsIgnoreCase (reader.getLocalName()))
                    {
                        // may be cause by invalid tag.
                        LOGGER.error ("mismatched close tag \"{}\" at {}",
                                      reader.getLocalName(),
                                      location (reader));
                    } //if
                    break;
                } //if
                else
                {
                    depth--;
                } //else
            } //if
        } //while
    } //skipFullElement

    /**
     * Collapses each whitespace run into a single space and turns null into "".
     */
    private static
    String reduceWhitespace (final String s)

    {
        return s != null ? s.replaceAll ("\\s+",
                                         " ")
                         : "";
    } //reduceWhitespace

    /**
     * Formats the reader's position as "[line:column]", such as "[12:5]", for log messages; StAX
     * reports -1 for a part it does not know.
     */
    static
    String location (final XMLStreamReader reader)
            throws XMLStreamException

    {
        final Location loc = reader.getLocation();

        return "[" + loc.getLineNumber() + ":" + loc.getColumnNumber() + "]";
    } //location

    /**
     * Assumes UTF-8 input.
     */
    @Override
    public final
    Document load (final InputStream stream)
            throws IOException

    {
        return load (stream,
                     "utf-8");
    } //load

    /**
     * Parses the stream, decoded with the given encoding, into a Document. Parse failures, a
     * missing body and factory configuration errors all come back as IOException.
     */
    public final
    Document load (final InputStream stream,
                   final String encoding)
            throws IOException

    {
        final XMLInputFactory factory = XMLInputFactory.newFactory();

        // Coalescing delivers each text run as one characters event, which loadSpan depends on
        // because it reads a single event.
        factory.setProperty ("javax.xml.stream.isCoalescing",
                             true); // Force values, CDATA and whitespace
        // to be coalesced.
        factory.setProperty ("javax.xml.stream.isReplacingEntityReferences",
                             true); // Convert entity references such as &quot;
        // into Unicode characters.
        factory.setProperty ("javax.xml.stream.isSupportingExternalEntities",
                             false); // Don't resolve references to external XML
        // entities contained in the XML document.

        XMLStreamReader reader = null;

        try
        {
            reader =
                    factory.createXMLStreamReader (stream,
                                                   encoding); // throws XMLStreamException

            // skip to <body>

            while (true)
            {
                // Passes over every event until a body start tag, so head and anything else before
                // body is ignored.
                if (reader.isStartElement() &&
                    BODY_TAG_NAME.equalsIgnoreCase (reader.getLocalName()))
                {
                    break;
                } //if

                if (!reader.hasNext())
                {
                    // Reaching the end of input without a body aborts the load.
                    throw new XMLStreamException ("no <" + BODY_TAG_NAME + "> element");
                } //if

                reader.next();  // throws XMLStreamException
            } //while

            // Note that during the loading process, some blocks may be failed to load and
            // dumped to the log, they were not appended to the document.

            final Document ret = new Document();

            // Blocks that were skipped as invalid, that failed to parse, or that were a div come
            // back as null and are left out.
            for (final Block b : loadBlocks (reader))
            {
                if (b != null)
                {
                    ret.add (b);
                } //if
            } //for

            return ret;
        } //try
        catch (XMLStreamException | FactoryConfigurationError ex)
        {
            // Explicitly catch FactoryConfigurationError, otherwise it is an Error not an Exception.

            throw new IOException (ex);
        } //catch
        finally
        {
            try
            {
                // The reader is closed on every path; a failure while closing is only printed, so
                // it neither replaces the result nor hides the exception in flight. StAX close
                // leaves the stream open for the caller.
                if (reader != null)
                {
                    reader.close(); // throws XMLStreamException
                } //if
            } //try
            catch (final Exception ex)
            {
                ex.printStackTrace();
            } //catch
        } //finally
    } //load


    /**
     * Lazily yields one block for each top-level start element on the shared reader. hasNext
     * advances the reader to the next start tag and next() parses the element found there, so each
     * hasNext must be followed by exactly one next; a second hasNext would step past an element. A
     * div hands over to a nested iterator on the same reader.
     */
    private static
    class BlockIterator
      implements Iterator<Block>
    { //class BlockIterator

        private final XMLStreamReader reader;

        /**
         * Set while inside a div; hasNext delegates to it until it reports no more blocks.
         */
        private BlockIterator innerIterator;

        public
        BlockIterator (final XMLStreamReader reader)
        {
            super();

            this.innerIterator = null;
            this.reader = Validators.notNull (reader,
                                              "reader");
        } //constructor

        @Override
        public
        boolean hasNext ()
        {
            // While a div is open, the inner iterator moves the shared reader and this iterator's
            // next() parses the element it stopped on; once the inner iterator is exhausted it is
            // cleared and false is returned.
            if (innerIterator != null)
            {
                if (innerIterator.hasNext())
                {
                    return true;
                } //if
                else
                {
                    innerIterator = null;

                    return false;
                } //else
            } //if
            else
            {
                try
                {
                    // End tags and text between blocks are passed over; the loop stops at the
                    // first start tag, and this includes tags nested in a div, because a div is
                    // never skipped.
                    while (reader.hasNext())
                    {
                        reader.next();

                        if (reader.isStartElement())
                        {
                            return true;
                        } //if
                    } //while
                } //try
                catch (final XMLStreamException ex)
                {
                    // A parse error here is logged and treated as the end of the blocks.
                    LOGGER.error ("failed to load blocks",
                                  ex);
                } //catch

                return false;
            } //else
        } //hasNext

        @Override
        public
        Block next ()
        {
            try
            {
                // Invalid block element(s) should be ignored.

                final String tagName = reader.getLocalName();

                // The tag decides the kind of block and, for headings, the default class: an h3
                // without a class becomes a paragraph of class "[H3]". Names are matched ignoring
                // case.
                if ("p".equalsIgnoreCase (tagName))
                {
                    return loadParagraph (reader);
                } //if
                else if ("h1".equalsIgnoreCase (tagName))
                {
                    return loadParagraph (reader,
                                          "[H1]");
                } //if
                else if ("h2".equalsIgnoreCase (tagName))
                {
                    return loadParagraph (reader,
                                          "[H2]");
                } //else if
                else if ("h3".equalsIgnoreCase (tagName))
                {
                    return loadParagraph (reader,
                                          "[H3]");
                } //else if
                else if ("h4".equalsIgnoreCase (tagName))
                {
                    return loadParagraph (reader,
                                          "[H4]");
                } //else if
                else if ("h5".equalsIgnoreCase (tagName))
                {
                    return loadParagraph (reader,
                                          "[H5]");
                } //else if
                else if ("table".equalsIgnoreCase (tagName))
                {
                    return loadTable (reader);
                } //else if
                else if ("hr".equalsIgnoreCase (tagName))
                {
                    return loadPageBreaker (reader);
                } //else if

                else if ("div".equalsIgnoreCase (tagName))
                {
                    // 兼容带有内容块的情况.
                    innerIterator = new BlockIterator(reader);
                    // The div itself yields no block; the reader stays on its start tag, so its
                    // children are read through the inner iterator.
                    return null;
                } //else if

                else
                {
                    // Other tags, h6 or ul for instance, are logged and skipped with their
                    // content, and null tells load to leave them out.
                    LOGGER.warn ("invalid block element <{}> at {}",
                                 tagName,
                                 location (reader));
                    skipFullElement (reader);

                    return null; // return null instead.
                } //else
            } //try
            catch (XMLStreamException ex)
            {
                // A parse error inside a block is logged, and that block is dropped as null.
                LOGGER.error ("failed to load blocks",
                              ex);

                return null;
            } //catch
        } //next

        /**
         * Removal is not supported; the call does nothing.
         */
        @Override
        public
        void remove () {}
    } //class BlockIterator
} //class HtmlDocumentFactory
