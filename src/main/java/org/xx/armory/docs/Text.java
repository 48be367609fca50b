package org.xx.armory.docs;

/**
 * 文档中的段落内容。一个段落通常由一堆文段构成，他们区分不同的样式（也可能一样）。
 */
public class Text extends Element {
	private static final long serialVersionUID = 1L;
	private final String text;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          指定文段所使用的样式名。
	 * @param text
	 *          文段的文本内容。
	 */
	public Text(String className, String text) {
		super(className);
		// A null text is stored as "", so getText never returns null.
		this.text = text == null ? "" : text;
	}

	/**
	 * 获取给定颜色值在 HTML 中的 十六进制格式的字符串。
	 * 
	 * @param color
	 *          一个表示颜色的整型值，格式为 0xAARRGGBB，其中 AA 为透明度（被忽略），其余字节分别为颜色对应的
	 *          RGB 值。
	 * @return 一个返回 HTML 中 十六进制格式的字符串。
	 */
	@SuppressWarnings("unused")
	private static String toHexColor(int color) {
		// The alpha byte is dropped, so 0x80FF8000 becomes "#ff8000".
		return String.format("#%02x%02x%02x", (color >> 16) & 0xFF, (color >> 8) & 0xFF, (color) & 0xFF);
	}

	/**
	 * 获取当前文段的文本内容。
	 * 
	 * @return 一个字符串类型的值，表示当前文段的文本内容。
	 */
	public final String getText() {
		return this.text;
	}

	@Override
	public String toString() {
		return "<span class=\"" + getClassName() + "\" >" + this.text + "</span>";
	}

	/**
	 * 判断当前文段内容是否为空，无文本内容。
	 * 
	 * @return 一个布尔值；如果当前文段内容为 null 或空字符串，则返回 true。
	 */
	public final boolean isEmpty() {
		return this.text == null || this.text.length() == 0;
	}
}
