package org.xx.armory.commons;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 一个以名称为key的对象的集合。
 * <p>
 * 名称不能为{@code null},不能是空串，名称的空白头尾将被去除。
 * <p>
 * 存放的对象不能是{@code null}。
 */
@NotThreadSafe("对数据的存取访问需要同步")
public class NameObjectBag
    implements Iterable<NameObject>
{
    /**
     * 日期的显示格式。
     */
    private static final String DATE_FORMAT="yyyy-MM-dd HH:mm:ss Z";

    /**
     * 数据。
     */
    private final Map<String,Object> data;

    /**
     * 构造方法。
     */
    public NameObjectBag()
    {
        // This is a HashMap, so iteration order is unspecified and may differ from insertion
        // order.
        this.data=new HashMap<>();
    }

    /**
     * 复制构造方法。
     *
     * @param other 被复制的另一个实例，
     */
    public NameObjectBag(NameObjectBag other)
    {
        // A null source gives an empty bag instead of throwing.
        if(other!=null)
        {
            // Only the map is copied. The stored value objects are shared with the other bag.
            this.data=new HashMap<>(other.data);
        }
        else
        {
            this.data=new HashMap<>();
        }
    }

    /**
     * 获取集合大小。
     *
     * @return 集合大小。
     */
    public final int size()
    {
        return this.data.size();
    }

    /**
     * 查看集合是否为空。
     *
     * @return 如果集合为空返回{@code true}，其他情况返回{@code false}。
     */
    public final boolean isEmpty()
    {
        return this.data.isEmpty();
    }

    /**
     * 查看集合中是否存在指定的名称(区分大小写)。
     *
     * @param name 要检查的名称。
     *
     * @return 如果集合中存在指定名称的项目返回{@code true}，
     *         不存在返回{@code false}。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白串，将抛出本异常。
     */
    public final boolean containsName(String name)
    {
        // The lookup name is trimmed the same way stored names are, so " a" finds an entry stored
        // as "a".
        name=Validators.notBlank(name,"name").trim();

        return this.data.containsKey(name);
    }

    /**
     * 增加一项数据。
     * <p>
     * 如果已经存在相同名称的数据，将替换原来的数据。
     *
     * @param item 一项数据，不能为{@code null}。
     *
     * @throws NullPointerException 如果 {@code item} 为 {@code null},本异常将被抛出。
     */
    public final void add(NameObject item)
    {
        Validators.notNull(item,"item");

        // NameObject has already trimmed the name and rejected nulls, so no further checks are
        // needed. An existing entry with the same name is replaced.
        this.data.put(item.getName(),item.getObject());
    }

    /**
     * 添加另一个集合中的所有数据。
     *
     * @param bag 要添加的数据集合。
     *
     * @throws NullPointerException 如果 {@code bag} 为 {@code null},本异常将被抛出。
     */
    public final void addAll(NameObjectBag bag)
    {
        Validators.notNull(bag,"bag");

        // Entries from the other bag overwrite same-named entries in this bag.
        bag.forEach(this::add);
    }

    /**
     * 添加一个映射表数据。
     * <p>
     * 在添加的时候，如果值为{@code null}，对应名称的数据将被删除。
     *
     * @param m 要添加的映射表。
     *
     * @throws NullPointerException 如果 {@code m} 为 {@code null},本异常将被抛出。
     */
    public final void addAll(Map<String,Object> m)
    {
        Validators.notNull(m,"m");

        // Each entry goes through putObject, so a null value removes that name and a blank key
        // throws. When it throws, entries visited earlier have already been applied.
        m.forEach(this::putObject);
    }

    /**
     * 清空数据。
     */
    public final void clear()
    {
        this.data.clear();
    }

    /**
     * 删除指定名称的对象。
     *
     * @param name 名称。
     *
     * @return 删除的对象，如果没有对象返回{@code null}。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白串，将抛出本异常。
     */
    public final Object remove(String name)
    {
        name=Validators.notBlank(name,"name").trim();

        return this.data.remove(name);
    }

    /**
     * 获取指定名称的对象。
     *
     * @param name 名称。
     *
     * @return 对象，如果没有对象返回{@code null}。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白串，将抛出本异常。
     */
    public final Object getObject(String name)
    {
        name=Validators.notBlank(name,"name").trim();

        return this.data.get(name);
    }

    /**
     * 保存对象。
     * <p>
     * 名称的唯一在本方法中被处理。
     * <p>
     * 如果存放的对象为{@code null}，指定名称的对象将被直接删除。
     *
     * @param name 对象的名称。
     * @param value 要存放的对象/值，如果为{@code null}，指定名称的对象将被直接删除。
     *
     * @return 如果存在以前的同名对象，则本方法返回以前的对象，否则本方法返回{@code null}。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白串，将抛出本异常。
     */
    public final Object putObject(String name,Object value)
    {
        // The name is trimmed before the null check, so removal uses the same trimmed key as
        // storing.
        name=Validators.notBlank(name,"name").trim();

        if(value!=null)
        {
            return this.data.put(name,value);
        }
        else
        {
            // With a null value, the returned object is the one just removed, or null if there was
            // none.
            return this.data.remove(name);
        }
    }

    /**
     * 获取一个字符串类型值。
     * <p>
     * 如果指定名称的对象不存在，本方法返回空串。
     * <p>
     * 如果指定的对象不是字符串，将使用.toString()方法转换为字符串。
     *
     * @param name 数据名称。
     *
     * @return 指定名称的值的字符串形式。如果指定名称的对象不存在，本方法返回空串。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final String getString(String name)
    {
        return getString(name,"");
    }

    /**
     * 存放一个字符串。
     *
     * @param name 数据名称。
     * @param value 字符串值，头尾空白将被去除；如果为{@code null}、空串或空白串，指定名称的对象将被删除。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，将抛出本异常。
     */
    public void putString(String name,String value)
    {
        // Blank or empty strings are removed rather than stored. getString then returns its
        // default, for example "" from the one-argument overload.
        value=StringUtils.trimToNull(value);

        if(value!=null)
        {
            putObject(name,value);
        }
        else
        {
            // remove validates the name too, so a blank name still throws when the value is blank.
            remove(name);
        }
    }

    /**
     * 获取一个字符串类型值。
     * <p>
     * 如果指定的对象不是字符串，将使用.toString()方法转换为字符串。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值，如果{@code null},本方法会返回{@code null}。
     *
     * @return 指定名称的值的字符串形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final String getString(String name,String defaultValue)
    {
        Object result=getObject(name);

        // Non-string values are converted with toString, e.g. Integer 5 gives "5".
        return result!=null ? result.toString() : defaultValue;
    }

    /**
     * 获取一个字节类型值。
     * <p>
     * 如果指定的对象是{@link Number}的子类，将使用{@link Number#byteValue()}方法进行转换。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link NumberUtils#toByte(String)}方法进行转换。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的字节形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final byte getByte(String name,byte defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Number)
        {
            // Narrowing keeps the low 8 bits and truncates fractions. Integer 300 gives 44, and
            // 3.9 gives 3.
            return ((Number)value).byteValue();
        }
        else if(value instanceof CharSequence)
        {
            // A string that fails to parse gives 0, not defaultValue. That includes "abc", "300"
            // (out of byte range) and " 5" (leading space).
            return NumberUtils.toByte(value.toString());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 获取一个短整型值。
     * <p>
     * 如果指定的对象是{@link Number}的子类，将使用{@link Number#shortValue()}方法进行转换。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link NumberUtils#toShort(String)}方法进行转换。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的短整型形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final short getShort(String name,short defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Number)
        {
            // Narrowing keeps the low 16 bits. Integer 70000 gives 4464, which is 70000 minus
            // 65536.
            return ((Number)value).shortValue();
        }
        else if(value instanceof CharSequence)
        {
            // A string that fails to parse gives 0, not defaultValue.
            return NumberUtils.toShort(value.toString());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 获取一个整型值。
     * <p>
     * 如果指定的对象是{@link Number}的子类，将使用{@link Number#intValue()}方法进行转换。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link NumberUtils#toInt(String)}方法进行转换。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的整型形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final int getInteger(String name,int defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Number)
        {
            // Narrowing keeps the low 32 bits and truncates fractions. Long 4294967297 gives 1,
            // and 2.9 gives 2.
            return ((Number)value).intValue();
        }
        else if(value instanceof CharSequence)
        {
            // A string that fails to parse gives 0, not defaultValue. "1.5" also gives 0 because
            // it is not an integer literal.
            return NumberUtils.toInt(value.toString());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个整型。
     *
     * @param name 数据名称。
     * @param value 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putInteger(String name,int value)
    {
        // The value is stored as a boxed Integer. The other numeric getters can still read it
        // through Number.
        putObject(name,value);
    }

    /**
     * 获取一个长整型值。
     * <p>
     * 如果指定的对象是{@link Number}的子类，将使用{@link Number#longValue()}方法进行转换。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link NumberUtils#toLong(String)}方法进行转换。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的长整型形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final long getLong(String name,long defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Number)
        {
            // Double values are truncated, so 2.9 gives 2.
            return ((Number)value).longValue();
        }
        else if(value instanceof CharSequence)
        {
            // A string that fails to parse gives 0, not defaultValue.
            return NumberUtils.toLong(value.toString());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个长整型。
     *
     * @param name 数据名称。
     * @param value 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putLong(String name,long value)
    {
        putObject(name,value);
    }

    /**
     * 获取一个双精度值。
     * <p>
     * 如果指定的对象是{@link Number}的子类，将使用{@link Number#doubleValue()}方法进行转换。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link NumberUtils#toDouble(String)}方法进行转换。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的双精度形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final double getDouble(String name,double defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Number)
        {
            return ((Number)value).doubleValue();
        }
        else if(value instanceof CharSequence)
        {
            // A string that fails to parse gives 0.0, not defaultValue.
            return NumberUtils.toDouble(value.toString());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个双精度。
     *
     * @param name 数据名称。
     * @param value 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putDouble(String name,double value)
    {
        putObject(name,value);
    }

    /**
     * 获取一个逻辑值。
     * <p>
     * 如果指定的对象是{@link Boolean}的子类，直接返回该对象的逻辑值。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将先使用本对象的{@link CharSequence#toString()}方法先转换为字符串，
     * 然后将下列字符串视为{@code true}（区分大小写）：<br>
     * {@code "yes"}、<br>
     * {@code "true"}、<br>
     * {@code "on"}、<br>
     * {@code "1"}、<br>
     * {@code "y"} <br>
     * {@code "t"}
     * <p>
     * 如果指定的对象是{@link Number}的子类，将返回该对象的字节型值是否不为0。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的逻辑形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final boolean getBoolean(String name,boolean defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Boolean)
        {
            // Only an actual Boolean takes this path. A string "false" falls to the next branch.
            return (Boolean)value;
        }
        else if(value instanceof CharSequence)
        {
            String s=value.toString();

            // Matching is case-sensitive and exact, so "TRUE", "Yes" or " on" give false. Any
            // other string gives false, never defaultValue.
            return "yes".equals(s) || "true".equals(s) || "on".equals(s) || "1".equals(s) || "y".equals(s) ||
                   "t".equals(s);
        }
        else if(value instanceof Number)
        {
            // Only the low 8 bits are tested, so 256 gives false and 0.5 gives false because it
            // truncates to 0.
            return ((Number)value).byteValue()!=0;
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个逻辑值。
     *
     * @param name 数据名称。
     * @param value 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putBoolean(String name,boolean value)
    {
        putObject(name,value);
    }

    /**
     * 获取一个定点数值。
     * <p>
     * 如果指定的对象是{@link BigDecimal}的子类，直接返回该对象。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link BigDecimal#BigDecimal(String)}构造器进行转换。
     * <p>
     * 如果指定的对象是{@link Number}的子类，
     * 将使用{@link Number#doubleValue()}和{@link BigDecimal#BigDecimal(double)}
     * 进行转换。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的定点数形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final BigDecimal getDecimal(String name,BigDecimal defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof BigDecimal)
        {
            // The stored instance itself is returned.
            return (BigDecimal)value;
        }
        else if(value instanceof CharSequence)
        {
            try
            {
                // Unlike the primitive getters, an unparsable string gives defaultValue here.
                // Forms like "1.50" and "1E+3" are accepted.
                return new BigDecimal(value.toString());
            }
            catch(NumberFormatException ex)
            {
                return defaultValue;
            }
        }
        else if(value instanceof Number)
        {
            // Conversion goes through double, so precision can be lost. Double 0.1 gives
            // 0.1000000000000000055511151231257827021181583404541015625, and longs above 2^53 may
            // be rounded.
            return new BigDecimal(((Number)value).doubleValue());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个定点数值。
     *
     * @param name 数据名称。
     * @param d 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putDecimal(String name,BigDecimal d)
    {
        // A null value removes the entry.
        putObject(name,d);
    }

    /**
     * 获取一个日期时间。
     * <p>
     * 如果指定的对象是{@link Date}的子类，直接返回该对象。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link SimpleDateFormat#parse(String)}方法转换字符串，
     * 日期时间的格式为
     * <pre>{@value #DATE_FORMAT}</pre>
     * <p>
     * 如果指定的对象是{@link Number}的子类，
     * 将使用{@link Number#longValue()}方法作为TIC，
     * 并使用{@link Date#Date(long)}构造方法创建日期时间。
     * <p>
     * 其他情况下，本方法将返回 {@code defaultValue}。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值。
     *
     * @return 指定名称的值的日期形式。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final Date getDate(String name,Date defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof Date)
        {
            return (Date)value;
        }
        else if(value instanceof CharSequence)
        {
            try
            {
                // A new formatter is created on each call because SimpleDateFormat keeps internal
                // parse state. The pattern requires a zone offset such as "+0800". parse(String)
                // may ignore text after a matching prefix.
                return new SimpleDateFormat(NameObjectBag.DATE_FORMAT).parse(value.toString());
            }
            catch(ParseException e)
            {
                return defaultValue;
            }
        }
        else if(value instanceof Number)
        {
            // The number is read as milliseconds since the epoch. Fractions are truncated by
            // longValue.
            return new Date(((Number)value).longValue());
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个日期值。
     *
     * @param name 数据名称。
     * @param value 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putDate(String name,Date value)
    {
        // A null value removes the entry.
        putObject(name,value);
    }

    /**
     * 获取一个字节数组。
     * <p>
     * 只有指定的对象是{@link CharSequence}的子类时，才会返回一个有效的值。<br>
     * 此时，本方法将把对象转换为字符串，然后使用{@link Base64}把字符串解码为字节数组。
     *
     * @param name 数据名称。
     * @param defaultValue 默认值，如果{@code null},本方法会返回{@code null}。
     *
     * @return 字节数组，无法转换时，本方法将返回 {@code defaultValue}。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final byte[] getBytes(String name,byte[] defaultValue)
    {
        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(value instanceof CharSequence)
        {
            try
            {
                // This uses the basic decoder, so URL-safe '-' or '_' characters and line breaks
                // fail and give defaultValue. A stored byte[] is not a CharSequence and also gives
                // defaultValue.
                return Base64.getDecoder()
                             .decode(value.toString());
            }
            catch(IllegalArgumentException ignored)
            {
                return defaultValue;
            }
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 获取一个枚举值。
     * <p>
     * 如果指定的对象的类型为与指定的枚举类相同（或为其子类），本方法直接返回该对象。
     * <p>
     * 如果指定的对象是{@link CharSequence}的子类，
     * 将使用{@link Enum#name()}方法取对象的字符串值比较所有枚举值，
     * 如果找到字符串相等的枚举值，本方法将返回该枚举值。
     * <p>
     * 其他情况下，本方法将返回{@code defaultValue}。
     *
     * @param <T> 枚举类类型。
     * @param clazz 枚举类。
     * @param name 数据名称。
     * @param defaultValue 默认值，如果{@code null},本方法会返回{@code null}。
     *
     * @return 枚举值。
     *
     * @throws NullPointerException 如果 {@code clazz} 或 {@code name} 为 {@code null}，
     * 将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public final <T extends Enum<T>> T getEnum(Class<T> clazz,String name,T defaultValue)
    {
        Validators.notNull(clazz,"clazz");

        Object value=getObject(name);

        if(value==null)
        {
            return defaultValue;
        }
        else if(clazz.isAssignableFrom(value.getClass()))
        {
            // A value of a different enum type fails this check and is not a CharSequence, so it
            // ends with defaultValue.
            return clazz.cast(value);
        }
        else if(value instanceof CharSequence)
        {
            String s=value.toString();

            for(T c : clazz.getEnumConstants())
            {
                // Matching is against name(), exact and case-sensitive, not against toString.
                if(c.name()
                    .equals(s))
                {
                    return c;
                }
            }

            return defaultValue;
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * 存放一个枚举值。
     *
     * @param name 数据名称。
     * @param value 值。
     *
     * @throws NullPointerException 如果 {@code name} 为 {@code null}，将抛出本异常。
     * @throws IllegalArgumentException 如果 {@code name} 为空串或空白字符，本异常将被抛出。
     */
    public void putEnum(String name,Enum<?> value)
    {
        // A null value removes the entry.
        putObject(name,value);
    }

    /**
     * 获取Iterator接口。
     * <p>
     * 在迭代过程中，不支持移除操作。
     *
     * @return Iterator接口。
     */
    @Override
    public Iterator<NameObject> iterator()
    {
        // The iterator runs over the live map. Changing the bag during iteration makes next fail
        // with ConcurrentModificationException. remove is not overridden, so Iterator's default
        // remove throws UnsupportedOperationException.
        Iterator<Map.Entry<String,Object>> entryIterator=this.data.entrySet()
                                                                  .iterator();

        return new Iterator<NameObject>()
        {
            @Override
            public boolean hasNext()
            {
                return entryIterator.hasNext();
            }

            @Override
            public NameObject next()
            {
                Map.Entry<String,Object> entry=entryIterator.next();

                // A new pair is built per entry. Stored keys are already trimmed and non-blank and
                // values are non-null, so this constructor does not throw.
                return new NameObject(entry.getKey(),entry.getValue());
            }
        };
    }
}
