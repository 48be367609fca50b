/*
 * Renders a Document as one Word 2003 XML file. render opens a StAX writer on the output, writes
 * the wordDocument root and body, then walks the document's blocks: paragraphs go to
 * writeParagraph, tables go to writeTable, and page breaks are written inline. writeParagraph
 * passes each text to writeRun, which replaces ${name} placeholders with context values through
 * resolve. writeTable and resolve share the repeatCount and maxRepeatCount fields. While a row is
 * written, resolve records the largest array it meets, and writeTable then repeats the row until
 * every index below that size has been written.
 */
package org.xx.armory.docs.impl;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xx.armory.commons.Validators;
import org.xx.armory.docs.Block;
import org.xx.armory.docs.Breaker;
import org.xx.armory.docs.Document;
import org.xx.armory.docs.HyperLink;
import org.xx.armory.docs.PageBreaker;
import org.xx.armory.docs.Paragraph;
import org.xx.armory.docs.Table;
import org.xx.armory.docs.TableCell;
import org.xx.armory.docs.TableRow;
import org.xx.armory.docs.Template;
import org.xx.armory.docs.TemplateContext;
import org.xx.armory.docs.Text;
import org.xx.armory.xml.IndentedXMLStreamWriter;

/**
 * An {@link org.xx.armory.docs.Template}-implementation which rendered with microsoft office word 2003 binary
 * file format.
 */
public final class Word2003Template implements Template, Closeable {

    /**
     * The render document.
     */
    private Document doc;

    /**
     * Whenever an array value is referenced within a table row, the row is written once per element of the
     * longest such array; {@code repeatCount} is the element being written.
     */
    private int maxRepeatCount;
    /**
     * Reset to zero at the start of every table row by writeTable.
     */
    private int repeatCount;

    /**
     * Create new instance with the specified document.
     * 
     * @param doc the render document.
     */
    public Word2003Template(final Document doc) {
        super();
        // The document is kept as given and iterated on each render call; it is not checked for
        // null here.
        this.doc = doc;
    }

    @Override
    public String getTitle() {
        // No title is supplied; getAuthor, getSubject and getKeywords likewise return null.
        return null;
    }

    @Override
    public String getAuthor() {
        return null;
    }

    @Override
    public String getSubject() {
        return null;
    }

    @Override
    public String[] getKeywords() {
        return null;
    }

    @Override
    public void render(final OutputStream out, final TemplateContext context)
            throws IOException {
        Validators.notNull(out, "out");
        Validators.notNull(context, "context");

        try {
            // UTF-8 is given both to the factory, which encodes the bytes, and to
            // writeStartDocument, which declares it, so the two agree.
            final XMLStreamWriter writer = new IndentedXMLStreamWriter(
                    XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8"));
            writer.writeStartDocument("UTF-8", "1.0");
            // The mso-application processing instruction marks the XML as a Word document, so it
            // opens in Word rather than as plain XML.
            writer.writeProcessingInstruction("mso-application", "progid=\"Word.Document\"");
            // setPrefix only binds w for the writer's own naming; writeNamespace below writes the
            // actual xmlns:w declaration on the root, without which every w: element would be
            // unbound.
            writer.setPrefix("w", Word2003DocumentFactory.W_NAMESPACE);
            writer.writeStartElement(Word2003DocumentFactory.W_NAMESPACE, "wordDocument");
            writer.writeNamespace("w", Word2003DocumentFactory.W_NAMESPACE);
            startElement(writer, "body");
            for (final Block block : this.doc) {
                if (block instanceof Paragraph paragraph) {
                    writeParagraph(writer, paragraph, context);
                } else if (block instanceof Table table) {
                    writeTable(writer, table, context);
                } else if (block instanceof PageBreaker) {
                    // A page break becomes its own paragraph holding one run with a br of type
                    // page; br is self-closing, so the two writeEndElement calls close r and then
                    // p.
                    startElement(writer, "p");
                    startElement(writer, "r");
                    emptyElement(writer, "br", "type", "page");
                    writer.writeEndElement();
                    writer.writeEndElement();
                } else {
                    // Any other Block subtype stops rendering with an exception, leaving the
                    // output partly written.
                    throw new IllegalStateException("unknown block: " + block);
                }
            }
            // Closes body and then wordDocument, the reverse of the order they were opened.
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndDocument();
            // Flushes before closing so buffered XML reaches the stream.
            writer.flush();
            writer.close();
        } catch (final XMLStreamException ex) {
            // StAX errors are wrapped so callers see only the IOException that render declares.
            throw new IOException(ex);
        }
    }

    /**
     * Opens an element in the Word namespace; the caller must close it with writeEndElement.
     */
    private static void startElement(final XMLStreamWriter writer, final String localName)
            throws XMLStreamException {
        writer.writeStartElement(Word2003DocumentFactory.W_NAMESPACE, localName);
    }

    /**
     * Writes a self-closing Word element with one namespaced attribute, e.g. pStyle with
     * val=Heading gives <w:pStyle w:val="Heading"/>.
     */
    private static void emptyElement(final XMLStreamWriter writer, final String localName,
                                     final String attribute, final String value)
            throws XMLStreamException {
        writer.writeEmptyElement(Word2003DocumentFactory.W_NAMESPACE, localName);
        writer.writeAttribute(Word2003DocumentFactory.W_NAMESPACE, attribute, value);
    }

    private void writeParagraph(final XMLStreamWriter writer, final Paragraph paragraph,
                                final TemplateContext context)
            throws XMLStreamException {
        startElement(writer, "p");
        // A pPr style block is written only for a non-empty class name; an empty name leaves the
        // paragraph unstyled.
        if (!paragraph.getClassName().isEmpty()) {
            startElement(writer, "pPr");
            emptyElement(writer, "pStyle", "val", paragraph.getClassName());
            writer.writeEndElement();
        }
        for (final Text text : paragraph) {
            if (text instanceof HyperLink link) {
                // A hyperlink wraps its run in hlink with the URL as w:dest; the link text still
                // goes through writeRun, so placeholders in it are resolved.
                startElement(writer, "hlink");
                writer.writeAttribute(Word2003DocumentFactory.W_NAMESPACE, "dest", link.getUrl());
                writeRun(writer, text, context);
                writer.writeEndElement();
            } else {
                writeRun(writer, text, context);
            }
        }
        writer.writeEndElement();
    }

    private void writeRun(final XMLStreamWriter writer, final Text text, final TemplateContext context)
            throws XMLStreamException {
        startElement(writer, "r");
        // A Breaker becomes a line break inside the run and carries no text or style.
        if (text instanceof Breaker) {
            writer.writeEmptyElement(Word2003DocumentFactory.W_NAMESPACE, "br");
        } else {
            // the class name "strong" is written as bold, the others as the run style.
            final List<String> classNames = List.of(text.getClassName().split("\\s+"));
            // Example: class name "strong note" splits to [strong, note], giving style "note" and
            // bold true; an empty class name splits to [""], so the style is empty and bold is
            // false.
            final String style = classNames.stream().filter(name -> !"strong".equals(name))
                    .collect(Collectors.joining(" "));
            final boolean bold = classNames.contains("strong");
            // rPr is written only when there is a style or bold; inside it, rStyle comes before b.
            if (bold || !style.isEmpty()) {
                startElement(writer, "rPr");
                if (!style.isEmpty()) {
                    emptyElement(writer, "rStyle", "val", style);
                }
                if (bold) {
                    writer.writeEmptyElement(Word2003DocumentFactory.W_NAMESPACE, "b");
                }
                writer.writeEndElement();
            }
            startElement(writer, "t");
            // Placeholders are resolved while the text is written, which is how a table row learns
            // how often to repeat; writeCharacters escapes the result for XML.
            writer.writeCharacters(resolve(text.getText(), context));
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }

    private void writeTable(final XMLStreamWriter writer, final Table table, final TemplateContext context)
            throws XMLStreamException {
        startElement(writer, "tbl");
        if (!table.getClassName().isEmpty()) {
            startElement(writer, "tblPr");
            emptyElement(writer, "tblStyle", "val", table.getClassName());
            writer.writeEndElement();
        }
        for (final TableRow row : table) {
            // Both counters are reset for each row, so the repeat count found for one row never
            // carries into the next.
            this.repeatCount = 0;
            this.maxRepeatCount = 0;
            // The row is written at least once, and during the first pass resolve raises
            // maxRepeatCount to the largest array size seen. Example: a cell referencing an array
            // of three values gives passes 0, 1 and 2, while a row without arrays gives one pass.
            do {
                startElement(writer, "tr");
                for (final TableCell cell : row) {
                    startElement(writer, "tc");
                    startElement(writer, "tcPr");
                    // The width is tagged type dxa, twentieths of a point; the type attribute
                    // lands on tcW because that is the empty element just started by emptyElement.
                    emptyElement(writer, "tcW", "w", String.valueOf(cell.getWidth()));
                    writer.writeAttribute(Word2003DocumentFactory.W_NAMESPACE, "type", "dxa");
                    // gridSpan is written only for spans above one; a span of one or less leaves
                    // it out.
                    if (cell.getColSpan() > 1) {
                        emptyElement(writer, "gridSpan", "val", String.valueOf(cell.getColSpan()));
                    }
                    writer.writeEndElement();
                    for (final Paragraph paragraph : cell) {
                        writeParagraph(writer, paragraph, context);
                    }
                    if (cell.isEmpty()) {
                        // Word requires a paragraph in each cell.
                        writer.writeEmptyElement(Word2003DocumentFactory.W_NAMESPACE, "p");
                    }
                    writer.writeEndElement();
                }
                writer.writeEndElement();
                // Advances to the next array index; the loop ends once every index below
                // maxRepeatCount has been written.
                this.repeatCount += 1;
            } while (this.repeatCount < this.maxRepeatCount);
        }
        writer.writeEndElement();
    }

    /**
     * Replaces the {@code ${name}} placeholders of a text with their values in the context; an array value gives
     * its element at {@link #repeatCount}, and an unknown name is left as it is.
     */
    private String resolve(final String text, final TemplateContext context) {
        // PLACE_HOLDER is shared with PdfTemplate; group 1 is taken as the placeholder's name and
        // group() as the whole match.
        final Matcher matcher = PdfTemplate.PLACE_HOLDER.matcher(text);
        final StringBuilder buf = new StringBuilder();
        while (matcher.find()) {
            final String key = matcher.group(1);
            final int size = context.getArraySize(key);
            final Object value;
            // A non-negative array size marks an array value. The size raises maxRepeatCount, and
            // the element at repeatCount modulo size is used, so shorter arrays wrap: with size 2
            // and repeatCount 3 the index is 1. An empty array yields an empty string.
            if (size >= 0) {
                this.maxRepeatCount = Math.max(this.maxRepeatCount, size);
                value = size > 0 ? context.get(key, this.repeatCount % size) : "";
            } else {
                // For a non-array key, a null value keeps the original placeholder text, so
                // ${missing} stays as written.
                value = Objects.requireNonNullElse(context.get(key), matcher.group());
            }
            // quoteReplacement keeps $ and backslash in values literal instead of letting them be
            // read as group references.
            matcher.appendReplacement(buf, Matcher.quoteReplacement(String.valueOf(value)));
        }
        // appendTail copies the text after the last match; with no placeholders, the text comes
        // back unchanged.
        matcher.appendTail(buf);
        return buf.toString();
    }

    /**
     * Nothing is held open between calls; render closes its own writer, so close has no work.
     */
    @Override
    public void close() throws IOException {

    }

}
