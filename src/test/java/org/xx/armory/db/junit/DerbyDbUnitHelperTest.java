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
    private static final String ROWS = "<rows><row ID=\"1\" NAME=\"pen\" PRICE=\"1.50\" MADE=\"2020-01-02\"/>"
            + "<row ID=\"2\" NAME=\"cup\" PRICE=\"3.00\" MADE=\"\"/></rows>";

    private static String writeXml(DbUnitHelper helper) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        helper.load("ITEMS");
        helper.writeXml("ITEMS", out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void loadsWritesAndReadsBackTables() throws Exception {
        DerbyDbUnitHelper.create(URL);
        final DbUnitHelper helper = new DerbyDbUnitHelper(URL, "app", "");
        helper.ddl("CREATE TABLE ITEMS (ID INTEGER, NAME VARCHAR(20), PRICE DECIMAL(8, 2), MADE DATE)");
        helper.loadMetaData("ITEMS");
        helper.readXml("ITEMS", new ByteArrayInputStream(ROWS.getBytes(StandardCharsets.UTF_8)));
        helper.insertAll(true);

        assertArrayEquals(new Object[]{"pen", new BigDecimal("1.50")},
                helper.executeQuery("SELECT NAME, PRICE FROM ITEMS WHERE ID = ?", 1));
        assertEquals(2, helper.executeQueryList("SELECT ID FROM ITEMS").size());

        final String xml = writeXml(helper);
        final String[] lines = xml.split("\n");
        assertEquals(5, lines.length);
        assertEquals("  <row ID=\"1\" NAME=\"pen\" PRICE=\"1.50\" MADE=\"2020-01-02\"/>", lines[2]);
        assertEquals("  <row ID=\"2\" NAME=\"cup\" PRICE=\"3.00\" MADE=\"\"/>", lines[3]);
        assertEquals("</rows>", lines[4]);

        helper.clearAll();
        assertNull(helper.executeQuery("SELECT * FROM ITEMS"));

        // what writeXml wrote, read back through the helper over a data source, into the empty table
        final SimpleDataSource dataSource = new SimpleDataSource();
        dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        dataSource.setUrl(URL);
        dataSource.initialize();
        final DbUnitHelper other = new DerbyDbUnitHelper(dataSource);
        other.loadMetaData("ITEMS");
        other.readXml("ITEMS", new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        other.insertAll(false);
        assertEquals(xml, writeXml(other));
        dataSource.dispose();
        DerbyDbUnitHelper.drop(URL);
    }
}
