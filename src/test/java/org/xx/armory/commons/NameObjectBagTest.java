/*
 * Checks NameObjectBag's typed readers, defaults and copying, and which entries PropertiesSection
 * passes into a Properties object.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.xx.armory.config.PropertiesSection;

public class NameObjectBagTest {
    @Test
    public void convertsStoredValues() {
        final NameObjectBag bag = new NameObjectBag();
        // The padded value is read back trimmed, by both the numeric readers and getString.
        bag.putString("n", " 12 ");
        // A blank string is not stored at all.
        bag.putString("blank", "  ");
        // The text "yes" is read as true.
        bag.putObject("flag", "yes");
        // A date with an offset is parsed to 1577934245000 ms.
        bag.putObject("date", "2020-01-02 03:04:05 +0000");
        // Read by getBytes as Base64.
        bag.putObject("bytes", "AQI=");
        bag.putObject("unit", "SECONDS");
        bag.add(new NameObject("decimal", "1.5"));

        assertEquals(12, bag.getInteger("n", 0));
        assertEquals(12L, bag.getLong("n", 0L));
        assertFalse(bag.containsName("blank"));
        assertEquals("", bag.getString("missing"));
        assertEquals(3, bag.getInteger("missing", 3));
        assertTrue(bag.getBoolean("flag", false));
        assertEquals(new Date(1577934245000L), bag.getDate("date", null));
        assertArrayEquals(new byte[]{1, 2}, bag.getBytes("bytes", null));
        assertEquals(TimeUnit.SECONDS, bag.getEnum(TimeUnit.class, "unit", null));
        assertEquals(new BigDecimal("1.5"), bag.getDecimal("decimal", null));
        // "SECONDS" is not a number, so the default 9 is returned.
        assertEquals(new BigDecimal("9"), bag.getDecimal("unit", new BigDecimal("9")));

        // The copy is independent: clearing "n" in it leaves the original's value.
        final NameObjectBag copy = new NameObjectBag(bag);
        copy.putObject("n", null);
        assertNull(copy.getObject("n"));
        assertEquals("12", bag.getString("n"));
        final Map<String, Object> count = new HashMap<>();
        bag.forEach(item -> count.put(item.getName(), item.getObject()));
        // Six entries remain: the blank one never stored.
        assertEquals(6, count.size());
    }

    @Test
    public void propertiesSectionCopiesIntoProperties() {
        // properties() leaves out the empty value, so only "url" is present.
        final PropertiesSection section = new PropertiesSection();
        section.setProperty("url", "jdbc:x");
        section.setProperty("empty", "");
        assertEquals("jdbc:x", section.getProperty("url"));
        assertEquals(1, section.properties().size());
        assertEquals("jdbc:x", section.properties().getProperty("url"));
    }
}
