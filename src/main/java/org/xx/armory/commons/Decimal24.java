/*
 * Wraps a BigDecimal so it can be used as a java.lang.Number, with static of factories that accept
 * text, primitives or a BigDecimal. The arithmetic methods do not create new instances: each one
 * replaces the wrapped value and returns this, so calls can be chained and every holder of the
 * same instance sees the change. Addition, subtraction and multiplication are exact. Division
 * rounds to 24 significant digits, except when the divisor is a power of ten from 10 to 10000, in
 * which case the decimal point is moved exactly. equals and hashCode compare numeric value and
 * ignore scale.
 */
package org.xx.armory.commons;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * for saving money or other scenario needing high-precision.
 */
public final class Decimal24 extends Number {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Used only by divide(BigDecimal): quotients keep 24 significant digits and round half to
     * even, e.g. 1 divided by 3 gives 0.333333333333333333333333 with twenty-four threes.
     */
    private static final MathContext CONTEXT = new MathContext(24, RoundingMode.HALF_EVEN);
    
    /**
     * Not final, because every add, subtract, multiply and divide call stores a new BigDecimal
     * here.
     */
    private BigDecimal value;
    
    // ------------------------------------------------------------------------
    
    private Decimal24(BigDecimal value) {
        // A null argument becomes zero, so of((BigDecimal) null) behaves as 0 and the field never
        // starts out null.
        this.value = (value != null) ? value : BigDecimal.ZERO;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * create an instance.
     * 
     * @param value value to set
     * @return Decimal24 instance
     */
    public static Decimal24 of(BigDecimal value) {
        return new Decimal24(value);
    }
    
    /**
     * create an instance.
     * 
     * @param value value to set
     * @return Decimal24 instance
     */
    public static Decimal24 of(String value) {
        // Surrounding whitespace is trimmed before parsing, so " 12.50 " gives 12.50 with scale 2;
        // text that is not a number makes the BigDecimal constructor throw NumberFormatException.
        return new Decimal24(new BigDecimal(Validators.notBlank(value, "value").trim()));
    }
    
    /**
     * create an instance.
     * 
     * @param value value to set
     * @return Decimal24 instance
     */
    public static Decimal24 of(int value) {
        return new Decimal24(BigDecimal.valueOf(value));
    }
    
    /**
     * create an instance.
     * 
     * @param value value to set
     * @return Decimal24 instance
     */
    public static Decimal24 of(long value) {
        return new Decimal24(BigDecimal.valueOf(value));
    }
    
    /**
     * create an instance.
     * 
     * @param value value to set
     * @return Decimal24 instance
     */
    public static Decimal24 of(double value) {
        // BigDecimal.valueOf(double) goes through Double.toString, so 0.1 becomes exactly 0.1 and
        // not the binary expansion of the double.
        return new Decimal24(BigDecimal.valueOf(value));
    }
    
    /**
     * create an instance.
     * 
     * @param value value to set
     * @return Decimal24 instance
     */
    public static Decimal24 of(float value) {
        // There is no float overload of BigDecimal.valueOf, so the float is widened to double
        // first; 0.1f therefore becomes 0.10000000149011612.
        return new Decimal24(BigDecimal.valueOf(value));
    }
    
    // ------------------------------------------------------------------------
    
    /** @see java.lang.Number#intValue() */
    @Override
    public int intValue() {
        // BigDecimal.intValue drops the fraction, e.g. 7.9 gives 7; the same truncation applies to
        // longValue below.
        return this.value.intValue();
    }
    
    // ------------------------------------------------------------------------
    
    /** @see java.lang.Number#longValue() */
    @Override
    public long longValue() {
        return this.value.longValue();
    }
    
    // ------------------------------------------------------------------------
    
    /** @see java.lang.Number#floatValue() */
    @Override
    public float floatValue() {
        return this.value.floatValue();
    }
    
    // ------------------------------------------------------------------------
    
    /** @see java.lang.Number#doubleValue() */
    @Override
    public double doubleValue() {
        return this.value.doubleValue();
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * 提供 BigDecimal 类型的值
     */
    public final BigDecimal decimalValue() {
        // Returns the wrapped object itself. BigDecimal is immutable and later arithmetic replaces
        // the field, so a value returned earlier keeps the number it had at the time of the call.
        return this.value;
    }
    
    // ------------------------------------------------------------------------
    
    public final Decimal24 add(BigDecimal value) {
        if (value != null) {
            // A null argument leaves the value unchanged and is not an error; the same applies to
            // every BigDecimal and Decimal24 overload below.
            this.value = this.value.add(value);
        }
        return this;
    }
    
    public final Decimal24 add(Decimal24 value) {
        if (value != null) {
            this.value = this.value.add(value.value);
        }
        return this;
    }
    
    public final Decimal24 add(int value) {
        // Primitive overloads have no null case and always change the value, e.g. 1.5 plus 2 gives
        // 3.5.
        this.value = this.value.add(BigDecimal.valueOf(value));
        return this;
    }
    
    public final Decimal24 add(long value) {
        this.value = this.value.add(BigDecimal.valueOf(value));
        return this;
    }
    
    public final Decimal24 add(float value) {
        this.value = this.value.add(BigDecimal.valueOf(value));
        return this;
    }
    
    public final Decimal24 add(double value) {
        this.value = this.value.add(BigDecimal.valueOf(value));
        return this;
    }
    
    // ------------------------------------------------------------------------
    
    public final Decimal24 subtract(BigDecimal value) {
        if (value != null) {
            this.value = this.value.subtract(value);
        }
        return this;
    }
    
    public final Decimal24 subtract(Decimal24 value) {
        if (value != null) {
            this.value = this.value.subtract(value.value);
        }
        return this;
    }
    
    public final Decimal24 subtract(int value) {
        this.value = this.value.subtract(BigDecimal.valueOf(value));
        return this;
    }
    
    public final Decimal24 subtract(long value) {
        this.value = this.value.subtract(BigDecimal.valueOf(value));
        return this;
    }
    
    public final Decimal24 subtract(float value) {
        this.value = this.value.subtract(BigDecimal.valueOf(value));
        return this;
    }
    
    public final Decimal24 subtract(double value) {
        this.value = this.value.subtract(BigDecimal.valueOf(value));
        return this;
    }
    
    // ------------------------------------------------------------------------
    
    public final Decimal24 multiply(BigDecimal value) {
        if (value != null) {
            // This is an unrounded product, so the scale grows with each call: 1.5 times 1.5 gives
            // 2.25, and 1.25 times 1.25 gives 1.5625.
            this.value = this.value.multiply(value);
        }
        return this;
    }
    
    public final Decimal24 multiply(Decimal24 value) {
        // Delegates to the BigDecimal overload, so a null Decimal24 also leaves the value
        // unchanged.
        return multiply(value != null ? value.value : null);
    }
    
    public final Decimal24 multiply(int value) {
        switch (value) {
        case 1:
            break;
        case 10:
            // Powers of ten shift the decimal point instead of multiplying. The scale never goes
            // below zero, so 1.5 times 10 gives 15 and 5 times 100 gives 500.
            this.value = this.value.movePointRight(1);
            break;
        case 100:
            this.value = this.value.movePointRight(2);
            break;
        case 1000:
            this.value = this.value.movePointRight(3);
            break;
        case 10000:
            this.value = this.value.movePointRight(4);
            break;
        default:
            // Any other factor, including 0 and negative numbers, takes the exact BigDecimal
            // multiply path.
            return multiply(BigDecimal.valueOf(value));
        }
        return this;
    }
    
    public final Decimal24 multiply(long value) {
        // Uses the same fast path as the int overload, written as if-else because a switch cannot
        // take a long.
        if (value != 1) {
            if (value == 10) {
                this.value = this.value.movePointRight(1);
            } else if (value == 100) {
                this.value = this.value.movePointRight(2);
            } else if (value == 1000) {
                this.value = this.value.movePointRight(3);
            } else if (value == 10000) {
                this.value = this.value.movePointRight(4);
            } else {
                return multiply(BigDecimal.valueOf(value));
            }
        }
        return this;
    }
    
    public final Decimal24 multiply(float value) {
        return multiply(BigDecimal.valueOf(value));
    }
    
    public final Decimal24 multiply(double value) {
        return multiply(BigDecimal.valueOf(value));
    }
    
    // ------------------------------------------------------------------------
    
    public final Decimal24 divide(BigDecimal value) {
        if (value != null) {
            // This is the only rounding point in the class. A zero divisor makes BigDecimal.divide
            // throw ArithmeticException.
            this.value = this.value.divide(value, CONTEXT);
        }
        return this;
    }
    
    public final Decimal24 divide(Decimal24 value) {
        return divide(value != null ? value.value : null);
    }
    
    public final Decimal24 divide(int value) {
        switch (value) {
        case 1:
            break;
        case 10:
            // Moving the point is exact and does not use CONTEXT, so dividing 12.34 by 100 gives
            // 0.1234 even when the result has more than 24 digits; dividing by 3 instead rounds.
            this.value = this.value.movePointLeft(1);
            break;
        case 100:
            this.value = this.value.movePointLeft(2);
            break;
        case 1000:
            this.value = this.value.movePointLeft(3);
            break;
        case 10000:
            this.value = this.value.movePointLeft(4);
            break;
        default:
            // divide(0) reaches this line and then throws ArithmeticException from
            // divide(BigDecimal).
            return divide(BigDecimal.valueOf(value));
        }
        return this;
    }
    
    public final Decimal24 divide(long value) {
        if (value != 1) {
            if (value == 10) {
                this.value = this.value.movePointLeft(1);
            } else if (value == 100) {
                this.value = this.value.movePointLeft(2);
            } else if (value == 1000) {
                this.value = this.value.movePointLeft(3);
            } else if (value == 10000) {
                this.value = this.value.movePointLeft(4);
            } else {
                return divide(BigDecimal.valueOf(value));
            }
        }
        return this;
    }
    
    public final Decimal24 divide(float value) {
        return divide(BigDecimal.valueOf(value));
    }
    
    public final Decimal24 divide(double value) {
        return divide(BigDecimal.valueOf(value));
    }
    
    // ------------------------------------------------------------------------
    
    /** @see java.lang.Object#hashCode() */
    @Override
    public int hashCode() {
        // Trailing zeros are stripped so that values equal under compareTo hash alike: 2.0 and
        // 2.00 both hash as 2.
        return (this.value == null) ? 0 : this.value.stripTrailingZeros().hashCode();
    }
    
    /** @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Decimal24)) {
            return false;
        }
        Decimal24 other = (Decimal24) obj;
        // compareTo ignores scale, so of("2.0").equals(of("2.00")) is true, unlike
        // BigDecimal.equals.
        return this.value.compareTo(other.value) == 0;
    }
    
    // ------------------------------------------------------------------------
    
    /** @see java.lang.Object#toString() */
    @Override
    public String toString() {
        // BigDecimal.toString may use exponent notation, e.g. of("1E+3") prints "1E+3" and not
        // "1000".
        return (this.value != null) ? this.value.toString() : "";
    }
    
}
