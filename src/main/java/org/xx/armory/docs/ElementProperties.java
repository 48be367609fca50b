package org.xx.armory.docs;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 元素的样式属性。
 * <p>
 * 以名称（如 <code>font-size</code>、<code>color</code>）为键的样式值，类似于 CSS 的属性。颜色以 0xRRGGBB 形式的整数表示。
 */
public final class ElementProperties extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数，创建一个空的样式属性集。
	 */
	public ElementProperties() {
	}

	/**
	 * 复制构造函数。
	 * 
	 * @param other
	 *          被复制的样式属性集。
	 */
	public ElementProperties(Map<String, Object> other) {
		super(other);
	}

	/**
	 * 以 base 为基础，依次用 layers 中非 null 的样式属性集覆盖，返回新的样式属性集。
	 * 
	 * @param base
	 *          基础样式属性集。
	 * @param layers
	 *          覆盖的样式属性集，null 的元素被忽略。
	 * @return 新的样式属性集。
	 */
	public static ElementProperties extend(ElementProperties base, ElementProperties... layers) {
		ElementProperties ret = new ElementProperties(base);
		for (ElementProperties layer : layers) {
			if (layer != null) {
				ret.putAll(layer);
			}
		}
		return ret;
	}

	/**
	 * 获取字符串形式的样式值。
	 * 
	 * @param name
	 *          样式名。
	 * @return 样式值，不存在时返回空字符串。
	 */
	public String getString(String name) {
		Object value = get(name);
		return value == null ? "" : value.toString();
	}

	/**
	 * 获取浮点数形式的样式值。
	 * 
	 * @param name
	 *          样式名。
	 * @return 样式值，不存在或不是数字时返回 0。
	 */
	public float getFloat(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).floatValue() : NumberUtils.toFloat(getString(name).trim());
	}

	/**
	 * 获取整数形式的样式值。
	 * 
	 * @param name
	 *          样式名。
	 * @return 样式值，不存在或不是数字时返回 0。
	 */
	public int getInteger(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).intValue() : NumberUtils.toInt(getString(name).trim());
	}
}
