/*
 * Reads an XML document in the WordprocessingML namespace with the StAX cursor reader into the
 * same Document model the HTML factory builds. loadDocument scans for start elements in that
 * namespace: each w:p becomes one or more paragraphs split at page breaks, each w:tbl a table of
 * rows, cells and cell paragraphs, and the wordDocument and body wrappers are entered so that
 * their children are reached. Property elements such as pPr, rPr and tcPr are flattened by
 * loadProperties into maps that supply class names, spans and widths. Unsupported elements are
 * logged and skipped through HtmlDocumentFactory's helpers.
 */
package org.xx.armory.docs.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

// The factory for XML-Based MS Word 2003 (.xml) document.

public final
class Word2003DocumentFactory
  extends DocumentFactory
{ //class Word2003DocumentFactory

    // Namespace of WordprocessingML, the XML format of MS Word 2003.
    static final String W_NAMESPACE =
            "http://schemas.microsoft.com/office/word/2003/wordml";

    private Logger logger =
                      LoggerFactory.getLogger (Word2003DocumentFactory.class);

    public
    Word2003DocumentFactory ()
    {
        this (false);
    } //constructor

    public
    Word2003DocumentFactory (final boolean debugMode)
    {
        super();
    } //constructor

    // Loads the blocks of a <w:p>: paragraphs, split by page breaks.
    private
    List<Block> loadParagraph (final XMLStreamReader reader,
                               final String defaultClassName)
            throws XMLStreamException

    {
        final List<Block> ret = new ArrayList<>();
        // className keeps the paragraph style once pPr has been read, so paragraphs started after
        // a page break carry it on.
        String className = defaultClassName;
        Paragraph p = new Paragraph (className);
        String runClassName = "";

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                // A pPr starts the paragraph afresh with its pStyle value as the class, falling
                // back to defaultClassName when that is blank; text read before it is dropped.
                if ("pPr".equals (localName))
                {
                    className = StringUtils.defaultIfBlank (loadProperties (reader).get ("pStyle.val"),
                                                            defaultClassName);
                    p = new Paragraph (className);
                } //if
                else if ("r".equals (localName))
                {
                    // Each run starts without a class until its rPr is read.
                    runClassName = "";
                } //else if
                else if ("rPr".equals (localName))
                {
                    runClassName = runClassName (loadProperties (reader));
                } //else if
                else if ("t".equals (localName))
                {
                    // getElementText reads the text of the t element and leaves the reader on its
                    // end tag.
                    p.add (new Text (runClassName,
                                     reader.getElementText()));
                } //else if
                else if ("br".equals (localName))
                {
                    // Only a w:type of exactly "page" counts as a page break; any other br, such
                    // as a column break or a plain line break, becomes a Breaker.
                    if ("page".equals (attribute (reader,
                                                  "type")))
                    {
                        // A page break splits the paragraph: text A, a break, then text B gives a
                        // paragraph with A, a PageBreaker and a paragraph with B, both with the
                        // same class; an empty part before the break is dropped.
                        if (!p.isEmpty())
                        {
                            ret.add (p);
                        } //if
                        ret.add (new PageBreaker());
                        p = new Paragraph (className);
                    } //if
                    else
                    {
                        p.add (new Breaker());
                    } //else
                } //else if
                else if ("hlink".equals (localName))
                {
                    p.add (loadHyperLink (reader));
                } //else if
                else
                {
                    // Any other child of the paragraph or its runs, a tab for instance, is logged
                    // and skipped whole.
                    logger.warn ("invalid inline element: <{}> at {}",
                                 localName,
                                 HtmlDocumentFactory.location (reader));
                    HtmlDocumentFactory.skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement() &&
                     "p".equals (reader.getLocalName()))
            {
                // close tag of this paragraph, done.
                break;
            } //else if
        } //while

        // The last part is kept when it has content or when nothing has been emitted yet, so an
        // empty w:p still yields one empty paragraph, while a paragraph that ends on a page break
        // adds no empty paragraph after it.
        if (!p.isEmpty() ||
            ret.isEmpty())
        {
            ret.add (p);
        } //if

        return ret;
    } //loadParagraph

    /**
     * Reads a w:hlink up to its end tag: w:dest gives the url, the text of all its w:t elements is
     * concatenated, and the last rPr seen gives the class; other elements, runs included, are
     * stepped into rather than skipped.
     */
    private
    HyperLink loadHyperLink (final XMLStreamReader reader)
            throws XMLStreamException

    {
        final String dest = attribute (reader,
                                       "dest");
        final StringBuilder text = new StringBuilder();
        String className = "";

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                if ("rPr".equals (localName))
                {
                    className = runClassName (loadProperties (reader));
                } //if
                else if ("t".equals (localName))
                {
                    text.append (reader.getElementText());
                } //else if
            } //if

            else if (reader.isEndElement() &&
                     "hlink".equals (reader.getLocalName()))
            {
                break;
            } //else if
        } //while

        return new HyperLink (className,
                              text.toString(),
                              dest);
    } //loadHyperLink

    /**
     * Reads a w:tbl: tblPr sets the class from tblStyle.val, each tr becomes a row, and any other
     * child, such as tblGrid, is skipped whole.
     */
    private
    Table loadTable (final XMLStreamReader reader)
            throws XMLStreamException

    {
        Table t = new Table ("");

        logger.trace ("[TABLE] at {}",
                      HtmlDocumentFactory.location (reader));

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                if ("tblPr".equals (localName))
                {
                    // The table is replaced here, so rows read before tblPr would be lost with the
                    // old table; a missing tblStyle gives a null class name.
                    t = new Table (loadProperties (reader).get ("tblStyle.val"));
                } //if
                else if ("tr".equals (localName))
                {
                    t.add (loadTableRow (reader));
                } //else if
                else
                {
                    HtmlDocumentFactory.skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement() &&
                     "tbl".equals (reader.getLocalName()))
            {
                // close tag of this table, done.
                break;
            } //else if
        } //while

        return t;
    } //loadTable

    /**
     * Reads a w:tr: each tc becomes a cell, and other children such as trPr are skipped whole;
     * rows get no class.
     */
    private
    TableRow loadTableRow (final XMLStreamReader reader)
            throws XMLStreamException

    {
        final TableRow r = new TableRow ("");

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                if ("tc".equals (reader.getLocalName()))
                {
                    r.add (loadTableCell (reader));
                } //if
                else
                {
                    HtmlDocumentFactory.skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement() &&
                     "tr".equals (reader.getLocalName()))
            {
                // close tag of this row, done.
                break;
            } //else if
        } //while

        return r;
    } //loadTableRow

    /**
     * Reads a w:tc. Paragraphs are collected first, because the cell can be created only after
     * tcPr has supplied its span and width.
     */
    private
    TableCell loadTableCell (final XMLStreamReader reader)
            throws XMLStreamException

    {
        final List<Paragraph> paragraphs = new ArrayList<>();
        Map<String, String> properties = new HashMap<>();

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String localName = reader.getLocalName();

                if ("tcPr".equals (localName))
                {
                    properties = loadProperties (reader);
                } //if
                else if ("p".equals (localName))
                {
                    // accept only paragraphs in table cell.
                    for (final Block b : loadParagraph (reader,
                                                        "[TD]"))
                    {
                        // Page breaks inside a cell are dropped; only the paragraphs around them
                        // are kept.
                        if (b instanceof Paragraph)
                        {
                            paragraphs.add ((Paragraph)b);
                        } //if
                    } //for
                } //else if
                else
                {
                    HtmlDocumentFactory.skipFullElement (reader);
                } //else
            } //if

            else if (reader.isEndElement() &&
                     "tc".equals (reader.getLocalName()))
            {
                // close tag of this cell, done.
                break;
            } //else if
        } //while

        // gridSpan's val gives the column span and tcW's w the width, each 0 when missing or not a
        // number; <w:gridSpan w:val="2"/> gives span 2. The row span is always 0 and the class
        // always empty.
        final TableCell c = new TableCell ("",
                                           NumberUtils.toInt (properties.get ("gridSpan.val"),
                                                              0),
                                           0,
                                           NumberUtils.toInt (properties.get ("tcW.w"),
                                                              0));
        c.addAll (paragraphs);

        return c;
    } //loadTableCell

    // Loads a properties element such as <w:pPr>: every child element is a key, and "name.attribute" the key
    // of each of its attributes.
    private static
    Map<String, String> loadProperties (final XMLStreamReader reader)
            throws XMLStreamException

    {
        // The start tag's name marks where to stop. A pPr holding pStyle val="Title" and jc
        // val="center" gives {pStyle="", pStyle.val="Title", jc="", jc.val="center"}; nested
        // levels are flattened, and a repeated name keeps the last value.
        final String tag = reader.getLocalName();
        final Map<String, String> ret = new HashMap<>();

        while (reader.hasNext())
        {
            reader.next();

            if (reader.isStartElement())
            {
                final String name = reader.getLocalName();

                // The bare name is stored as well, so flags without attributes, such as b in rPr,
                // can be tested with containsKey.
                ret.put (name,
                         "");

                for (int i = 0;
                     i < reader.getAttributeCount();
                     i++)
                {
                    ret.put (name + "." + reader.getAttributeLocalName (i),
                             reader.getAttributeValue (i));
                } //for
            } //if
            else if (reader.isEndElement() &&
                     tag.equals (reader.getLocalName()))
            {
                break;
            } //else if
        } //while

        return ret;
    } //loadProperties

    // The class name of a run: its style, and "strong" when it is bold, as the HTML factory does.
    private static
    String runClassName (final Map<String, String> properties)

    {
        final String style = StringUtils.trimToEmpty (properties.get ("rStyle.val"));
        // A b element with no val, or with any val other than 0, false or off, means bold: Emph
        // with <w:b/> gives "Emph strong", Emph with <w:b w:val="off"/> gives "Emph", and bold
        // without a style gives "strong" after the trim.
        final boolean bold = properties.containsKey ("b") &&
                             !StringUtils.equalsAny (properties.get ("b.val"),
                                                     "0",
                                                     "false",
                                                     "off");

        return bold ? (style + " strong").trim() : style;
    } //runClassName

    /**
     * Reads the named attribute in the WordprocessingML namespace, trimmed, or "" when it is
     * absent.
     */
    private static
    String attribute (final XMLStreamReader reader,
                      final String name)

    {
        return StringUtils.trimToEmpty (reader.getAttributeValue (W_NAMESPACE,
                                                                  name));
    } //attribute

    /**
     * Walks the whole stream once, turning each w:p and w:tbl it reaches into blocks in document
     * order.
     */
    private
    Document loadDocument (final XMLStreamReader reader)
            throws XMLStreamException

    {
        final Document ret = new Document();

        while (reader.hasNext())
        {
            reader.next();

            // Text, end tags and start tags outside the namespace are passed over; the reader
            // steps into a foreign element, so its w: children are still read.
            if (!reader.isStartElement() ||
                !W_NAMESPACE.equals (reader.getNamespaceURI()))
            {
                continue;
            } //if

            final String localName = reader.getLocalName();

            if ("p".equals (localName))
            {
                for (final Block b : loadParagraph (reader,
                                                    ""))
                {
                    ret.add (b);
                } //for
            } //if
            else if ("tbl".equals (localName))
            {
                ret.add (loadTable (reader));
            } //else if
            else if (!"wordDocument".equals (localName) &&
                     !"body".equals (localName))
            {
                logger.warn ("invalid block element <{}> at {}",
                             localName,
                             HtmlDocumentFactory.location (reader));
                HtmlDocumentFactory.skipFullElement (reader);
            } //else if
        } //while

        return ret;
    } //loadDocument

    @Override
    public
    Document load (final InputStream stream)
            throws IOException

    {
        final XMLInputFactory factory = XMLInputFactory.newFactory();

        factory.setProperty ("javax.xml.stream.isCoalescing",
                             true);
        factory.setProperty ("javax.xml.stream.isSupportingExternalEntities",
                             false); // Don't resolve references to external XML
        // entities contained in the XML document.

        try
        {
            // Coalescing gives each w:t its text in one piece; no encoding is passed, so the
            // reader takes it from the stream itself.
            final XMLStreamReader reader = factory.createXMLStreamReader (stream); // throws XMLStreamException

            try
            {
                return loadDocument (reader);
            } //try
            finally
            {
                // The reader is closed whether or not loading succeeds, and StAX close leaves the
                // stream open for the caller.
                reader.close();
            } //finally
        } //try
        catch (XMLStreamException | FactoryConfigurationError ex)
        {
            // Explicitly catch FactoryConfigurationError, otherwise it is an Error not an Exception.

            throw new IOException (ex);
        } //catch
    } //load
} //class Word2003DocumentFactory
