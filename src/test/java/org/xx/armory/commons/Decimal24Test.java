/*
 * Checks Decimal24 arithmetic results, the 24-digit division, integer truncation and equality.
 */
package org.xx.armory.commons;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class Decimal24Test {
    @Test
    public void computesWithFixedPrecision() {
        // Results carry the scale of the operands: 1.20 + 0.1 gives 1.30.
        assertEquals(new BigDecimal("1.30"), Decimal24.of("1.20").add(new BigDecimal("0.1")).decimalValue());
        assertEquals(new BigDecimal("125.0"), Decimal24.of("12.50").multiply(10).decimalValue());
        // Division keeps 24 fractional digits.
        assertEquals(new BigDecimal("0.333333333333333333333333"), Decimal24.of(1).divide(3).decimalValue());
        assertEquals(new BigDecimal("-1.5"), Decimal24.of("1").subtract(2.5).decimalValue());
        // intValue truncates, so 3.99 becomes 3.
        assertEquals(3, Decimal24.of("3.99").intValue());
        assertEquals(Decimal24.of("2.0"), Decimal24.of("2.0"));
        // A quotient must equal, and hash like, the same value built directly.
        final Decimal24 tenth = Decimal24.of(100).divide(10);
        assertEquals(Decimal24.of(10), tenth);
        assertEquals(Decimal24.of(10).hashCode(), tenth.hashCode());
    }
}
