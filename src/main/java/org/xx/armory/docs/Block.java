package org.xx.armory.docs;

/**
 * 文档区块（或段落）的标志接口。
 * <p>
 * 实现 <code>Block</code> 接口，简单地说是为了区分文档内的文本内容。通常情况下，围绕着一段文本的样式、CSS 类名称等特征来区分。
 * 也有一些特殊用途的区块用来标志一些特殊的区块（如分页、标题等）。
 * <p>
 * <code>Block</code> 的实现类也应通知实现 {@link java.io.Serializable} 接口。
 */
public interface Block {
	// Marker Interface
}
