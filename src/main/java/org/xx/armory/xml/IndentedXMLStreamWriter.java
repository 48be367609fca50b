/*
 * Wraps another StAX writer so that its output is broken into lines and indented, tracking nesting
 * in depth and whether the current element holds element children in hasChildren. Each start or
 * empty element first writes a newline plus two spaces per level. An end tag gets its own line
 * only when the element it closes held a child element. The whitespace goes out as ordinary
 * character data on the wrapped writer, and every other call is forwarded unchanged without
 * touching either field.
 */
package org.xx.armory.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xx.armory.commons.Validators;

/**
 * 带缩进的XML写入器，包装另一个{@link XMLStreamWriter}，在每个开始标签、空标签以及包含子元素的结束标签之前换行并缩进。
 */
public final class IndentedXMLStreamWriter implements XMLStreamWriter {
    /**
     * Indent unit for one nesting level; newLine repeats it depth times.
     */
    private static final String INDENT = "  ";

    /**
     * Receives every call, including the whitespace this class adds.
     */
    private final XMLStreamWriter writer;

    /** 当前元素的嵌套深度。 */
    private int depth = 0;

    /** 当前元素是否已写入子元素。 */
    private boolean hasChildren = false;

    public IndentedXMLStreamWriter(XMLStreamWriter writer) {
        this.writer = Validators.notNull(writer, "writer");
    }

    /**
     * Writes the newline and the indent as a single character event; level must not be negative,
     * or String.repeat throws.
     */
    private void newLine(int level) throws XMLStreamException {
        writer.writeCharacters("\n" + INDENT.repeat(level));
    }

    /**
     * Used by every start and empty element: it puts the tag on a fresh line at the current depth
     * and clears hasChildren, because the new element has no children yet.
     */
    private void beforeStart() throws XMLStreamException {
        newLine(depth);
        hasChildren = false;
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        // Decrementing first makes the closing tag line up with its start tag, and setting
        // hasChildren afterwards tells the enclosing element that it has a child. Trace for a root
        // holding one empty child: the root start writes a newline and depth becomes 1; the child
        // writes a newline and two spaces and sets hasChildren; the root end drops depth to 0 and
        // writes a newline before the closing tag.
        depth--;
        if (hasChildren) {
            newLine(depth);
        }
        writer.writeEndElement();
        hasChildren = true;
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement(localName);
        // Depth rises only after the tag is written, so the start tag itself is indented at its
        // parent's level.
        depth++;
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement(namespaceURI, localName);
        depth++;
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        beforeStart();
        writer.writeStartElement(prefix, localName, namespaceURI);
        depth++;
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        beforeStart();
        writer.writeEmptyElement(namespaceURI, localName);
        // An empty element has no end event, so depth stays the same and hasChildren is set here
        // to mark the parent as having a child.
        hasChildren = true;
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        beforeStart();
        writer.writeEmptyElement(prefix, localName, namespaceURI);
        hasChildren = true;
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        beforeStart();
        writer.writeEmptyElement(localName);
        hasChildren = true;
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        writer.writeEndDocument();
    }

    @Override
    public void close() throws XMLStreamException {
        writer.close();
    }

    @Override
    public void flush() throws XMLStreamException {
        writer.flush();
    }

    /**
     * Attributes and namespaces pass straight through; they belong to the start tag just written,
     * so no whitespace is added.
     */
    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        writer.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        writer.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        writer.writeDefaultNamespace(namespaceURI);
    }

    /**
     * Comments and processing instructions leave both fields unchanged, so they are not indented
     * and do not move the closing tag to a new line.
     */
    @Override
    public void writeComment(String data) throws XMLStreamException {
        writer.writeComment(data);
    }

    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException {
        writer.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        writer.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        writer.writeCData(data);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException {
        writer.writeDTD(dtd);
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException {
        writer.writeEntityRef(name);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        writer.writeStartDocument(version);
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        writer.writeStartDocument(encoding, version);
    }

    /**
     * Text also leaves hasChildren alone, so an element holding only text closes on the same line
     * as its start tag.
     */
    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        writer.writeCharacters(text);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        writer.writeCharacters(text, start, len);
    }

    @Override
    public String getPrefix(String uri) throws XMLStreamException {
        return writer.getPrefix(uri);
    }

    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        writer.setPrefix(prefix, uri);
    }

    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException {
        writer.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext(context);
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        return writer.getNamespaceContext();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        return writer.getProperty(name);
    }
}
