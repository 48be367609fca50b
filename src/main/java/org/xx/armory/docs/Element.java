package org.xx.armory.docs;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 基本类型 Element。
 * <p>
 * Element 对象主要用于在一个文档内，标识每个单元所使用的样式表中的样式名。
 */
public abstract class Element implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String className;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          指定当前 Element 所使用的样式名。
	 */
	protected Element(String className) {
		// A null name becomes "" and surrounding blanks are cut, so " a " becomes "a";
		// getClassName never returns null.
		this.className = StringUtils.trimToEmpty(className);
	}

	/**
	 * 获取当前元素所使用的样式名。
	 * 
	 * @return 一个返回当前元素所使用的样式名。
	 */
	public String getClassName() {
		return className;
	}
}
