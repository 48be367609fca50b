/*
 * Drives DerbyDbUnitHelper through a round trip on an in-memory database. It creates the database
 * and two tables, loads each table's metadata before reading XML rows into it, inserts the rows
 * and queries them, and writes ITEMS back as XML. It then clears everything and reads that XML
 * into the emptied table through a second helper built on a SimpleDataSource. Finally it requires
 * the written XML to be identical and drops the database.
 */
package org.xx.armory.db.junit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xx.armory.db.impl.SimpleDataSource;
import org.xx.armory.db.junit.impl.DerbyDbUnitHelper;

public class DerbyDbUnitHelperTest {
    private static final String URL = "jdbc:derby:memory:dbunit";
    /**
     * The second row's empty MADE attribute is expected to end up as SQL NULL.
     */
    private static final String ROWS = "<rows><row ID=\"1\" NAME=\"pen\" PRICE=\"1.50\" MADE=\"2020-01-02\"/>"
            + "<row ID=\"2\" NAME=\"cup\" PRICE=\"3.00\" MADE=\"\"/></rows>";
    /**
     * BITS is expected to read back as the bytes 1 and 2, and the empty PIC as null.
     */
    private static final String TAGS = "<rows><row ITEM_ID=\"1\" CODE=\"abc\" BITS=\"AQI=\" PIC=\"\"/></rows>";

    /**
     * Loads the current ITEMS rows from the database, then writes them as UTF-8 XML text.
     */
    private static String writeXml(DbUnitHelper helper) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        helper.load("ITEMS");
        helper.writeXml("ITEMS", out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void loadsWritesAndReadsBackTables() throws Exception {
        // create makes the in-memory database before either helper connects to it.
        DerbyDbUnitHelper.create(URL);
        final DbUnitHelper helper = new DerbyDbUnitHelper(URL, "app", "");
        helper.ddl("CREATE TABLE ITEMS (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(8, 2), MADE DATE)");
        // TAGS.ITEM_ID references ITEMS.ID, so the tag row depends on item 1 existing.
        helper.ddl("CREATE TABLE TAGS (ITEM_ID INTEGER REFERENCES ITEMS (ID), CODE CHAR(3), BITS CHAR(2) FOR BIT DATA, PIC BLOB)");
        helper.loadMetaData("ITEMS");
        helper.loadMetaData("TAGS");
        helper.readXml("ITEMS", new ByteArrayInputStream(ROWS.getBytes(StandardCharsets.UTF_8)));
        helper.readXml("TAGS", new ByteArrayInputStream(TAGS.getBytes(StandardCharsets.UTF_8)));
        helper.insertAll(true);
        // executeQuery gives the first row as an Object[], or null when there is none.
        final Object[] tag = helper.executeQuery("SELECT CODE, BITS, PIC FROM TAGS");
        assertEquals("abc", tag[0]);
        assertArrayEquals(new byte[]{1, 2}, (byte[]) tag[1]);
        assertNull(tag[2]);
        // The extra argument is bound to the ? placeholder.
        assertNull(helper.executeQuery("SELECT MADE FROM ITEMS WHERE ID = ?", 2)[0]);

        assertArrayEquals(new Object[]{"pen", new BigDecimal("1.50")},
                helper.executeQuery("SELECT NAME, PRICE FROM ITEMS WHERE ID = ?", 1));
        assertEquals(2, helper.executeQueryList("SELECT ID FROM ITEMS").size());

        final String xml = writeXml(helper);
        final String[] lines = xml.split("\n");
        // The output has five lines: rows at indices 2 and 3, indented two spaces, and the closing
        // tag last. The first two lines are not checked.
        assertEquals(5, lines.length);
        // PRICE keeps scale 2, and the null MADE of row 2 is written as an empty attribute.
        assertEquals("  <row ID=\"1\" NAME=\"pen\" PRICE=\"1.50\" MADE=\"2020-01-02\"/>", lines[2]);
        assertEquals("  <row ID=\"2\" NAME=\"cup\" PRICE=\"3.00\" MADE=\"\"/>", lines[3]);
        assertEquals("</rows>", lines[4]);

        helper.clearAll();
        // After clearAll the table has no row, so executeQuery returns null.
        assertNull(helper.executeQuery("SELECT * FROM ITEMS"));

        // what writeXml wrote, read back through the helper over a data source, into the empty table
        final SimpleDataSource dataSource = new SimpleDataSource();
        dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        dataSource.setUrl(URL);
        dataSource.initialize();
        // The second helper gets its connections from a data source instead of a URL.
        final DbUnitHelper other = new DerbyDbUnitHelper(dataSource);
        other.loadMetaData("ITEMS");
        other.readXml("ITEMS", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        other.insertAll(false);
        // Exact text equality shows that reading and writing the XML loses nothing.
        assertEquals(xml, writeXml(other));
        dataSource.dispose();
        // drop removes the in-memory database after its data source is disposed.
        DerbyDbUnitHelper.drop(URL);
    }
}
