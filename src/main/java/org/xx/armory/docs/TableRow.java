/*
 * A TableRow is one row of a table: an ordered list of TableCell objects under one class name.
 * Every List method forwards to a private ArrayList, so cells keep the order in which they were
 * inserted. Table.getColumnsCount sums the column spans of the cells in a table's first row.
 * toString joins the cells' own markup inside tr tags.
 */
package org.xx.armory.docs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 文档中表格的一行。由多个表格项（cell）构成。
 */
public class TableRow extends Element implements Block, List<TableCell> {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds this row's cells in display order; it is created once in the constructor and never
	 * replaced.
	 */
	private final List<TableCell> cells;

	/**
	 * 构造函数。
	 * 
	 * @param className
	 *          指定行所使用的样式名。
	 */
	public TableRow(String className) {
		super(className);
		cells = new ArrayList<TableCell>();
	}

	@Override
	public final int size() {
		return cells.size();
	}

	@Override
	public final boolean isEmpty() {
		return cells.isEmpty();
	}

	@Override
	public final boolean contains(Object o) {
		return cells.contains(o);
	}

	@Override
	public final Iterator<TableCell> iterator() {
		return cells.iterator();
	}

	@Override
	public final Object[] toArray() {
		return cells.toArray();
	}

	@Override
	public final <T> T[] toArray(T[] array) {
		return cells.toArray(array);
	}

	@Override
	public final boolean add(TableCell e) {
		// Appends at the end, so the cell becomes the rightmost one in toString output.
		return cells.add(e);
	}

	@Override
	public final boolean remove(Object o) {
		return cells.remove(o);
	}

	@Override
	public final boolean containsAll(Collection<?> c) {
		return cells.containsAll(c);
	}

	@Override
	public final boolean addAll(Collection<? extends TableCell> c) {
		return cells.addAll(c);
	}

	@Override
	public final boolean addAll(int index, Collection<? extends TableCell> c) {
		// Inserts the cells starting at index and shifts later cells right; index may equal size()
		// to append.
		return cells.addAll(index, c);
	}

	@Override
	public final boolean removeAll(Collection<?> c) {
		return cells.removeAll(c);
	}

	@Override
	public final boolean retainAll(Collection<?> c) {
		return cells.retainAll(c);
	}

	@Override
	public final void clear() {
		cells.clear();
	}

	@Override
	public final TableCell get(int index) {
		return cells.get(index);
	}

	@Override
	public final TableCell set(int index, TableCell element) {
		// Replaces the cell in place and returns the cell that was there before.
		return cells.set(index, element);
	}

	@Override
	public final void add(int index, TableCell element) {
		cells.add(index, element);
	}

	@Override
	public final TableCell remove(int index) {
		// Removes by position and shifts later cells left; remove(Object) removes the first equal
		// cell instead.
		return cells.remove(index);
	}

	@Override
	public final int indexOf(Object o) {
		return cells.indexOf(o);
	}

	@Override
	public final int lastIndexOf(Object o) {
		return cells.lastIndexOf(o);
	}

	@Override
	public final ListIterator<TableCell> listIterator() {
		return cells.listIterator();
	}

	@Override
	public final ListIterator<TableCell> listIterator(int index) {
		return cells.listIterator(index);
	}

	@Override
	public final List<TableCell> subList(int fromIndex, int toIndex) {
		return cells.subList(fromIndex, toIndex);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: cells A and B give <tr><td>…</td><td>…</td></tr>, with no spaces or newlines,
		// unlike the per-row lines of Table.
		sb.append("<tr>");
		for (TableCell cell : cells) {
			sb.append(cell);
		}
		sb.append("</tr>");
		return sb.toString();
	}
}
