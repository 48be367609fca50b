/*
 * A Table is an ordered list of TableRow objects with one class name. Every List method forwards
 * to a private ArrayList, so ordering, indexing and exceptions follow ArrayList. getColumnsCount
 * reads only the first row and sums the column spans of its cells. toString writes each row's own
 * markup on its own indented line inside table tags.
 */
package org.xx.armory.docs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 文档内的表格。
 */
public class Table extends Element implements Block, List<TableRow> {
	private static final long serialVersionUID = 1L;
	private final List<TableRow> rows;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          指定表格所使用的样式名。
	 */
	public Table(String className) {
		super(className);
		rows = new ArrayList<TableRow>();
	}

	/**
	 * 获取当前表格的样式列数。
	 * <p>
	 * 根据第一行内各单元格的列合并数之和判定；表格没有任何行时返回 1。
	 * 
	 * @return 一个整型值，表示当前表格的样式列数。
	 */
	public final int getColumnsCount() {
		// A table with no rows reports one column instead of zero.
		if (rows.size() == 0) {
			return 1;
		}

		// Later rows are ignored. Example: first-row cells with colSpan 2, 1 and 3 give 6, and a
		// first row with no cells gives 0, not 1.
		int c = 0;
		TableRow row = rows.get(0);
		for (TableCell cell : row) {
			c += cell.getColSpan();
		}

		return c;
	}

	@Override
	public final int size() {
		return rows.size();
	}

	@Override
	public final boolean isEmpty() {
		return rows.isEmpty();
	}

	@Override
	public final boolean contains(Object o) {
		return rows.contains(o);
	}

	@Override
	public final Iterator<TableRow> iterator() {
		return rows.iterator();
	}

	@Override
	public final Object[] toArray() {
		return rows.toArray();
	}

	@Override
	public final <T> T[] toArray(T[] array) {
		return rows.toArray(array);
	}

	@Override
	public final boolean add(TableRow e) {
		// Appends at the end, and row order here is the order in which toString renders the rows.
		return rows.add(e);
	}

	@Override
	public final boolean remove(Object o) {
		return rows.remove(o);
	}

	@Override
	public final boolean containsAll(Collection<?> c) {
		return rows.containsAll(c);
	}

	@Override
	public final boolean addAll(Collection<? extends TableRow> c) {
		return rows.addAll(c);
	}

	@Override
	public final boolean addAll(int index, Collection<? extends TableRow> c) {
		return rows.addAll(index, c);
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
		return rows.removeAll(c);
	}

	@Override
	public final boolean retainAll(Collection<?> c) {
		return rows.retainAll(c);
	}

	@Override
	public final void clear() {
		rows.clear();
	}

	@Override
	public final TableRow get(int index) {
		return rows.get(index);
	}

	@Override
	public final TableRow set(int index, TableRow element) {
		return rows.set(index, element);
	}

	@Override
	public final void add(int index, TableRow element) {
		rows.add(index, element);
	}

	@Override
	public final TableRow remove(int index) {
		return rows.remove(index);
	}

	@Override
	public final int indexOf(Object o) {
		return rows.indexOf(o);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return rows.lastIndexOf(o);
	}

	@Override
	public final ListIterator<TableRow> listIterator() {
		return rows.listIterator();
	}

	@Override
	public final ListIterator<TableRow> listIterator(int index) {
		return rows.listIterator(index);
	}

	@Override
	public final List<TableRow> subList(int fromIndex, int toIndex) {
		// Returns a view backed by the rows list, so changes made through it alter this table.
		return rows.subList(fromIndex, toIndex);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<table>\n");
		for (TableRow row : rows) {
			// Example: two rows produce "<table>\n  <tr>…</tr>\n  <tr>…</tr>\n</table>", with each
			// row on its own line indented by two spaces.
			sb.append("  ").append(row).append("\n");
		}
		sb.append("</table>");
		return sb.toString();
	}
}
