/*
 * A Paragraph holds the Text runs of one paragraph in the order they were added, exposes them
 * through the Collection interface, and carries one class name for the whole paragraph. Texts are
 * appended to the tail of an ArrayDeque. add silently drops null or empty runs, and pollLast
 * removes the newest run. toString wraps the runs' own markup in a p tag.
 */
package org.xx.armory.docs;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;

/**
 * 文档中的段落。
 * <p>
 * 一个 Paragraph 代表对应文档内格式相同的一个段落，其多文本单元构成，是 {@link Text} 类型的集合。
 */
public final class Paragraph extends Element implements Block, Collection<Text>, Serializable {
	/** 表示段落与左侧边界对齐。 */
	public static final int ALIGN_LEFT = 0;
	/** 表示段落居中对齐。 */
	public static final int ALIGN_CENTER = 1;
	/** 表示段落向右侧边界对齐。 */
	public static final int ALIGN_RIGHT = 2;

	private static final long serialVersionUID = 1L;
	private final Deque<Text> texts;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          指定当前段落所使用的样式名。
	 */
	public Paragraph(String className) {
		super(className);
		texts = new ArrayDeque<Text>();
	}

	@Override
	public int size() {
		return texts.size();
	}

	@Override
	public boolean isEmpty() {
		return texts.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return texts.contains(o);
	}

	@Override
	public Iterator<Text> iterator() {
		return texts.iterator();
	}

	@Override
	public Object[] toArray() {
		return texts.toArray();
	}

	@SuppressWarnings("hiding")
	@Override
	public <T> T[] toArray(T[] array) {
		return texts.toArray(array);
	}

	@Override
	public boolean add(Text e) {
		// Rejected items return false instead of throwing, so callers can append runs without
		// checking them first.
		if (e == null) {
			return false;
		}

		if (e.getText() == null) {
			return false;
		}

		// Only zero-length content is refused; a Breaker passes because its content is one
		// newline.
		if (e.getText().length() == 0) {
			return false;
		}

		return texts.add(e);
	}

	@Override
	public boolean remove(Object o) {
		return texts.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return texts.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends Text> c) {
		return texts.addAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return texts.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return texts.retainAll(c);
	}

	@Override
	public void clear() {
		texts.clear();
	}

	/**
	 * 删除当前段落内集合最后一个摆放的文本单元对象。
	 * 
	 * @return 被删除的文本单元对象；如果段落为空则返回 null。
	 */
	public final Text pollLast() {
		// Takes from the tail, the same end that add appends to, so it undoes the latest
		// successful add.
		return texts.pollLast();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: class "body" holding one Text "hi" of class "b" yields <p class="body"><span
		// class="b" >hi</span></p>.
		sb.append("<p class=\"").append(getClassName()).append("\">");
		for (Text txt : texts) {
			sb.append(txt.toString());
		}
		sb.append("</p>");
		return sb.toString();
	}
}
