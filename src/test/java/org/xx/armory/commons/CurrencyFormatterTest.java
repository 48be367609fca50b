/*
 * Checks Chinese uppercase amount wording, especially where runs of zeros become a single 零.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class CurrencyFormatterTest {
    private static String hz(String amount) {
        return CurrencyFormatter.toHz(new BigDecimal(amount));
    }

    @Test
    public void writesAmountsInChinese() {
        assertEquals("零元", hz("0"));
        assertEquals("壹元整", hz("1"));
        // The zeros in the hundreds and tens places of 1001 are written as one 零.
        assertEquals("壹仟零壹元贰角叁分", hz("1001.23"));
        assertEquals("壹拾万元整", hz("100000"));
        assertEquals("壹亿元整", hz("100000000"));
        // A gap that crosses the 万 group collapses to one 零, while a nonzero 万 group keeps its
        // unit.
        assertEquals("壹亿零壹元整", hz("100000001"));
        assertEquals("壹亿零壹万元整", hz("100010000"));
        assertEquals("伍角", hz("0.5"));
        // Zero has no 整 suffix, and null yields an empty string.
        assertEquals("", CurrencyFormatter.toHz(null));
    }
}
