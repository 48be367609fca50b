/*
 * Parses a rows XML document into one column-name-to-value map per row element, reading each row's
 * attributes and skipping every other event. read walks the events until the closing rows tag and
 * hands each row start tag to readRow, which leaves the reader on that row's end tag. Each map and
 * the returned collection are unmodifiable, and tag names are matched case-insensitively.
 */
package org.xx.armory.db.junit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xx.armory.commons.Validators;

/**
 * 读取{@code <rows>}为根标签的XML文件的工具类，其中每个{@code <row>}标签
 * 的属性名为字段名称，属性值为该列的值。该类不维护任何状态，只使用{@code static}
 * 方式来调用。
 *
 * @see DbUnitTableWriter
 */
public abstract class DbUnitTableReader {
    private static final String ROOT_ELEMENT_NAME = "rows";
    private static final String ROW_ELEMENT_NAME = "row";

    private DbUnitTableReader() {}

    /**
     * 从XML中读取指定表的所有数据，使用推荐的格式（参见{@link DbUnitHelper}）进行编写。
     *
     * @param stream XML输入流
     * @return 解析生成的列名-列值映射集合
     * @throws XMLStreamException 如果在读取的XML语法不正确
     */
    public static Collection<Map<String, String>> read(InputStream stream) throws XMLStreamException {
        Validators.notNull(stream, "stream");
        List<Map<String, String>> ret = new ArrayList<>();
        XMLInputFactory factory = XMLInputFactory.newFactory();
        // 禁止DTD和外部实体，防止XXE
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader reader = factory.createXMLStreamReader(stream);
        // The loop returns only at the closing rows tag. Every event that is neither that tag nor
        // a row start tag is skipped with next, including the rows start tag and any text between
        // rows.
        while (true) {
            if ((reader.isStartElement() && ROW_ELEMENT_NAME.equalsIgnoreCase(reader.getLocalName()))
                    || (reader.isEndElement() && ROOT_ELEMENT_NAME.equalsIgnoreCase(reader.getLocalName()))) {
                if (reader.isEndElement() && ROOT_ELEMENT_NAME.equalsIgnoreCase(reader.getLocalName())) {
                    return Collections.unmodifiableCollection(ret);
                } else {
                    // No next call is needed here: readRow has already moved to the row's end tag,
                    // and the following pass skips that tag.
                    ret.add(readRow(reader));
                }
            } else {
                reader.next();
            }
        }
    }

    /**
     * 从XML中读取数据表的一行，该行需要使用推荐的格式（参见{@link DbUnitHelper}）进行编写。
     *
     * @param reader XML输入流读取器
     * @return 解析生成的列名-列值映射集合
     * @throws XMLStreamException 如果在读取的XML语法不正确
     */
    public static Map<String, String> readRow(XMLStreamReader reader) throws XMLStreamException {
        Validators.notNull(reader, "reader");
        Map<String, String> ret = new HashMap<>();
        // Each attribute becomes one entry keyed by its local name, so any prefix is dropped. For
        // example, <row id="1" name="a"/> gives {id=1, name=a}, and a row without attributes gives
        // an empty map.
        int attributeCount = reader.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            ret.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
        // getElementText advances to this row's end tag and discards the text. Under StAX it
        // throws XMLStreamException if the row contains child elements, so rows must be empty or
        // contain only text.
        reader.getElementText();
        return Collections.unmodifiableMap(ret);
    }
}
