package org.xx.armory.commons;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common validators to validate method arguments.
 */
public final class Validators {

  /**
   * Only static validators live here, so the class is final and cannot be instantiated.
   */
  private Validators() {
  }

  /**
   * Validates variable against {@code null} value.
   *
   * @param <T> The variable type
   * @param v The variable
   * @param argName An optional argument name
   *
   * @return The non-null variable
   * @throws IllegalArgumentException If variable is null
   */
  public static <T> T notNull(final T v, final String argName) {
    // Returns the same reference, so callers can validate and assign in one expression, as the
    // setters in Configuration do.
    if (v == null) {
      // A null name falls back to a generic message; a given name is trimmed before it is quoted.
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    return v;
  }

  /**
   * Validates string against blank string.
   *
   * @param v The string variable
   * @param argName An optional argument name
   *
   * @return The trimmed variable
   * @throws IllegalArgumentException If variable is null or blank
   */
  public static String notBlank(final String v, final String argName) {
    // Null is reported apart from blank so the message says which rule failed.
    if (v == null) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    // The trimmed value is what is both tested and returned. For example, "  ab " yields "ab", and
    // "   " is rejected as blank.
    final String nt = v.trim();
    if (nt.isEmpty()) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be blank", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be blank");
    }
    return nt;
  }

  /**
   * Validates array against {@code null} or empty array.
   * <p>
   * This method has the same effect as {@link #notEmpty(Object[], String)}, except the signature useful for varargs
   * methods.<br>
   * Example:
   * </p>
   * 
   * <pre>
   * public final class Array&lt;E extends Object&gt; {
   *   public Array(final E[] array) {
   *     this.array = notEmpty(array, &quot;array&quot;);
   *   }
   *   public Array(final E... elements) {
   *     this.array = notEmpty(elements, &quot;elements&quot;);
   *   }
   * }
   * </pre>
   * 
   * @param <E> The array element type
   * @param v The array variable
   * @param argName An optional argument name
   * 
   * @return The non-null, not empty array variable
   * @throws IllegalArgumentException If {@code v} is null or the array is empty
   */
  public static <E extends Object> E[] notEmpty(final E[] v, final String argName) {
    // Null and zero length are checked in that order, so a null array never reaches the length
    // read.
    if (v == null) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    if (v.length == 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be empty", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be empty");
    }
    return v;
  }

  /**
   * Validates character array against {@code null} or empty array.
   *
   * @param v The array variable
   * @param argName An optional argument name
   * 
   * @return The non-null, not empty array variable
   * @throws IllegalArgumentException If {@code v} is null or the array is empty
   * @see #notEmpty(Object[], String)
   */
  public static char[] notEmpty(final char[] v, final String argName) {
    // Same rules as the object-array overload; primitive arrays need their own overloads because
    // they cannot bind to E[].
    if (v == null) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    if (v.length == 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be empty", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be empty");
    }
    return v;
  }

  /**
   * Validates byte array against {@code null} or empty array.
   *
   * @param v The array variable
   * @param argName An optional argument name
   * 
   * @return The non-null, not empty array variable
   * @throws IllegalArgumentException If {@code v} is null or the array is empty
   * @see #notEmpty(Object[], String)
   */
  public static byte[] notEmpty(final byte[] v, final String argName) {
    if (v == null) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    if (v.length == 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be empty", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be empty");
    }
    return v;
  }

  /**
   * Validates integer array against {@code null} or empty array.
   *
   * @param v The array variable
   * @param argName An optional argument name
   * 
   * @return The non-null, not empty array variable
   * @throws IllegalArgumentException If {@code v} is null or the array is empty
   * @see #notEmpty(Object[], String)
   */
  public static int[] notEmpty(final int[] v, final String argName) {
    if (v == null) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    if (v.length == 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be empty", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be empty");
    }
    return v;
  }

  /**
   * Validates long array against {@code null} or empty array.
   *
   * @param v The array variable
   * @param argName An optional argument name
   * 
   * @return The non-null, not empty array variable
   * @throws IllegalArgumentException If {@code v} is null or the array is empty
   * @see #notEmpty(Object[], String)
   */
  public static long[] notEmpty(final long[] v, final String argName) {
    if (v == null) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be null", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be null");
    }
    if (v.length == 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("argument \"%s\" cannot be empty", argName.trim()));
      }
      throw new IllegalArgumentException("argument cannot be empty");
    }
    return v;
  }

  /**
   * Validates index that {@code i >= 0} and {@code i <= Integer.MAX_VALUE}.
   *
   * @param index The index variable
   * @param argName An optional argument name
   *
   * @return The valid index
   * @throws IndexOutOfBoundsException Index is out of bounds
   */
  public static int validIndex(final int index, final String argName) {
    // Only the lower bound is checked; any non-negative int passes. Unlike the other validators,
    // the name is not trimmed here.
    if (index < 0) {
      if (argName == null) {
        throw new IndexOutOfBoundsException(String.format("invalid index : %s", index));
      }
      else {
        throw new IndexOutOfBoundsException(String.format("invalid index value of \"%s\": %s", argName, index));
      }
    }
    return index;
  }

  /**
   * Validates index for array etc.
   *
   * @param index The index variable
   * @param argName An optional argument name
   * @param upper The upper boundary index
   *
   * @return The valid index
   * @throws IndexOutOfBoundsException Index is out of bounds
   */
  public static int validIndex(final int index, final String argName, final int upper) {
    // Both bounds are inclusive: with upper 5, indexes 0 to 5 pass and 6 fails. To validate
    // against an array of length n, pass n - 1.
    if (index < 0 || index > upper) {
      if (argName == null) {
        throw new IndexOutOfBoundsException(String.format("invalid index : %s, upper is %d", index, upper));
      }
      else {
        throw new IndexOutOfBoundsException(String
            .format("invalid index value of \"%s\": %s, upper is %d", argName, index, upper));
      }
    }
    return index;
  }

  /**
   * Validates integer number is greater than specified minimum value.
   *
   * @param v the number variable
   * @param argName An optional argument name
   * @param min The minimum value
   * @return The valid number
   * @throws IllegalArgumentException Parameter {@code v} is less than or equal to {@code min}
   */
  public static int greaterThan(final int v, final String argName, final int min) {

    // The test is strict: with min 0, a value of 0 is rejected and 1 is accepted.
    if (v <= min) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("invalid value of \"%s\": %d, should > %d", argName, v, min));
      }
      throw new IllegalArgumentException(String.format("invalid value: %d, should > %d", v, min));
    }
    return v;
  }

  /**
   * Validates long number is greater than specified minimum value.
   *
   * @param v the number variable
   * @param argName An optional argument name
   * @param min The minimum value
   * @return The valid number
   * @throws IllegalArgumentException Parameter {@code v} is less than or equal to {@code min}
   */
  public static long greaterThan(final long v, final String argName, final long min) {

    if (v <= min) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("invalid value of \"%s\": %d, should > %d", argName, v, min));
      }
      throw new IllegalArgumentException(String.format("invalid value: %d, should > %d", v, min));
    }
    return v;
  }

  /**
   * Validates integer number is greater than or equal to specified minimum value.
   *
   * @param v the number variable
   * @param argName An optional argument name
   * @param min The minimum value
   * @return The valid number
   * @throws IllegalArgumentException Parameter {@code v} is less than {@code min}
   */
  public static int greaterThanOrEqual(final int v, final String argName, final int min) {

    // Inclusive bound: with min 0, a value of 0 passes and -1 fails.
    if (v < min) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("invalid value of \"%s\": %d, should >= %d", argName, v, min));
      }
      throw new IllegalArgumentException(String.format("invalid value: %d, should >= %d", v, min));
    }
    return v;
  }

  /**
   * Validates long number is greater than or equal to specified minimum value.
   *
   * @param v the number variable
   * @param argName An optional argument name
   * @param min The minimum value
   * @return The valid number
   * @throws IllegalArgumentException Parameter {@code v} is less than {@code min}
   */
  public static long greaterThanOrEqual(final long v, final String argName, final long min) {

    if (v < min) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("invalid value of \"%s\": %d, should >= %d", argName, v, min));
      }
      throw new IllegalArgumentException(String.format("invalid value: %d, should >= %d", v, min));
    }
    return v;
  }

  /**
   * Validates generic value is greater than specified minimum value.
   *
   * @param <T> The value type
   * @param v The value variable
   * @param argName An optional argument name
   * @param min The minimum value
   * @return The valid value
   * @throws IllegalArgumentException If {@code v} is null, or is less than or equal to {@code min}
   */
  public static <T extends Comparable<T>> T greaterThan(final T v, final String argName, final T min) {

    // A null value fails here with the same argument name, before compareTo can be called on it.
    notNull(v, argName);
    // Ordering comes from the type's own compareTo, so the result is only as consistent as that
    // method.
    if (v.compareTo(min) <= 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("invalid value of \"%s\": %s, should > %s", argName, v, min));
      }
      throw new IllegalArgumentException(String.format("invalid value: %s, should > %s", v, min));
    }
    return v;
  }

  /**
   * Validates generic value is greater than or equal to specified minimum value.
   *
   * @param <T> The value type
   * @param v The value variable
   * @param argName An optional argument name
   * @param min The minimum value
   * @return The valid value
   * @throws IllegalArgumentException If {@code v} is null, or is less than {@code min}
   */
  public static <T extends Comparable<T>> T greaterThanOrEqual(final T v, final String argName, final T min) {

    // Null is rejected first for the same reason as in greaterThan; only a result below zero
    // fails.
    notNull(v, argName);
    if (v.compareTo(min) < 0) {
      if (argName != null) {
        throw new IllegalArgumentException(String.format("invalid value of \"%s\": %s, should > %s", argName, v, min));
      }
      throw new IllegalArgumentException(String.format("invalid value: %s, should > %s", v, min));
    }
    return v;
  }

  /**
   * Validates the first date be after the second.
   * 
   * <b>This method exhibits undefined behaviour if any date is mutated during execution.</b>
   * 
   * @param d1 The first date
   * @param d2 The second date
   * @param argName1 An optional argument name of the first date
   * @param argName2 An optional argument name of the second date
   * 
   * @throws IllegalArgumentException If any date is null, or the first date be before or equal to second
   * @see #afterOrEqual(Date, Date, String, String)
   */
  public static void after(final Date d1, final Date d2, final String argName1, final String argName2) {

    // Each date is null-checked under its own name so the message points at the right argument.
    notNull(d1, argName1);
    notNull(d2, argName2);
    // The comparison uses millisecond timestamps, read once. Equal instants fail this check but
    // pass afterOrEqual.
    long ts1 = d1.getTime();
    long ts2 = d2.getTime();
    if (ts1 <= ts2) {
      throw new IllegalArgumentException(String
          .format("invalid value of \"%s\": %s and \"%s\": %s, first should after second", argName1, d1, argName2, d2));
    }
  }

  /**
   * Validates the first date be after or equal the second.
   * 
   * <b>This method exhibits undefined behaviour if any date is mutated during execution.</b>
   * 
   * @param d1 The first date
   * @param d2 The second date
   * @param argName1 An optional argument name of the first date
   * @param argName2 An optional argument name of the second date
   * 
   * @throws IllegalArgumentException If any date is null, or the first date be before second
   * @see #after(Date, Date, String, String)
   */
  public static void afterOrEqual(final Date d1, final Date d2, final String argName1, final String argName2) {

    notNull(d1, argName1);
    notNull(d2, argName2);
    // The timestamps are read once into locals, so each date is consulted a single time.
    long ts1 = d1.getTime();
    long ts2 = d2.getTime();
    if (ts1 < ts2) {
      throw new IllegalArgumentException(String
          .format("invalid value of \"%s\": %s and \"%s\": %s, first should after or equal second", argName1, d1,
              argName2, d2));
    }
  }

  /**
   * Tests specified value against compiled pattern.
   *
   * @param pattern The pattern
   * @param value The test data
   *
   * @return {@code true} If the test succeeded
   * @throws IllegalArgumentException If pattern is null
   * @see Pattern#matcher(CharSequence)
   * @see Matcher#matches()
   * @see Matcher#end()
   * @see Matcher#start()
   */
  public static boolean test(final Pattern pattern, final CharSequence value) {

    notNull(pattern, "pattern");
    CharSequence v = value;
    // A null value is tested as an empty string, so it matches only when the pattern accepts empty
    // input.
    if (v == null) {
      v = "";
    }
    Matcher m = pattern.matcher(v);
    // matches() requires the pattern to cover the whole input, not just a substring.
    return m.matches() && (m.start() == 0) && (m.end() == v.length());
  }

  /**
   * Validates that the {@code expression} is {@code true}, throw an {@link IllegalStateException} if it is not.
   * 
   * @param state the {@code boolean} state to validate
   * @param expression an optional string expression
   * 
   * @throws IllegalStateException if state is {@code false}
   */
  public static void satisfy(boolean state, final String expression) {
    // Throws IllegalStateException rather than IllegalArgumentException, because this checks
    // object state, not arguments.
    if (!state) {
      if (expression == null) {
        throw new IllegalStateException("condition not satisfied");
      }
      else {
        throw new IllegalStateException("condition \"" + expression + "\" not satisfied");
      }
    }
  }
}
