/*
 * An ordered, growable sequence of blocks: add appends to the end, iteration follows insertion
 * order, and toString joins the blocks' text.
 */
package org.xx.armory.docs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文档。
 * <p>
 * 一个 Document 由按顺序排列的区块（{@link Block}）构成，如段落、表格和分页符。
 */
public final class Document implements Iterable<Block>, Serializable {
	private static final long serialVersionUID = 1L;
	private final List<Block> blocks;

	/**
	 * 构造函数，创建一个空文档。
	 */
	public Document() {
		blocks = new ArrayList<Block>();
	}

	/**
	 * 在文档末尾添加一个区块。
	 * 
	 * @param block
	 *          要添加的区块。
	 */
	public void add(Block block) {
		blocks.add(block);
	}

	@Override
	public Iterator<Block> iterator() {
		// Returns the list's own iterator, so removing through it changes this document.
		return blocks.iterator();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Block block : blocks) {
			// Every block, including the last, is followed by a newline, and an empty document
			// yields an empty string.
			sb.append(block).append("\n");
		}
		return sb.toString();
	}
}
