/*
 * Serializes rows into the same rows XML that DbUnitTableReader parses. It writes one indented
 * document with a rows root and, for each row, an empty row element whose attributes pair the i-th
 * column name with the i-th row value. The writer is flushed and closed in finally. Closing a StAX
 * writer does not close the stream beneath it, so the caller still owns that stream.
 */
package org.xx.armory.db.junit;

import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xx.armory.xml.IndentedXMLStreamWriter;

/**
 * 将一个表中的数据列-值对集合写入到{@code <rows>}为根标签的XML文件中，其中每个
 * {@code <row />}标签的属性名为字段名称，属性值为该列的值。
 * <p>该类是一个工具类，仅提供静态的方法调用。</p>
 * <p>该类不维护任何状态，只使用{@code static}方式来调用。</p>
 *
 * @see DbUnitTableReader
 */
public final class DbUnitTableWriter {
    private static final String ROOT_ELEMENT_NAME = "rows";
    private static final String ROW_ELEMENT_NAME = "row";

    private DbUnitTableWriter() {
        // Throwing blocks instantiation even through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * 将指定表的{@link DbUnitHelper.Column 元数据}集合和{@link DbUnitHelper.Row 数据}写入到XML中，
     * 该方法使用了推荐的格式（参见{@link DbUnitHelper}）来写数据。
     *
     * @param tableName 表名
     * @param columns   字段元数据集合
     * @param rows      数据集合
     * @param stream    写入的目标数据流
     * @throws XMLStreamException 如果数据在写入过程中产生错误
     */
    public static void write(String tableName, DbUnitHelper.Column[] columns,
                             DbUnitHelper.Row[] rows, OutputStream stream)
            throws XMLStreamException {
        XMLStreamWriter writer = null;
        try {
            writer = new IndentedXMLStreamWriter(XMLOutputFactory.newFactory()
                    .createXMLStreamWriter(stream));
            writer.writeStartDocument("utf-8", "1.0");
            writer.writeStartElement(ROOT_ELEMENT_NAME);
            // Null or empty rows produce an empty rows element; columns is only read when a row is
            // actually written.
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    writeRow(writer, i, columns, rows[i]);
                }
            }
            writer.writeEndElement();
            writer.writeEndDocument();
        } finally {
            if (writer != null) {
                // Flushing before close pushes buffered output to the stream even if writing
                // stopped partway through.
                writer.flush();
                writer.close();
            }
        }
    }

    private static void writeRow(XMLStreamWriter writer, int rowIndex, DbUnitHelper.Column[] columns,
                                 DbUnitHelper.Row row)
            throws XMLStreamException {
        writer.writeEmptyElement(ROW_ELEMENT_NAME);
        // Each row must hold at least columns.length values, or get throws
        // ArrayIndexOutOfBoundsException. For columns id and name and row ["1","a"], this emits
        // <row id="1" name="a"/>.
        for (int i = 0; i < columns.length; i++) {
            writer.writeAttribute(columns[i].getName(), row.get(i));
        }
    }
}
