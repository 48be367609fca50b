/*
 * A TableCell is one table cell: an ordered list of Paragraph objects plus a column span, row span
 * and width fixed at construction. Every List method forwards to a private ArrayList, so
 * paragraphs keep the order in which they were inserted. The constructor clamps spans below 1 to 1
 * and negative widths to 0. Table.getColumnsCount sums the column spans of the cells in a table's
 * first row. toString joins the paragraphs' markup inside td tags.
 */
package org.xx.armory.docs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 文档中表格里的一个格子。
 * <p>
 * <code>TableCell</code> 实现了 {@link Collection java.util.Collection} 接口，因此可以视为其关联的多个 {@link Paragraph} 对象的集合。
 */
public class TableCell extends Element implements Block, List<Paragraph> {
	private static final long serialVersionUID = 1L;
	/**
	 * Always at least 1 after construction, and read by Table.getColumnsCount.
	 */
	private final int colSpan;
	private final int rowSpan;
	private final int width;
	private final List<Paragraph> paras;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          当前表格格子所使用的样式名。用于区分单元格样式。
	 */
	public TableCell(String className) {
		// Defaults are one column, one row and a width of 0.
		this(className, 1, 1, 0);
	}

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          当前表格格子所使用的样式名。用于区分单元格样式。
	 * @param colSpan
	 *          表格的列合并数。应为一个大于等于 1 的数字，否则重置为 1。
	 * @param rowSpan
	 *          表格的行合并数。应为一个大于等于 1 的数字，否则重置为 1。
	 * @param width
	 *          当前单元格的宽度。负数重置为 0。
	 */
	public TableCell(String className, int colSpan, int rowSpan, int width) {
		super(className);
		// Example: a colSpan of 0 or -2 becomes 1, while 3 stays 3; rowSpan follows the same rule.
		this.colSpan = colSpan <= 0 ? 1 : colSpan;
		this.rowSpan = rowSpan <= 0 ? 1 : rowSpan;
		// Example: a width of -10 becomes 0, and 0 or any positive value is kept unchanged.
		this.width = width < 0 ? 0 : width;
		paras = new ArrayList<Paragraph>();
	}

	/**
	 * 获取当前格子向行维度合并的列数。
	 * 
	 * @return 一个表示当前格子向行维度合并的列数的整型值（宽度）。
	 */
	public final int getColSpan() {
		return this.colSpan;
	}

	/**
	 * 获取当前格子向列维度合并的行数。
	 * 
	 * @return 一个表示当前格子向列维度合并的行数的整型值（高度）。
	 */
	public final int getRowSpan() {
		return this.rowSpan;
	}

	/**
	 * 获取当前表格格子的宽度。
	 * <p>
	 * 如果该格子的宽度没有被指定，则为 0。
	 * 
	 * @return 一个表示当前表格格子的宽度。
	 */
	public final int getWidth() {
		return width;
	}

	@Override
	public final int size() {
		return paras.size();
	}

	@Override
	public final boolean isEmpty() {
		return paras.isEmpty();
	}

	@Override
	public final boolean contains(Object o) {
		return paras.contains(o);
	}

	@Override
	public final Iterator<Paragraph> iterator() {
		return paras.iterator();
	}

	@Override
	public final Object[] toArray() {
		return paras.toArray();
	}

	@Override
	public final <T> T[] toArray(T[] a) {
		return paras.toArray(a);
	}

	@Override
	public final boolean add(Paragraph e) {
		// Unlike Paragraph.add, no filtering happens here, so a paragraph with no texts is stored
		// as given.
		return paras.add(e);
	}

	@Override
	public final boolean remove(Object o) {
		return paras.remove(o);
	}

	@Override
	public final boolean containsAll(Collection<?> c) {
		return paras.containsAll(c);
	}

	@Override
	public final boolean addAll(Collection<? extends Paragraph> c) {
		return paras.addAll(c);
	}

	@Override
	public final boolean addAll(int index, Collection<? extends Paragraph> c) {
		return paras.addAll(index, c);
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
		return paras.removeAll(c);
	}

	@Override
	public final boolean retainAll(Collection<?> c) {
		return paras.retainAll(c);
	}

	@Override
	public final void clear() {
		paras.clear();
	}

	@Override
	public final Paragraph get(int index) {
		return paras.get(index);
	}

	@Override
	public final Paragraph set(int index, Paragraph element) {
		// Returns the paragraph that was at that index before, and the index must already exist.
		return paras.set(index, element);
	}

	@Override
	public final void add(int index, Paragraph element) {
		paras.add(index, element);
	}

	@Override
	public final Paragraph remove(int index) {
		// Removes by position; remove(Object) removes the first equal paragraph instead.
		return paras.remove(index);
	}

	@Override
	public final int indexOf(Object o) {
		return paras.indexOf(o);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return paras.lastIndexOf(o);
	}

	@Override
	public final ListIterator<Paragraph> listIterator() {
		return paras.listIterator();
	}

	@Override
	public final ListIterator<Paragraph> listIterator(int index) {
		return paras.listIterator(index);
	}

	@Override
	public final List<Paragraph> subList(int fromIndex, int toIndex) {
		return paras.subList(fromIndex, toIndex);
	}

	@Override
	public final String toString() {
		// Spans and width are not written. Example: two paragraphs give <td><p class=...>…</p><p
		// class=...>…</p></td>, with nothing between them.
		StringBuilder sb = new StringBuilder();
		sb.append("<td>");
		for (Paragraph para : paras) {
			sb.append(para);
		}
		sb.append("</td>");
		return sb.toString();
	}
}
