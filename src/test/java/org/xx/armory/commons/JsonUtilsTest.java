/*
 * Checks JsonUtils output for a bean, a map with null and byte values, and Optional values.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Test;

public class JsonUtilsTest {
    /**
     * getNote returns null, so the expected JSON shows that null bean properties are omitted.
     */
    public static final class Order {
        public String getName() {
            return "pen";
        }

        public Decimal24 getPrice() {
            return Decimal24.of("1.50");
        }

        public BigDecimal getTax() {
            return new BigDecimal("0.10");
        }

        public List<Integer> getSizes() {
            return List.of(1, 2);
        }

        public boolean isPaid() {
            return true;
        }

        public Date getMade() {
            return new Date(1000L);
        }

        public String getNote() {
            return null;
        }
    }

    /**
     * Whitespace is stripped so the assertions do not depend on pretty-printing.
     */
    private static String compact(String json) {
        return json.replaceAll("\\s", "");
    }

    @Test
    public void writesBeansMapsAndValues() {
        // Keys come out sorted, Date as epoch milliseconds, both decimal types as strings that
        // keep trailing zeros, and isPaid as "paid".
        assertEquals("{\"made\":1000,\"name\":\"pen\",\"paid\":true,\"price\":\"1.50\",\"sizes\":[1,2],\"tax\":\"0.10\"}",
                compact(JsonUtils.toJson(new Order())));
        final Map<String, Object> map = new LinkedHashMap<>();
        map.put("a", null);
        map.put("b", new byte[]{1, 2, 3});
        // In a map a null value is kept as null, and a byte array is written as Base64: {1, 2, 3}
        // becomes "AQID".
        assertEquals("{\"a\":null,\"b\":\"AQID\"}", compact(JsonUtils.toJson(map)));
        // Optional is unwrapped: empty becomes null and a present value becomes the value itself.
        assertEquals("null", JsonUtils.toJson(Optional.empty()));
        assertEquals("12", JsonUtils.toJson(Optional.of(12)));
    }
}
