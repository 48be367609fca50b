/*
 * A Text with an empty class name and a newline as its content, printed as a br tag.
 */
package org.xx.armory.docs;

/**
 * 换行符号。
 */
public final class Breaker extends Text {
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数。
	 */
	public Breaker() {
		super("", "\n");
	}

	@Override
	public final String toString() {
		return "<br/>";
	}
}
