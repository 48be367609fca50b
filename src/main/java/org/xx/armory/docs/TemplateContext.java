package org.xx.armory.docs;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xx.armory.commons.NotThreadSafe;
import org.xx.armory.commons.Validators;

/**
 * 根据模板输出文档时所提供的上下文内容。
 * <p>
 * <code>TemplateContext</code> 用来作为模板 {@link Template} 在渲染时输出文档的上下文。
 * <p>
 * <code>TemplateContext</code> 是一个键值对的集合，类似于 Map。关键字（key）在存取前会去掉首尾空白并转为小写。
 * <p>
 * 关键字所对应的数据可以是普通对象，也可以是数组。带索引参数的 <code>get</code>、<code>getString</code> 和 <code>put</code>
 * 方法只能用于对应数据为数组的关键字，否则将抛出异常。
 * <p>
 * <code>TemplateContext</code> 是非线程安全的，在输出一个文档的时候不应另行设置上下文数据。
 */
@NotThreadSafe("根据模板上下文输出文档时不能并行。")
public final class TemplateContext implements Iterable<String> {
	/**
	 * 上下文内容。如果值为一个 Java 对象数组，则说明该关键字下有多组数据。
	 */
	private final Map<String, Object> data;

	/**
	 * 构造函数。
	 */
	public TemplateContext() {
		// Keys are stored only after normalizing, so " Name " and "name" map to the same entry.
		data = new HashMap<String, Object>();
	}

	/**
	 * 构造函数。
	 * <p>
	 * 根据现有一个 Map 对象的内容构造当前上下文内容。
	 * 
	 * @param map
	 *          一个用于包含上下文内容的 Map 对象。
	 */
	public TemplateContext(Map<String, Object> map) {
		data = new HashMap<String, Object>();
		if (map != null) {
			// Goes through put so keys get normalized. Keys that differ only in case or blanks
			// collapse into one, and the last one in the map's iteration order wins. A null map
			// gives an empty context.
			map.forEach(this::put);
		}
	}

	/**
	 * 确保目标键（key）不为空白，并返回去掉首尾空白、转为小写后的键。
	 */
	private static String ensureKey(String key) {
		// toLowerCase() without an argument uses the default locale, so the folded key can depend
		// on that locale.
		return Validators.notBlank(key, "key").trim().toLowerCase();
	}

	/**
	 * 根据一个键值（key）获取对应的对象实例。
	 * <p>
	 * 如果给定的键值在当前上下文中不存在，则返回 null 值。
	 * 
	 * @param key
	 *          一个字符串的关键字。
	 * @return 一个对象类型的值，表示该关键字所对应的默认值；如果键值不存在，返回 null。
	 */
	public final Object get(String key) {
		return data.get(ensureKey(key));
	}

	/**
	 * 以字符串形式获取键值（key）对应的默认值。
	 * <p>
	 * 如果该键值下没有存储默认值，则返回一个空的字符串。
	 * 
	 * @param key
	 *          一个字符串的关键字。
	 * @return 一个字符串类型的值，表示该关键字所对应的默认值。
	 */
	public final String getString(String key) {
		Object value = data.get(ensureKey(key));
		// An absent key and a key stored with a null value both give "".
		return value != null ? value.toString() : "";
	}

	/**
	 * 根据一个键值（key）获取对应索引值（index）的内容。
	 * <p>
	 * 如果给定的关键字（key）对应的不是一个数组对象，或者索引值超出数组范围，该方法将会抛出异常。
	 * 
	 * @param key
	 *          一个字符串的关键字。
	 * @param index
	 *          一个整型值，用于表示请求返回的数据在对应关键字下的索引位置。
	 * @return 一个代表关键字数值集合中对应索引值的对象。
	 */
	public final Object get(String key, int index) {
		Object value = data.get(ensureKey(key));
		// A missing key passes null, so Array.get throws. A value that is not an array throws
		// IllegalArgumentException. Primitive array items come back boxed.
		return Array.get(value, index);

	}

	/**
	 * 以字符串形式获取键值（key）对应数组中指定索引位置的值。
	 * <p>
	 * 如果该索引位置的值为 null，则返回一个空的字符串。
	 * <p>
	 * 如果给定的关键字（key）对应的不是一个数组对象，或者索引值超出数组范围，该方法将会抛出异常。
	 * 
	 * @param key
	 *          一个字符串的关键字。
	 * @param index
	 *          一个整型值，用于表示请求返回的字符串在对应关键字下的索引位置。
	 * @return 一个字符串类型的值，表示该索引位置的值；如果该值为 null，则返回一个空的字符串。
	 */
	public final String getString(String key, int index) {
		Object arrayValue = data.get(ensureKey(key));
		Object itemValue = Array.get(arrayValue, index);
		return itemValue != null ? itemValue.toString() : "";
	}

	/**
	 * 获取某关键字下对应的数据值的数组长度。
	 * 
	 * @param key
	 *          一个字符串的关键字。
	 * @return 一个整型值，表示该关键字下对应数组的长度；如果该关键字对应的数据不是一个数组，则返回 -1。
	 */
	public final int getArraySize(String key) {
		Object arrayValue = data.get(ensureKey(key));
		if (arrayValue != null && arrayValue.getClass().isArray()) {
			return Array.getLength(arrayValue);
		} else {
			// Both an absent key and a value that is not an array give -1; an empty array gives 0.
			return -1;
		}
	}

	/**
	 * 以整体覆盖的方式设置当前上下文中关键字对应的数据。
	 * <p>
	 * 无论当前关键字对应的原始数据如何，都会用新的数据替换掉原始保存的数据。
	 * 
	 * @param key
	 *          一个字符串类型的关键字，确定在当前上下文内数据保存的位置。
	 * @param value
	 *          一个代表需要覆写的关键字对应的数据对象。
	 * @return 一个 Object 对象。如果该键值下没有存储默认值，则返回空；否则返回原始值内容。
	 */
	public final Object put(String key, Object value) {
		// The value is stored as given, so the indexed put below writes into the same array object
		// the caller passed in.
		return data.put(ensureKey(key), value);
	}

	/**
	 * 以某个索引位置覆盖的方式设置指定关键字的数组数据。
	 * <p>
	 * 用给定的 value 替换关键字所关联的数组中 index 位置上的数据。
	 * <p>
	 * 如果给定的关键字（key）对应的不是一个数组对象，或者索引值超出数组范围，或者 value 与数组元素类型不符，该方法将会抛出异常。
	 * 
	 * @param key
	 *          一个字符串类型的关键字，确定在当前上下文内数据保存的位置。
	 * @param index
	 *          一个整型的值，指定在这组数据上需要覆写的索引位置。
	 * @param value
	 *          一个代表需要覆写的关键字对应的数据对象。
	 * @return 一个 Object 对象，表示该索引位置原先的值。
	 */
	public final Object put(String key, int index, Object value) {
		Object arrayValue = data.get(ensureKey(key));
		// The old item is read first, so a bad key or index throws before anything changes.
		Object itemValue = Array.get(arrayValue, index);
		// For primitive arrays the value is unboxed. A null or mismatched type throws
		// IllegalArgumentException.
		Array.set(arrayValue, index, value);
		return itemValue;
	}

	/**
	 * 返回当前上下文内所有关键字的迭代器。
	 */
	@Override
	public Iterator<String> iterator() {
		// Returns keys in their normalized form. Removing through this iterator removes the entry.
		return data.keySet().iterator();
	}
}
