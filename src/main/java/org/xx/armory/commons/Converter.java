/*
 * Static conversion helpers: parses strings into Dates by trying an epoch-millisecond number and
 * then a fixed list of patterns, converts between hex strings and bytes, clamps longs, copies
 * arrays and collections, maps numeric and string codes to enum constants, and joins or quotes
 * values. toMap turns an object's public getters into a name-to-value map, caching the getter
 * table per class in a synchronized weak map so a class is normally scanned by reflection only
 * once while it stays reachable. Most methods accept null and return an empty or null result
 * rather than throwing.
 */
package org.xx.armory.commons;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Helper class for data conversion.
 */
public final class Converter
{
    // RFC822 date format
    private static final String RFC822_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";
    // ISO8601 date format
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";
    // Slant date format
    private static final String S_DATE_FORMAT = "yyyy/M/d";
    // Hyphen date format
    private static final String G_DATE_FORMAT = "yyyy-M-d";
    /**
     * Patterns are tried in this order and the first one that parses wins, so RFC 822 text is
     * matched before ISO 8601 and the two numeric date forms.
     */
    private static final String[] DATE_FORMATS = new String[]{
        RFC822_FORMAT,
        ISO8601_FORMAT,
        S_DATE_FORMAT,
        G_DATE_FORMAT
    };

    /**
     * Keyed by class with weakly held keys and wrapped for synchronized access; values are the
     * getter tables built by getPropertyGetters.
     */
    private static final Map<Class<?>, Map<String, Method>> CLASS_PROPERTY_GETTERS_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private Converter()
    {
        throw new UnsupportedOperationException();
    }

    public static Date parseDate(String s)
    {
        if (s == null || s.isEmpty())
            return null;

        // If s is convertible to a long
        long ts = NumberUtils.toLong(s, Long.MIN_VALUE);
        // A string that is a whole number is taken as milliseconds since the epoch, so "1000"
        // yields one second after the epoch; Long.MIN_VALUE marks a failed number parse.
        if (ts != Long.MIN_VALUE)
            return new Date(ts);

        // Try to parse date string
        for (String fmt : DATE_FORMATS)
        {
            // A new formatter per attempt means no SimpleDateFormat, which is not thread-safe, is
            // shared; Locale.ENGLISH makes day and month names parse as English.
            DateFormat sdf = new SimpleDateFormat(fmt, Locale.ENGLISH);
            try
            {
                return sdf.parse(s);
            }
            catch (ParseException ignore)
            {
                // Does nothing
            }
        }
        // Null when no pattern accepts the string.
        return null;
    }

    public static Date toDate(Number n)
    {
        if (n == null)
            return null;
        // Interprets the number as epoch milliseconds; any fractional part is dropped by
        // longValue.
        return new Date(n.longValue());
    }

    /**
     * Formats binary data into hex string.
     *
     * @param b Array of binary datas, could be <code>null</code> or empty.
     *
     * @return Hex string of input datas, will be an empty string(<code>""</code>)
     * if <code>b</code> is <code>null</code> or empty.
     */
    public static String formatHexString(byte[] b)
    {
        if (b == null || b.length == 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for (byte bb : b)
        {
            // %02x prints a Byte as its unsigned two-digit lowercase value, so -1 becomes "ff" and
            // 10 becomes "0a".
            sb.append(String.format("%02x", bb));
        }
        return sb.toString();
    }

    /**
     * Truncate a long integer to an <code>int</code> value.
     *
     * @param l A <code>long</code> value, clamped to the range
     *          {@link Integer#MIN_VALUE}L to {@link Integer#MAX_VALUE}L
     *
     * @return The truncated <code>int</code> value.
     */
    public static int truncateToInteger(long l)
    {
        // Out-of-range values clamp, so 3000000000 gives Integer.MAX_VALUE; otherwise the mask
        // keeps the low 32 bits and the cast restores the sign, so -1 stays -1.
        return l > Integer.MAX_VALUE ? Integer.MAX_VALUE : l < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int)(0xFFFFFFFFL & l);
    }

    public static int truncateToByte(long l)
    {
        // Same clamping for the byte range: 200 gives 127, -200 gives -128, and -5 passes through
        // the 0xFF mask and byte cast as -5 before widening back to int.
        return l > 127 ? 127 : l < -128 ? -128 : (byte)(0xFFL & l);
    }

    /**
     * Converts hex string to array of bytes. Characters not in range 0~9, A~F
     * or a~f are ignored.
     *
     * @param hex String of hexadecimal letters, could be <code>null</code>.
     *
     * @return Array of bytes in <code>hex</code>, the length and content
     * depends on characters in <code>hex</code>, will be empty array if
     * <code>hex</code> is <code>null</code>.
     */
    public static byte[] toBytes(String hex)
    {
        if (hex == null)
            return new byte[0];

        // Clean-up
        StringBuilder sb = new StringBuilder(hex.length());
        char ch;
        for (int i = 0; i < hex.length(); i++)
        {
            // Lowercasing first lets A-F match the a-f range; every other character, including
            // separators such as '-' or spaces, is dropped.
            ch = Character.toLowerCase(hex.charAt(i));
            if (ch >= '0' && ch <= '9')
                sb.append(ch);
            else if (ch >= 'a' && ch <= 'f')
                sb.append(ch);
        }

        // Two hex digits make one byte; with an odd digit count the last digit is left unused, so
        // "abc" yields the single byte 0xab.
        byte[] ret = new byte[sb.length() / 2];
        char ch1;
        char ch2;
        int b;
        int j = 0;

        for (int i = 0; i < sb.length() - 1; i += 2)
        {
            ch1 = sb.charAt(i);
            ch2 = sb.charAt(i + 1);
            // High nibble
            if (ch1 >= '0' && ch1 <= '9')
                b = ch1 - '0';
            else
                b = ch1 - 'a' + 10;
            // The first digit becomes the high nibble: "7f" gives 7 shifted left by 4, that is
            // 112, plus 15, which is 127.
            b <<= 4;
            // Low nibble
            if (ch2 >= '0' && ch2 <= '9')
                b += ch2 - '0';
            else
                b += ch2 - 'a' + 10;
            // Set byte
            ret[j++] = (byte) b;
        }
        return ret;
    }

    /**
     * Turn an array into List.
     */
    public static <T> List<T> toList(T[] items)
    {
        // Null yields an empty unmodifiable list.
        if (items == null)
            return Collections.unmodifiableList(new ArrayList<T>(0));
        // Arrays.asList is backed by the array, so later writes to items show through this
        // read-only view.
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    public static <T> List<T> toList(Iterable<? extends T> items)
    {
        // Unlike the array overload, this copies into a new modifiable list, which stays empty for
        // null.
        List<T> lst = new ArrayList<>(0);
        if (items != null)
        {
            for (T item : items)
                lst.add(item);
        }
        return lst;
    }

    public static byte[] toByteArray(Collection<? extends Number> c)
    {
        if (c == null || c.size() == 0)
            return new byte[0];

        // Sized from size() and filled in iteration order; null elements become 0 and larger
        // values narrow through byteValue, so 300 becomes 44.
        byte[] ret = new byte[c.size()];
        int i = 0;
        for (Number n : c)
            ret[i++] = n == null ? 0 : n.byteValue();
        return ret;
    }

    public static int[] toIntegerArray(Collection<? extends Number> c)
    {
        if (c == null || c.size() == 0)
            return new int[0];

        int[] ret = new int[c.size()];
        int i = 0;
        // Null elements become 0 and each value narrows with intValue, so fractions are truncated.
        for (Number n : c)
            ret[i++] = n == null ? 0 : n.intValue();
        return ret;
    }

    public static long[] toLongArray(Collection<? extends Number> c)
    {
        if (c == null || c.size() == 0)
            return new long[0];

        long[] ret = new long[c.size()];
        int i = 0;
        for (Number n : c)
            ret[i++] = n == null ? 0 : n.longValue();
        return ret;
    }

    public static double[] toDoubleArray(Collection<? extends Number> c)
    {
        if (c == null || c.size() == 0)
            return new double[0];

        double[] ret = new double[c.size()];
        int i = 0;
        for (Number n : c)
            ret[i++] = n == null ? 0 : n.doubleValue();
        return ret;
    }

    public static int[] toIntegerArray(String[] s)
    {
        if (s == null || s.length == 0)
            return new int[0];

        int[] ret = new int[s.length];
        // Each element is trimmed and parsed; a non-numeric element makes NumberFormatException
        // propagate and a null element fails on trim.
        for (int i = 0; i < s.length; i++)
            ret[i] = Integer.parseInt(s[i].trim());
        return ret;
    }

    /**
     * Converts a <code>long</code> value to an enum value.
     *
     * @param enumClass Type of the enum, must not be <code>null</code> and
     *                  must be an enum class which implemented
     *                  {@link ValueEnum} interface.
     * @param i         Value of the enum member to retrieve.
     *
     * @return An enum member in type <code>&lt;VT&gt;</code> whose value equals
     * to <code>i</code>, or <code>null</code> if not found.
     */
    public static <VT extends Enum<?> & ValueEnum> VT toValueEnum(final Class<VT> enumClass, long i)
    {
        // getEnumConstants supplies the members in declaration order for the lookup, and cast
        // passes a null result through unchanged.
        return enumClass.cast(toValueEnum(enumClass.getEnumConstants(), i));
    }

    /**
     * Converts a <code>Number</code> value to an enum value.
     *
     * @param enumClass Type of the enum, must not be <code>null</code> and
     *                  must be an enum class which implemented
     *                  {@link ValueEnum} interface.
     * @param n         Value of the enum member to retrieve.
     *
     * @return An enum member in type <code>&lt;VT&gt;</code> whose value equals
     * to <code>n</code>, or <code>null</code> if not found.
     */
    public static <VT extends Enum<?> & ValueEnum> VT toValueEnum(final Class<VT> enumClass, Number n)
    {
        // A null number yields null before any lookup.
        return n == null ? null : enumClass.cast(toValueEnum(enumClass.getEnumConstants(), n.longValue()));
    }

    public static <ST extends Enum<?> & StringEnum> ST toStringEnum(final Class<ST> enumClass, String s)
    {
        return s == null ? null : enumClass.cast(toStringEnum(enumClass.getEnumConstants(), s));
    }

    @SuppressWarnings("unchecked")
    public static Object toValueEnum(Object[] constants, long i)
    {
        if (constants == null)
            return null;

        // Linear scan; constants not implementing ValueEnum are skipped, and among duplicate
        // values the earliest constant wins.
        for (Object v : constants)
        {
            if (v instanceof ValueEnum && ((ValueEnum) v).value() == i)
                return v;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Object toStringEnum(Object[] constants, String s)
    {
        if (constants == null || s == null)
            return null;

        for (Object v : constants)
        {
            // Comparison is exact and case-sensitive against stringValue().
            if (v instanceof StringEnum && s.equals(((StringEnum) v).stringValue()))
                return v;
        }
        return null;
    }

    public static <T extends Enum<T> & ValueEnum> String joinEnums(T[] enums)
    {
        // Unlike the varargs overloads, a null array throws NullPointerException and an empty one
        // IllegalArgumentException.
        if (enums == null)
            throw new NullPointerException();
        if (enums.length == 0)
            throw new IllegalArgumentException("enums");

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (T t : enums)
        {
            if (!first)
                sb.append(",");
            // Values appear in array order separated by commas, so members with values 1 and 3
            // give "1,3".
            sb.append(t.value());
            first = false;
        }
        return sb.toString();
    }

    @SafeVarargs
    public static <T extends Enum<T> & ValueEnum> String joinEnums(T first, T... others)
    {
        return joinEnums(",", first, others);
    }

    @SafeVarargs
    public static <T extends Enum<T> & ValueEnum> String joinEnums(String sep, T first, T... others)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(first.value());

        // A null others array is allowed and yields just the first value; first itself must not be
        // null.
        if (others != null)
        {
            for (T t : others)
            {
                sb.append(sep);
                sb.append(t.value());
            }
        }
        return sb.toString();
    }

    public static String toString(Object value)
    {
        return value != null ? value.toString() : "";
    }

    public static String quote(String s)
    {
        return quote(s, '"');
    }

    public static String quote(String s, char q)
    {
        // Capacity covers the text plus both quote characters; null or empty text gives just the
        // two quotes.
        StringBuilder sb = new StringBuilder(s == null ? 2 : s.length() + 2);
        sb.append(q);
        if (s != null && s.length() > 0)
            sb.append(s);
        sb.append(q);
        return sb.toString();
    }

    public static long toLong(final Object obj, final long defaultValue)
    {
        if (obj == null)
            return defaultValue;
        // Numbers truncate through longValue and Dates give their epoch milliseconds; anything
        // else is parsed from its trimmed toString.
        if (obj instanceof Number)
            return ((Number) obj).longValue();
        if (obj instanceof Date)
            return ((Date) obj).getTime();

        try
        {
            // Text that does not parse as a long, such as "1.5", yields defaultValue.
            return Long.valueOf(obj.toString().trim());
        }
        catch (NumberFormatException ignore)
        {
            return defaultValue;
        }
    }

    public static int toInteger(final Object obj, final int defaultValue)
    {
        if (obj == null)
            return defaultValue;
        // Unlike toLong there is no Date branch here, so a Date is parsed from its text and ends
        // at defaultValue.
        if (obj instanceof Number)
            return ((Number) obj).intValue();

        try
        {
            return Integer.valueOf(obj.toString().trim());
        }
        catch (NumberFormatException ignore)
        {
            return defaultValue;
        }
    }

    public static String camel(String name)
    {
        if (StringUtils.isBlank(name))
            return "";
        StringBuilder buf = new StringBuilder();
        boolean u = false;
        for (int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);
            // Separators are dropped and the next kept character is uppercased: "user-name_id"
            // gives "userNameId", repeated separators act as one, and a leading one uppercases the
            // first letter.
            if (ch == '-' || ch == '_')
            {
                u = true;
            }
            else
            {
                if (u)
                    ch = Character.toUpperCase(ch);
                buf.append(ch);
                u = false;
            }
        }
        return buf.toString();
    }

    private static Map<String, Method> getPropertyGetters(Class<?> clazz)
    {
        Validators.notNull(clazz, "clazz");
        Map<String, Method> ret = new HashMap<>();
        for (Method method : clazz.getMethods())
        {
            // Only public instance methods with no parameters qualify; getMethods also returns
            // inherited public ones.
            if ((method.getModifiers() & Modifier.STATIC) != 0)
                continue;
            if (method.getParameterCount() > 0)
                continue;
            String methodName = method.getName();
            String propertyNameU;
            switch (methodName)
            {
                // getClass and the bare names get and is are not treated as properties.
                case "getClass":
                case "get":
                case "is":
                    // Ignore not-property methods
                    continue;
                default:
                    // A get prefix accepts any return type, while an is prefix counts only for
                    // boolean or Boolean results.
                    if (methodName.startsWith("get"))
                    {
                        propertyNameU = methodName.substring(3);
                    }
                    else if (methodName.startsWith("is")
                        && (method.getReturnType() == Boolean.class || method.getReturnType() == boolean.class))
                    {
                        propertyNameU = methodName.substring(2);
                    }
                    else
                    {
                        continue;
                    }
            }
            // Only the first letter is lowercased, so getURL maps to "uRL" and isActive to
            // "active"; when two methods map to one name, whichever getMethods lists later
            // replaces the earlier.
            String propertyName = Character.toLowerCase(propertyNameU.charAt(0)) + propertyNameU.substring(1);
            method.setAccessible(true);
            ret.put(propertyName, method);
        }
        return ret;
    }

    public static Map<String, Object> toMap(Object obj)
    {
        Map<String, Object> ret = new HashMap<>();
        if (obj != null)
        {
            Class<?> clazz = obj.getClass();
            // Double-checked lookup: the unlocked read serves the common case, and the re-read
            // under the lock keeps two threads from both scanning a class the first time.
            Map<String, Method> getters = CLASS_PROPERTY_GETTERS_CACHE.get(clazz);
            if (getters == null)
            {
                synchronized (CLASS_PROPERTY_GETTERS_CACHE)
                {
                    getters = CLASS_PROPERTY_GETTERS_CACHE.get(clazz);
                    if (getters == null)
                    {
                        getters = getPropertyGetters(clazz);
                        CLASS_PROPERTY_GETTERS_CACHE.put(clazz, getters);
                    }
                }
            }

            for (Map.Entry<String, Method> entry : getters.entrySet())
            {
                String key = entry.getKey();
                Method getter = entry.getValue();
                Object value;
                try
                {
                    // Invocation failures, including exceptions thrown by the getter itself, are
                    // rethrown as IllegalStateException naming the class and property.
                    value = getter.invoke(obj);
                }
                catch (ReflectiveOperationException ex)
                {
                    throw new IllegalStateException("cannot get " + obj.getClass().getCanonicalName() + "." + key, ex);
                }

                // Properties whose getter returns null are left out of the map rather than stored
                // as null.
                if (value != null)
                    ret.put(key, value);
            }
        }
        return ret;
    }
}
