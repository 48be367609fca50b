package org.xx.armory.docs;

import org.apache.commons.lang3.StringUtils;

/**
 * 超链接段落。
 * <p>
 * 封装一个 HTML 中的 &lt;a&gt; 元素。
 */
public final class HyperLink extends Text {
	private static final long serialVersionUID = 1L;
	private final String url;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          指定超链接所使用的样式名。
	 * @param text
	 *          超链接的文本内容。
	 * @param url
	 *          超链接的地址（<code>URL</code>）。
	 */
	public HyperLink(String className, String text, String url) {
		super(className, text);
		// A null url becomes "" and blanks are cut, so toString never prints "null" for the
		// address.
		this.url = StringUtils.trimToEmpty(url);
	}

	/**
	 * 获取超链接的 URL 地址
	 * 
	 * @return 返回超链接的 URL 地址。
	 */
	public final String getUrl() {
		return this.url;
	}

	@Override
	public final String toString() {
		// The class name, url and text are inserted into the markup exactly as stored.
		return "<a class=\"" + getClassName() + "\" href=\"" + this.url + "\">" + getText() + "</a>";
	}
}
