/*
 * A Block with no text and an empty class name that marks where a page breaks.
 */
package org.xx.armory.docs;

/**
 * 文档内的分页段落。
 * <p>
 * 用于在构造文档的程序中通知指示该处应当发生分页的操作。
 */
public final class PageBreaker extends Element implements Block {
	/**
	 * 构造函数。
	 */
	public PageBreaker() {
		super("");
	}

	@Override
	public final String toString() {
		return "<page-breaker />";
	}
}
